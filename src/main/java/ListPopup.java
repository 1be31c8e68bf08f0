/*
 * Shows a modal list of MenuItem rows beside a header text and a fighter picture, chosen by keys,
 * soft keys or taps. open() loads the rows and makes this the active popup. Each frame,
 * handleInput turns keys and drags into a selection and a scroll target. update eases scrollOffset
 * toward that target, or runs a fling, and counts down a delayed confirm. paint draws the rows
 * from scrollOffset, and confirmSelection closes the popup and presses the chosen row.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListPopup extends ItemScreen
{
    private Vector items = new Vector();	
    private boolean[] enabledFlags;
    private int fighterId;
    private int height, width;
    private int originX, originY;
    private int listX, listY, listWidth, listHeight;
    private int rowHeight;
    private int selectedIndex;
    
    public static SpriteSheet popupTile; 
    
	static {
		try {
			// Frame tiles are 20*scale square; on IOException the stack trace is printed and
			// popupTile stays null.
			popupTile = new SpriteSheet(Image.createImage(Strings.basePath() + "/race/popup/tile0.png"), 20 * ItemScreen.scale, 20 * ItemScreen.scale);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
    private String title;
    private String[] titleLines;
    
    private int scrollOffset;
    private int scrollTarget;
    private int scrollSpeed;
    private int scrollDelta;
    
    private int maxScroll;
    private boolean dragging = false;
    private long pressTime;
    private long frameTime;
    /**
     * pressX holds the pointer y of the previous frame, pressY the y sampled every other frame of
     * a drag, and closeTimer the frames left before a delayed confirm.
     */
    private int pressX, pressY, closeTimer;
    private boolean tapped = false;
    private long lastTapTime;
    private int flingVelocity;
    private int savedScroll = 0;
	private static ListPopup instance;
    
    public static ListPopup getInstance()
    {
    	if (instance == null)
    		return instance = new ListPopup();
    	
    	return instance;
    }

    public ListPopup()
    {
    	width  = 200 * ItemScreen.scale;
    	height = 190 * ItemScreen.scale;
    	originX =  (Display2.screenWidth - width)  / 2;
    	originY =  (Display2.screenHeight - height) / 2;
        listY = 70 * ItemScreen.scale;
        listWidth = 120 * ItemScreen.scale;
        listX  = width - listWidth - 12 * ItemScreen.scale;
        rowHeight = 30 * ItemScreen.scale;
        // At scale 1 the list is 120 wide and 110 tall (three 30-pixel rows plus 20 of padding),
        // and it starts 68 in from the popup's left edge.
        listHeight = rowHeight * 3 + 20 * ItemScreen.scale;
		middleItem = new MenuItem(Strings.labelOk, 0, this);
		rightItem = new MenuItem(Strings.labelBack, 1, this);
    }
    
    public final void onKeyDown(int index)
    {
    	switch (index) {
    	case 0: confirmSelection(); break;
    	case 1: Display2.activePopup = null; break;
    	}
    }

    public final void update()
	{
		if (closeTimer > 0) {
			closeTimer --;
			if (closeTimer == 0)
				confirmSelection();
		}
		
		// A fling moves the offset directly; with no fling, an offset past either end gets that
		// end as its target, so the list springs back.
		if (flingVelocity != 0) {
			// damp the fling while scrolled past either end
			if (scrollOffset < 0 || scrollOffset > maxScroll) {
				// Past an end, each frame removes a quarter of the velocity and moves the offset
				// by only velocity/20.
				flingVelocity -= flingVelocity / 4;
				scrollOffset += flingVelocity / 20;
				if (flingVelocity / 10 <= 1)
					flingVelocity = 0;
			}

			if (scrollOffset < 0) {
				// Overscroll stops at half the list height, 55 pixels at scale 1, and the fling
				// ends there.
				if (scrollOffset < -listHeight / 2) {
					scrollOffset = -listHeight / 2;
					scrollTarget = 0;
					flingVelocity = 0;
				}
			} else if (scrollOffset > maxScroll) {
				if (scrollOffset > maxScroll + listHeight / 2) {
					scrollOffset = maxScroll + listHeight / 2;
					scrollTarget = maxScroll;
					flingVelocity = 0;
				}
			}
			else
				scrollOffset += flingVelocity / 10;	

			// The target follows the offset so the easing below does not pull against the fling.
			scrollTarget = scrollOffset;
			flingVelocity -= flingVelocity / 10;
			
			// Integer division gives 0 once the velocity is between -9 and 9, which ends the
			// fling.
			if (flingVelocity / 10 == 0)
				flingVelocity = 0;
		} else if (scrollOffset < 0)
			scrollTarget = 0;
		else if (scrollOffset > maxScroll)
			scrollTarget = maxScroll;

		if (scrollOffset != scrollTarget) {
			// Moves a quarter of the remaining distance per frame and carries the remainder: from
			// 0 toward target 100 the speed is 400, the offset gains 25, and 400 & 15 leaves 0; on
			// the next frame 300 adds 18 and carries 12.
			scrollDelta = (scrollTarget - scrollOffset) << 2;
			scrollSpeed += scrollDelta;
			scrollOffset += scrollSpeed >> 4;
			scrollSpeed &= 15;
		}
	}

    public final void open(Vector entries, int fighterId, String text, String sub, boolean[] enabled)
    {
    	items = entries;
    	selectedIndex = scrollTarget = 0;
    	enabledFlags = enabled;
    	this.fighterId = fighterId;
        // Rows start 10*scale into the list and 20*scale is padding, so five rows at scale 1 give
        // 150 - 90 = 60, and a list that fits gives 0.
        maxScroll = items.size() * rowHeight - (listHeight - 20 * ItemScreen.scale);

        if (maxScroll < 0)
        	maxScroll = 0;

        title = text;
        titleLines = Display2.wrapFont.wrapText(sub, width - 50 * ItemScreen.scale);
        Display2.activePopup = this;
    }
    
    public final void handleInput()
    {
    	super.handleInput();
    	
    	frameTime ++;

    	boolean moved = false;

    	// Keys 2 and 8 step the selection with wrap-around at both ends; the list re-centres on it
    	// at the end of the method.
    	if (Display2.isKeyPressed(2)) {
    		selectedIndex --;
    		if (selectedIndex < 0)
    			selectedIndex = items.size() - 1;

    		moved = true;
    	} else if (Display2.isKeyPressed(8)) {
    		selectedIndex ++;
    		if (selectedIndex >= items.size())
    			selectedIndex = 0;

    		moved = true;
    	}
    	
    	if (Display2.pointerPressed) {
    		pressX = Display2.pointerStartY;
    		tapped = false;

    		if (Display2.pointerInside(originX + listX, originY + listY, listWidth, listHeight)) {
    			if (flingVelocity != 0)
    				tapped = true;

    			Display2.pointerPressed = false;
    			savedScroll = scrollTarget;
    			pressTime = frameTime;
    			dragging = true;
    		}
    	}

    	if (dragging) {
    		int deltaX = pressX - Display2.pointerY;
    		pressX = Display2.pointerY;
    		long time = frameTime - pressTime;
    		int delta;

    		if (Display2.pointerDragged) {
    			// sample the pointer every other frame for the fling speed
    			if (frameTime % 2 == 0) {
    				pressY = Display2.pointerY;
    				lastTapTime = frameTime;
    			}

    			flingVelocity = 0;

    			// On a slow move the row under the pointer is selected: 85 pixels below the first
    			// row's top, scroll included, with rowHeight 30 gives row 2.
    			if (Math.abs(deltaX) < 10 * ItemScreen.scale) {
    				final int y = originY + listY + 10 * ItemScreen.scale;
    				if ((Display2.pointerY - y + scrollTarget) / rowHeight >= 0 && (Display2.pointerY - y + scrollTarget) / rowHeight < items.size())
    					selectedIndex = (Display2.pointerY - y + scrollTarget) / rowHeight;
    			}

    			// A drag past 10*scale hides the highlight; a press held 4 to 7 frames over a row
    			// shows it again unless that press caught a fling.
    			if (MathUtil.abs(Display2.dragDistance()) >= 10 * ItemScreen.scale)
    			{
    				focused = true;
    			} else if (time > 3 && time < 8) {
    				final int y = originY + listY + 10 * ItemScreen.scale;
    				if ((Display2.pointerY - y + scrollTarget) / rowHeight >= 0 && (Display2.pointerY - y + scrollTarget) / rowHeight < items.size())
    					if (!tapped)
    						focused = false;
    			}

    			// Content moves half the pointer distance, and the offset jumps straight there
    			// without easing.
    			scrollTarget = savedScroll + deltaX / 2;
    			savedScroll = scrollTarget;
    			scrollOffset = scrollTarget;
    		}

    		if (Display2.pointerReleased && Display2.pointerInside(originX, originY, width, height)) {
    			tapped = false;
    			delta = (int)(frameTime - lastTapTime);
    			int singleDelta;

    			// A release more than 40 pixels from a sample under 10 frames old starts a fling,
    			// unless the list is at an end: 100 pixels over 2 frames gives 500, which moves 50
    			// in update's first frame.
    			if (MathUtil.abs(singleDelta = pressY - Display2.pointerY) > 40 && delta < 10)
    				if (scrollTarget > 0 && scrollTarget < maxScroll)
    					flingVelocity = singleDelta / delta * 10;

    			lastTapTime = -1;

    			// A tap released within 4 frames shows the highlight and confirms 5 frames later
    			// through closeTimer; a slower tap confirms at once if the highlight is showing.
    			if (Math.abs(deltaX) < 10 * ItemScreen.scale) {
    				if (time <= 4) {
    					focused = false;
    					closeTimer = 5;
    				} else if (!focused) {
    					confirmSelection();
    				}
    			}

    			dragging = false;
    			Display2.pointerReleased = false;
    		}
    	} else if (Display2.pointerReleased && !Display2.pointerInside(originX, originY, width, height)) { // click outside window closes popup
    		Display2.pointerReleased = false;
    		Display2.activePopup = null;
    	}
    	
    	if (moved) {
    		// Centres the selected row and clamps to 0..maxScroll: at scale 1, row 3 gives 90 - 55
    		// + 15 = 50.
    		scrollTarget = selectedIndex * rowHeight - listHeight / 2 + rowHeight / 2;
    		if (scrollTarget > maxScroll)
    			scrollTarget = maxScroll;
    		else if (scrollTarget < 0)
    			scrollTarget = 0;
    	}
    }
    
    private void confirmSelection()
    {
		// A disabled row clears only this popup and an enabled one closes all dialogs; in both
		// cases the row's press() runs afterwards.
		if (enabledFlags[selectedIndex] == false)
			Display2.activePopup = null;
		else
			Display2.closeDialogs();

		((MenuItem) items.elementAt(selectedIndex)).press();
    }
    
    public final void paint(Graphics g)
    {
        Display2.drawBackdrop(g);

        Display2.frameRenderer.drawFrame(g, originX, originY, width, height, 0);
        g.translate(originX, originY);

        // main box
        g.setColor(0x0a9b9b);
        g.fillRect(12 * ItemScreen.scale, 12 * ItemScreen.scale, width - 24 * ItemScreen.scale, 50 * ItemScreen.scale);
        g.setColor(0xc0fff8);
        g.fillRect(15 * ItemScreen.scale, 15 * ItemScreen.scale, width - 30 * ItemScreen.scale, 44 * ItemScreen.scale);
        // Lines centre on 37*scale: two 16-pixel lines at scale 1 start at 21 and 37.
        for (int i = 0 ; i < titleLines.length ; i ++)
        	Display2.titleFont.drawString(g, titleLines[i], 20 * ItemScreen.scale, 12 * ItemScreen.scale + 25 * ItemScreen.scale - titleLines.length * ItemScreen.lineHeight / 2 + i * ItemScreen.lineHeight, 0);
        
        final Fighter fighter = FighterHelper.getFighter(this.fighterId);

        Display2.listFont.drawString(g, title, listX / 2, listY + listHeight / 2 - ItemScreen.mainFontHeight - 20 * ItemScreen.scale, 2);
        if (fighter != null) // a player or NPC out of sight has no picture
        fighter.draw(g, listX / 2, listY + listHeight / 2 + fighter.drawOffsetY, true);

        // list frame built from the 3x3 popup tiles
        SpriteSheet tiles = popupTile;
        // Corners use tiles 0, 2, 5 and 7, the top and bottom edges use 1 and 6, and the sides use
        // 3 and 4.
        tiles.drawTile(0, listX, listY, 0, g);
        tiles.drawTile(2, listX + listWidth - tiles.tileWidth, listY, 0, g);
        tiles.drawTile(5, listX, listY + listHeight - tiles.tileHeight, 0, g);
        tiles.drawTile(7, listX + listWidth - tiles.tileWidth, listY + listHeight - tiles.tileHeight, 0, g);
        for (int i = 0 ; i < (listWidth - (tiles.tileWidth << 1)) / tiles.tileWidth ; i ++) {
            tiles.drawTile(1, listX + (i + 1) * tiles.tileWidth, listY, 0, g);
            tiles.drawTile(6, listX + (i + 1) * tiles.tileWidth, listY + listHeight - tiles.tileHeight, 0, g);
        }
        tiles.drawTile(1, listX + listWidth - (tiles.tileWidth << 1), listY, 0, g);
        tiles.drawTile(6, listX + listWidth - (tiles.tileWidth << 1), listY + listHeight - tiles.tileHeight, 0, g);
        for (int i = 0 ; i < (listHeight - (tiles.tileHeight << 1)) / tiles.tileHeight ; i ++) {
            tiles.drawTile(3, listX, listY + (i + 1) * tiles.tileHeight, 0, g);
            tiles.drawTile(4, listX + listWidth - tiles.tileWidth, listY + (i + 1) * tiles.tileHeight, 0, g);
        }
        // A last edge tile set flush against each far corner covers any remainder: at height 110
        // the loop fills 20 to 80 and this tile covers 70 to 90.
        tiles.drawTile(3, listX, listY + listHeight - (tiles.tileHeight << 1), 0, g);
        tiles.drawTile(4, listX + listWidth - tiles.tileWidth, listY + listHeight - (tiles.tileHeight << 1), 0, g);
        g.setColor(0x43c4c3);
        g.fillRect(listX + tiles.tileWidth, listY + tiles.tileHeight, listWidth - (tiles.tileWidth << 1), listHeight - (tiles.tileHeight << 1));

        g.translate(listX, listY);
        g.setClip(0, 0, listWidth, listHeight);
        g.translate(0, -scrollOffset);
        for (int i = 0 ; i < items.size() ; i ++) {
            MenuItem mi = (MenuItem)items.elementAt(i);
            	
            if (i == selectedIndex && !focused) {
            	g.setColor(0xa0e2ba);
            	g.fillRect(4 * ItemScreen.scale, 10 * ItemScreen.scale + i * rowHeight, listWidth - 8 * ItemScreen.scale, rowHeight);
            }

            Display2.listFont.drawString(g, mi.label, 10 * ItemScreen.scale, 10 * ItemScreen.scale + i * rowHeight + rowHeight / 2 - ItemScreen.mainFontHeight / 2, 0);
        }
        
        super.paint(g);
    }
}
