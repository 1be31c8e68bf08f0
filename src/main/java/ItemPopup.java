/*
 * Shows a message box anchored near the bottom of the screen. Below its wrapped title it can hold
 * one command row or a list of choices that the user cycles through. open() resets state from its
 * arguments and calls layout(), which sizes and places the box from the screen size and the number
 * of title lines. setActive() later resizes the box to make room for an animation. Each frame,
 * handleInput() animates, moves the selection by key or tap and runs the chosen row through
 * execute(), and paint() draws the same geometry. Display2.activePopup records the popup as shown
 * until the back command clears it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemPopup extends ItemScreen {
    /**
     * Title split into lines no wider than boxWidth - 16. layout() fills it, and setActive(),
     * paint() and handleInput() read it, so layout() must run first.
     */
    private Vector lines;
    private String title = "";
    private Vector items = new Vector();
    private int selectedIndex = 0;
    private int boxWidth;
    private int boxHeight;
    private int boxX;
    private int boxY;
    public boolean active = false;
    /**
     * Current frame of the waiting animation, cycling 0 to 7 while active.
     */
    private int frame = 0;
    private int itemCount = 0;
    private int lineHeight;
    private int textOffset;
    /**
     * Set to 5 on a move and counted down each input frame. paint() passes timer / 3, so an arrow
     * shows lit for three frames (5, 4 and 3 give 1) and then dark.
     */
    private int upArrowTimer = 0;
    private int downArrowTimer = 0;
    private int rowHeight;
    public static SpriteSheet font;
    /**
     * Time in tenths of a second after which key 5 is forced down every frame; -1 means off, which
     * open() restores.
     */
    private long repeatTime = -1;
    private long lastTouch;
    /**
     * Open time, in tenths of a second, of a popup without choices.
     */
    private long openTime;
    /**
     * Width of the choice labels, used to place the scroll arrows on either side of the selected
     * label.
     */
    private int columnWidth = 0;

    public ItemPopup() {
        this.lineHeight = ItemScreen.smallFontHeight;
    }

    public final void open(String title, MenuItem currentItem, Vector items) {
        // Opening a popup ends any chat entry: the text is cleared and input is re-enabled. On
        // wide devices a pending navigator request is also dropped, together with its slot 4 and
        // the buffered input.
        if (ChatScreen.active) {
            ChatScreen session;
            (session = ChatScreen.getInstance()).input.setText("");
            ChatScreen.active = false;
            session.input.setEnabled(true);
            if (Device.wide && Navigator.pending) {
                Navigator.pending = false;
                Navigator.getInstance().slots[4] = 0;
                Display2.clearInput();
            }
        }

        this.rowHeight = GameScreen.lineHeight;
        this.active = false;
        this.title = title;
        this.middleItem = currentItem;
        this.selectedIndex = 0;
        this.items = items;
        this.rightItem = items != null ? new MenuItem(Strings.back, -1) : null; // a list of choices closes without choosing
        if (items != null) {
            MenuItem item;
            // With choices, the middle command starts as the first choice, so pressing it runs
            // that choice; moveSelection() keeps it in step.
            this.middleItem = item = (MenuItem)items.elementAt(this.selectedIndex);
            if (item != null) {
                this.middleItem.action = item.action;
                this.middleItem.command = item.command;
                this.middleItem.handler = item.handler;
            }

            this.columnWidth = 0;

            // Each label wider than the current columnWidth replaces it, with a third of boxWidth
            // added when Display2.extraPadding is set. At this point boxWidth still holds the
            // value left by the previous layout().
            for(int i = 0; i < items.size(); ++i) {
                item = (MenuItem)items.elementAt(i);
                if (Display2.smallFont.stringWidth(item.label) > this.columnWidth) {
                    this.columnWidth = Display2.smallFont.stringWidth(item.label) + (Display2.extraPadding ? this.boxWidth / 3 : 0);
                }
            }
        } else {
            // paint() draws nothing until 5 tenths after this, so a message box appears half a
            // second late. Choice popups keep the old value and draw at once.
            this.openTime = System.currentTimeMillis() / 100L;
        }

        this.itemCount = 0;
        if (this.items != null) {
            this.itemCount = this.items.size();
        }

        this.frame = 0;
        this.repeatTime = -1L;
        // layout() needs title and middleItem set above, and itemCount must be reset before
        // paint() reads it.
        this.layout();
        // Records the current screen as the one showing a popup; onCommand(-1) clears it.
        Display2.activePopup = Display2.currentScreen;
    }

    public final void layout() {
        // The side margin shrinks on narrower screens: 80 px at a width of 200 or more, 40 below
        // 200, and 10 at 128 or less. Example: a 176 px screen gives a box 136 px wide.
        this.boxWidth = Display2.screenWidth - 80;
        if (Display2.screenWidth < 200) {
            this.boxWidth = Display2.screenWidth - 40;
            if (Display2.screenWidth <= 128) {
                this.boxWidth = Display2.screenWidth - 10;
            }
        }

        // A title equal to Strings.CENTERED_TITLE gets a box centerX wide.
        if (this.title.equals(Strings.CENTERED_TITLE)) {
            this.boxWidth = Display2.centerX;
        }

        this.lines = Display2.textUtil.splitLines(this.title, this.boxWidth - 16);
        // Height is 20 px of padding plus one lineHeight per title line. A middle command adds a
        // row plus 15 px per scale step, and textOffset records that extra part so the text is
        // centred above it. Example: 3 lines of 12 px, rowHeight 20 and scale 1 give 56 + 35 = 91.
        this.boxHeight = this.lines.size() * this.lineHeight + 20;
        this.textOffset = 0;
        if (this.middleItem != null) {
			this.boxHeight += this.rowHeight + 15 * ItemScreen.scale;
            this.textOffset += this.rowHeight + 15 * ItemScreen.scale;
        }

        // The box is never shorter than three rows plus 15 px for each scale step above 1.
        if (this.boxHeight < this.rowHeight * 3 + (ItemScreen.scale - 1) * 15) {
            this.boxHeight = this.rowHeight * 3 + (ItemScreen.scale - 1) * 15;
        }

        this.boxX = Display2.centerX - this.boxWidth / 2;
        // The box is anchored at the bottom, ending 10 px above the bottom margin, so growing it
        // moves its top up.
        this.boxY = Display2.screenHeight - Display2.bottomMargin - this.boxHeight - 10;
    }

    public final void setActive(boolean active) {
        this.active = active;
        // Rebuilds the height from the title lines alone, using the lines from layout(), so
        // layout() must have run. The active state adds 25 px per scale step plus 4 for the
        // animation. lastTouch restarts the timeout that handleInput() checks.
        this.boxHeight = this.lines.size() * this.lineHeight + 20;
        if (this.active) {
            this.boxHeight += 25 * ItemScreen.scale + 4;
            this.textOffset += 25 * ItemScreen.scale + 4;
        }

        int minHeight;
        if (this.boxHeight < (minHeight = this.rowHeight * 3 + (ItemScreen.scale - 1) * 15)) {
            this.boxHeight = minHeight;
        }

        this.boxY = Display2.screenHeight - Display2.bottomMargin - this.boxHeight - 10;
        this.lastTouch = Display2.currentTime();
    }

    public final void paint(Graphics graphics) {
        Display2.beginPaint(graphics);
        // Nothing is drawn until 5 tenths of a second after openTime.
        if (System.currentTimeMillis() / 100L - this.openTime >= 5L) {
            Display2.ui.drawPanel(graphics, this.boxX, this.boxY, this.boxWidth, this.boxHeight, SelectionMenu.palette[0], SelectionMenu.palette[1], 0);
            if (this.middleItem != null) {
                // Strip behind the command row, rowHeight tall, placed rowHeight + 15 * scale - 4
                // above the box bottom; the label drawn below uses the same offset.
                SelectionMenu.fillRect(this.boxX + 1, this.boxY + this.boxHeight - (this.rowHeight + 15 * ItemScreen.scale - 4), this.boxWidth - 2, this.rowHeight, 15530985, graphics);
            }

            if (this.active) {
                // The animation frame is centred horizontally and placed midway between the end of
                // the title text and the box bottom.
                font.drawFrame(this.frame, this.boxX + this.boxWidth / 2, this.boxY + 4 + (this.boxHeight - this.textOffset) / 2 + this.lines.size() * ItemScreen.smallFontHeight / 2 + (this.boxHeight - (4 + (this.boxHeight - this.textOffset) / 2 + this.lines.size() * ItemScreen.smallFontHeight / 2)) / 2, 0, 3, graphics);
            }

            MenuItem item;
            if (this.itemCount > 0) {
                item = (MenuItem)this.items.elementAt(this.selectedIndex);
                Display2.smallFont.drawString(graphics, item.label, Display2.centerX, this.boxY + this.boxHeight - (this.rowHeight + 15 * ItemScreen.scale - 4) + this.rowHeight / 2 - ItemScreen.mainFontHeight / 2, 2);
                if (this.itemCount > 1) {
                    // The arrows flank the selected label: they start 11 px left of half the
                    // column width and span columnWidth + 17 px. The vertical nudge depends on
                    // layoutMode.
                    Display2.ui.drawScrollArrows(graphics, Display2.centerX - this.columnWidth / 2 - 11, (Display2.layoutMode != 2 ? ItemScreen.mainFontHeight / 2 : 0) + this.boxY + this.boxHeight - (this.rowHeight + 15 * ItemScreen.scale - 4) + GameScreen.lineHeight / 2 + 1 + (Display2.layoutMode == 1 ? -7 : 0) + (Display2.layoutMode == 0 ? -3 : 0), 17 + this.columnWidth, this.upArrowTimer / 3, this.downArrowTimer / 3);
                }
            } else if (this.middleItem != null) {
                Display2.smallFont.drawString(graphics, this.middleItem.label, Display2.centerX, this.boxY + this.boxHeight - (this.rowHeight + 15 * ItemScreen.scale - 4) + this.rowHeight / 2 - ItemScreen.mainFontHeight / 2, 2);
            }

            for (int i = 0; i < this.lines.size(); ++i) {
                // Title lines are centred as a block in the part of the box above textOffset.
                Display2.textUtil.drawString(graphics, (String)this.lines.elementAt(i), Display2.centerX, this.boxY + 4 + (this.boxHeight - this.textOffset) / 2 - this.lines.size() * ItemScreen.smallFontHeight / 2 + i * ItemScreen.smallFontHeight, 2);
            }
        }

    }

    public final void onCommand(int cmd, int value) {
        switch(cmd) {
        // -2 closes every screen and reopens the last one.
        case -2:
            GameActions.closeAll();
            GameActions.reopenLast();
            return;
        // -1 is the back command that open() creates for choice popups; it hides the popup.
        case -1:
            this.active = false;
            Display2.activePopup = null;
            return;
        default:
            // Any other command goes to the shared command handler.
            Display2.commands.handleCommand(cmd, value);
        }
    }

    /**
     * Steps the choice by direction, wrapping at both ends, and makes it the middle command.
     * Example: with 3 items, index 0 and direction -1 give 2. Does nothing when there are no
     * choices.
     */
    private void moveSelection(int direction) {
        if (this.itemCount > 0) {
            this.selectedIndex += direction;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.itemCount - 1;
            }

            if (this.selectedIndex >= this.itemCount) {
                this.selectedIndex = 0;
            }

            this.middleItem = (MenuItem)this.items.elementAt(this.selectedIndex);
        }

    }

    public final void handleInput() {
        if (this.active) {
            // frame cycles 0 to 7 to drive the animation.
            if (++this.frame >= 8) {
                this.frame = 0;
            }

            // Once more than 30 time units have passed since setActive(), the title lines are
            // joined with spaces and dispatched with code -2.
            if (Display2.currentTime() - this.lastTouch > 30L) {
                String message = "";

                for(int i = 0; i < this.lines.size(); ++i) {
                    message = message + (String)this.lines.elementAt(i) + " ";
                }

                Display2.dispatch(message, -2, null);
            }
        }

        // When a repeat time is set and has passed, key 5 is held down every frame.
        if (this.repeatTime != -1L && System.currentTimeMillis() / 100L - this.repeatTime > 0L) {
            Display2.keys[5] = true;
        }

        if (this.upArrowTimer > 0) {
            --this.upArrowTimer;
        }

        if (this.downArrowTimer > 0) {
            --this.downArrowTimer;
        }

        // Keys 4 and 6 step back and forward through the choices and light the matching arrow.
        if (Display2.isKeyDown(4)) {
            this.moveSelection(-1);
            this.upArrowTimer = 5;
        } else if (Display2.isKeyDown(6)) {
            this.moveSelection(1);
            this.downArrowTimer = 5;
        }

        if (Display2.pointerReleased) {
            MenuItem item;
            int labelWidth = 0;
            // The hit width around the label is the shown label's width plus 20 px, scaled. When
            // choices exist, the selected choice's label is measured rather than middleItem's.
            if (this.items != null && this.items.size() > 0) {
                item = (MenuItem)this.items.elementAt(this.selectedIndex);
                labelWidth = Display2.smallFont.stringWidth(item.label) + 20;
            } else if (this.middleItem != null) {
                labelWidth = Display2.smallFont.stringWidth(this.middleItem.label) + 20;
            }

            int hitWidth = labelWidth * ItemScreen.scale;
            // A tap on the label runs the middle command and consumes the release so it is not
            // handled twice.
            if (this.middleItem != null && Display2.touchedIn(Display2.centerX - hitWidth / 2, this.boxY + this.boxHeight - (this.rowHeight + 18 * ItemScreen.scale - 4), hitWidth, this.rowHeight)) {
                Display2.consumeTouch();
                this.execute(this.middleItem);
                Display2.pointerReleased = false;
            } else if (Display2.touchedIn(this.boxX + 1, this.boxY + this.boxHeight - (this.rowHeight + 18 * ItemScreen.scale - 4), this.boxWidth - 2, this.rowHeight)) {
                // A tap left or right of the label cycles through the items
                int offset;
                // offset is how far left of centre the tap lies. Example: hitWidth 80 and centerX
                // 88 with touchX 30 give 58 > 40, so the previous choice; touchX 140 gives -52 <
                // -40, so the next; taps within 40 px of centre do nothing.
                if ((offset = Display2.centerX - Display2.touchX) > hitWidth / 2) {
                    this.moveSelection(-1);
                    this.upArrowTimer = 5;
                } else if (offset < -hitWidth / 2) {
                    this.moveSelection(1);
                    this.downArrowTimer = 5;
                }

                Display2.pointerReleased = false;
            }
        }

        // The base class handles the remaining input after the popup's own.
        super.handleInput();
    }
}
