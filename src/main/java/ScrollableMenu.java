/*
 * Shows one shared pop-up list of MenuItems, either as a vertical list through show() or as a
 * horizontal strip of square cells through showAt(); the dragging flag selects the strip form.
 * Both set Display2.activeList to this list, and activateSelected(), close(), the back command or
 * a release outside the list clear it. Each frame, handleInput() turns keys and touches into a
 * selection, a drag of scrollTarget or a flick. update() then eases scrollPos toward scrollTarget
 * and slides the list in, and paint() draws from those values. The static onSelect runs when the
 * list is dismissed without a choice, and itemWidths holds optional icon ids per row; show() and
 * showAt() reset both, so callers set them afterwards.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollableMenu extends ItemScreen {
    /**
     * Single shared list returned by getInstance().
     */
    private static ScrollableMenu instance;
    private Vector items;
    private int selected;
    public int x;
    public int y;
    public int width;
    public int height;
    /**
     * Top of the vertical list as drawn; update() moves it toward y so the list rises into place.
     * In the strip form it equals y.
     */
    private int baseY;
    public int itemHeight;
    public static SpriteSheet font;
    /**
     * True selects the horizontal strip form set by showAt(); show() and every path that closes
     * the list clear it.
     */
    private boolean dragging = false;
    /**
     * Scroll offset in pixels along the list axis that scrollPos eases toward. It stays in
     * 0..maxScroll except during drags and flicks.
     */
    private int scrollTarget;
    private int scrollPos;
    /**
     * Sub-pixel carry, in sixteenths of a pixel, kept between update() calls.
     */
    private int scrollVelocity;
    private int scrollAccel;
    /**
     * Largest scroll offset, never below 0.
     */
    private int maxScroll;
    /**
     * Vertical offset applied to the whole paint. It starts at the screen bottom and halves toward
     * 0 on each update() to slide the list in.
     */
    private int lastScroll;
    private int itemCount = 0;
    /**
     * Runs when the list is dismissed without a choice, by the back command or by a release
     * outside the list.
     */
    public static Action onSelect;
    /**
     * Optional icon ids for the rows of the vertical list; -1 or a missing entry means no icon.
     */
    public static short[] itemWidths;
    /**
     * Flick speed in tenths of a pixel per update(); 0 when not flicking.
     */
    private int flickVelocity;
    /**
     * Extent of the visible area along the scroll axis: the height for the list, the width for the
     * strip.
     */
    private int viewSize;
    private int startScroll = 0;
    private int startY;
    /**
     * True between a press inside the list and the next release.
     */
    private boolean touching = false;
    /**
     * Press time in hundredths of a second, used to tell a tap from a hold.
     */
    private long startTime;
    private long frameCount;
    /**
     * Frame of the last sample taken while the pointer is held; a flick counts frames from it.
     */
    private long dragStartFrame;

    public static ScrollableMenu getInstance() {
        if (instance == null) {
            instance = new ScrollableMenu();
        }

        return instance;
    }

    public ScrollableMenu() {
        this.createCommands();
    }

    public final void onCommand(int cmd, int value) {
        switch(cmd) {
        case 0:
            // 0 is the select command: it runs the highlighted item.
            this.activateSelected();
            return;
        case 1:
            // 1 is the back command: it closes the list and runs onSelect when one is set.
            this.dragging = false;
            Display2.activeList = null;
            if (onSelect != null) {
                onSelect.execute();
            }
        default:
        }
    }

    /** Closes the list (as its back item does); Menu.selectionMenu.close() after an item was used. */
    public final void close() {
        this.dragging = false;
        Display2.activeList = null;
    }

    public final void createCommands() {
        // The select command exists only in layoutMode 0; other modes choose by touch.
        if (Display2.layoutMode == 0) {
            this.middleItem = new MenuItem(Strings.select, 0);
        }

        this.rightItem = new MenuItem(Strings.back, 1);
    }

    public final void show(Vector items, int align) {
        // An empty list shows nothing and leaves the previous state untouched.
        if (items.size() != 0) {
            if (Display2.layoutMode > 0) {
                // In touch layouts the highlight starts hidden, because paint() draws it only
                // while focused is false, until a key moves the selection.
                super.focused = true;
            }

            this.itemHeight = GameScreen.lineHeight;
            itemWidths = null;
            this.lastScroll = Display2.screenBottom;
            this.items = items;
            this.itemCount = this.items.size();
            this.height = 0;
            this.width = 0;

            // Width is the widest label plus 20 px, and height is one row per item.
            for(int i = 0; i < this.itemCount; ++i) {
                int textWidth;
                if ((textWidth = Display2.smallFont.stringWidth(((MenuItem)this.items.elementAt(i)).label) + 20) > this.width) {
                    this.width = textWidth;
                }

                this.height += this.itemHeight;
            }

            // Width is kept between a third of the screen and the screen width less 4 px. Example:
            // a 240 px screen clamps it to 80..236.
            if (this.width < Display2.screenWidth / 3) {
                this.width = Display2.screenWidth / 3;
            }

            if (this.width > Display2.screenWidth - 4) {
                this.width = Display2.screenWidth - 4;
            }

            this.height += 4;
            if (align == 0) {
                // align 0 puts the list on the left with a 2 or 4 px margin, 1 on the right with a
                // 2 px margin, and anything else in the centre.
                this.x = 2 * (Display2.layoutMode != 0 ? 2 : 1);
            } else if (align == 1) {
                this.x = Display2.screenWidth - this.width - 2;
            } else {
                this.x = (Display2.screenWidth >> 1) - (this.width >> 1);
            }

            // With more than five items, five rows show and the rest scroll.
            if (this.itemCount > 5) {
                this.height = GameScreen.lineHeight * 5 + 4;
            }

            this.y = Display2.screenBottom - this.height - ItemScreen.screenWidthUnit - Display2.bottomMargin;
            if (Device.wide) {
                this.y = Display2.screenHeight - Display2.bottomMargin - this.height - 5;
            }

            if (Display2.screenBottom < 200) {
                this.y += 10;
            }

            // The list starts one row above the screen bottom, and update() raises baseY to y.
            this.baseY = Display2.screenBottom - this.itemHeight;
            if (Display2.layoutMode > 0) {
                this.y = Display2.screenHeight - this.height - ItemScreen.screenWidthUnit - 3;
                if (Display2.layoutMode == 1) {
                    this.y -= 7;
                }

                // Touch layouts drop the select command; a tap chooses instead.
                this.middleItem = null;
            }

            this.dragging = false;
            this.selected = 0;
            // The scroll range covers the rows beyond the first five. Example: 8 rows of 20 px
            // give 60, while 3 rows give 0.
            this.maxScroll = (this.itemCount - 5) * this.itemHeight;
            if (this.maxScroll < 0) {
                this.maxScroll = 0;
            }

            this.scrollTarget = 0;
            this.scrollPos = 0;
            if (Display2.refreshPending) {
                Display2.refresh();
            }

            // onSelect and itemWidths are cleared on every show, so a caller must set them after
            // calling show().
            onSelect = null;
            this.viewSize = this.height;
            Display2.activeList = this;
        }

    }

    public final void showAt(Vector items, int baseX, int itemWidth, int itemHeight) {
        // Lays out a horizontal strip centred on baseX above the bottom margin. itemWidth only
        // sizes the strip, while cells are itemHeight wide in scrolling, hit testing and painting.
        // The previous selection is kept and clamped.
        if (items.size() != 0) {
            if (Display2.layoutMode > 0) {
                super.focused = true;
            }

            this.itemCount = items.size();
            this.lastScroll = Display2.screenBottom;
            this.dragging = true;
            // Strip width is the cells plus a border of screenWidthUnit on each side plus 4,
            // capped at the screen width. Example: 10 cells of 24 px with unit 4 give 252.
            if ((this.width = this.itemCount * itemWidth + (ItemScreen.screenWidthUnit << 1) + 4) > Display2.screenWidth) {
                this.width = Display2.screenWidth;
            }

            this.x = baseX - this.width / 2;
            this.height = itemHeight + (ItemScreen.screenWidthUnit << 1) + 4;
            // Only the left edge is clamped to the screen.
            if (this.x < 0) {
                this.x = 0;
            }

            this.y = Display2.screenHeight - Display2.bottomMargin - this.height - (ItemScreen.screenWidthUnit << 1);
            // baseY equals y, so the strip does not rise into place.
            this.baseY = this.y;
            this.itemHeight = itemHeight;
            this.items = items;
            this.clampSelection();
            // The scroll range is the total length of the cells minus the inner width. Example: 10
            // cells of 24 px in a 200 px strip with unit 4 give 240 - 188 = 52.
            this.maxScroll = this.itemCount * this.itemHeight - (this.width - (ItemScreen.screenWidthUnit << 1) - 4);
            if (this.maxScroll < 0) {
                this.maxScroll = 0;
            }

            this.viewSize = this.width;
            onSelect = null;
            itemWidths = null;
            Display2.activeList = this;
        }

    }

    /**
     * Pulls selected into 0..itemCount-1; it relies on itemCount > 0, which show() and showAt()
     * require before the list becomes active.
     */
    private void clampSelection() {
        if (this.selected < 0) {
            this.selected = 0;
        }

        if (this.selected >= this.itemCount) {
            this.selected = this.itemCount - 1;
        }

    }

    /**
     * Closes the list first, so a list that the chosen item shows again stays active. It then runs
     * the item through its handler if it has one, otherwise its action, otherwise the current
     * screen's onItemCommand.
     */
    private void activateSelected() {
        this.dragging = false;
        Display2.activeList = null;
        MenuItem item;
        if ((item = (MenuItem)this.items.elementAt(this.selected)).handler != null) {
            item.handler.onKeyDown(item.command);
        } else if (item.action != null) {
            item.action.execute();
        } else {
            Display2.currentScreen.onItemCommand(item.command, item.argument);
        }
    }

    public final void handleInput() {
        super.handleInput();
        ++this.frameCount;
        int moved = 0;
        // Keys 2 and 4 move up and keys 8 and 6 move down, wrapping at the ends and revealing the
        // highlight; moved asks for the view to be recentred below.
        if (!Display2.isKeyDown(2) && !Display2.isKeyDown(4)) {
            if (Display2.isKeyDown(8) || Display2.isKeyDown(6)) {
                moved = 1;
                ++this.selected;
                if (this.selected > this.itemCount - 1) {
                    this.selected = 0;
                }

                super.focused = false;
            }
        } else {
            moved = 1;
            --this.selected;
            if (this.selected < 0) {
                this.selected = this.itemCount - 1;
            }

            super.focused = false;
        }

        // A press inside the drawn border (2 px wider on each side, 7 px above and 8 px below the
        // list) starts a touch and records the scroll position and time.
        if (Display2.pointerPressed && Display2.hitTest(this.x - 2, this.baseY - 7, this.width + 4, this.height + 15)) {
            Display2.pointerPressed = false;
            this.startScroll = this.scrollPos;
            this.startTime = System.currentTimeMillis() / 10L;
            this.touching = true;
        }

        if (this.touching) {
            // Drag distance is vertical for the list and horizontal for the strip.
            int delta = Display2.dragDeltaY();
            if (this.dragging) {
                delta = Display2.dragDeltaX();
            }

            long elapsed;
            elapsed = System.currentTimeMillis() / 10L - this.startTime;
            if (Display2.pointerHeld) {
                // Every third tick the finger position and frame are sampled, so a flick measures
                // only its last short stretch.
                if (Display2.tick % 3 == 0) {
                    this.startY = Display2.touchY;
                    this.dragStartFrame = this.frameCount;
                }

                this.flickVelocity = 0;
                // A drag under 20 px per scale step still counts as a touch on a row: the row is
                // the finger's scrolled offset past the list top divided by the row size. Example:
                // scrollTarget 40, touchY 130, baseY 100 and itemHeight 20 give row 3.
                if (Math.abs(delta) < 20 * ItemScreen.scale) {
                    int origin = this.baseY;
                    int index = (this.scrollTarget + Display2.touchY - origin) / this.itemHeight;
                    if (this.dragging) {
                        origin = this.x;
                        index = (this.scrollTarget + Display2.touchX - origin) / this.itemHeight;
                    }

                    this.selected = index;
                    this.clampSelection();
                }

                // A real drag hides the highlight; a still finger held for 0.1 to 0.2 s shows it.
                if (MathUtil.abs(delta) >= 20 * ItemScreen.scale) {
                    super.focused = true;
                } else if (elapsed > 10L && elapsed < 20L) {
                    super.focused = false;
                }

                // The content follows the finger, but beyond either end only a third of the drag
                // applies, which gives resistance. scrollPos is set directly, so dragging has no
                // easing.
                this.scrollTarget = this.startScroll + delta;
                if (this.scrollTarget < 0 || this.scrollTarget > this.maxScroll) {
                    this.scrollTarget = this.startScroll + delta / 3;
                }

                this.scrollPos = this.scrollTarget;
            }

            if (Display2.pointerReleased && Display2.hitTest(this.x - 2, this.baseY - 7, this.width + 4, this.height + 15)) {
                int frames = (int)(this.frameCount - this.dragStartFrame);
                int distance;
                // A fast, long swipe keeps scrolling after release
                if (MathUtil.abs(distance = this.startY - Display2.touchY) > 40 && frames < 10 && this.scrollTarget > 0 && this.scrollTarget < this.maxScroll) {
                    // Velocity is pixels per sampled frame times 10, and it starts only when the
                    // list is inside its range. Example: 60 px in 5 frames gives 120, so update()
                    // first moves 12 px.
                    this.flickVelocity = distance / frames * 10;
                }

                this.dragStartFrame = -1L;
                // For a tap, a press of at most 0.1 s shows the highlight. Only while the
                // highlight is shown is the row under the finger chosen and run.
                if (Math.abs(delta) < 20 * ItemScreen.scale) {
                    if (elapsed <= 10L) {
                        super.focused = false;
                    }

                    if (!super.focused) {
                        int origin = this.baseY;
                        int index = (this.scrollTarget + Display2.touchY - origin) / this.itemHeight;
                        if (this.dragging) {
                            origin = this.x;
                            index = (this.scrollTarget + Display2.touchX - origin) / this.itemHeight;
                        }

                        this.selected = index;
                        this.clampSelection();
                        this.activateSelected();
                    }
                }

                // Consumes the release so the close check below does not see it.
                Display2.pointerReleased = false;
            }
        }

        // A release with no touch started inside the list closes the list and runs onSelect.
        if (Display2.pointerReleased) {
            if (!this.touching) {
                this.dragging = false;
                Display2.activeList = null;
                if (onSelect != null) {
                    onSelect.execute();
                }
            }

            this.touching = false;
            Display2.pointerReleased = false;
        }

        if (moved != 0) {
            // Centres the selected row in the view, then clamps to the scroll range. Example: row
            // 6 of 20 px in a 104 px view gives 120 - 52 + 10 = 78, clamped to a maxScroll of 60.
            this.scrollTarget = this.selected * this.itemHeight - this.viewSize / 2 + this.itemHeight / 2;
            if (this.scrollTarget > this.maxScroll) {
                this.scrollTarget = this.maxScroll;
                return;
            }

            if (this.scrollTarget < 0) {
                this.scrollTarget = 0;
            }
        }

    }

    public final void paint(Graphics graphics) {
        // Applies the slide-in offset; the vertical list undoes it below and rises through baseY
        // instead.
        graphics.translate(0, this.lastScroll);
        if (this.dragging) {
            Graphics g = graphics;
            ScrollableMenu menu = this;
            Display2.beginPaint(graphics);
            Display2.ui.drawFrame(graphics, this.x, this.y, this.width, this.height);
            graphics.translate(this.x + ItemScreen.screenWidthUnit + 2, this.y + ItemScreen.screenWidthUnit + 2);
            // Clips to a strip one cell high and as wide as the inner area, then shifts by
            // scrollPos so cell i sits at x = i * itemHeight.
            graphics.setClip(0, 0, this.width - (ItemScreen.screenWidthUnit << 1) - 4, this.itemHeight);
            graphics.translate(-this.scrollPos, 0);
            int first;
            // Only cells that can be seen are drawn. Example: scrollPos 50, itemHeight 24 and
            // width 200 give cells 2 to 11.
            if ((first = this.scrollPos / this.itemHeight) < 0) {
                first = 0;
            }

            int last;
            if ((last = first + this.width / this.itemHeight + 2) > this.itemCount) {
                last = this.itemCount;
            }

            if (!super.focused) {
                SelectionMenu.drawFramedBox(graphics, this.selected * this.itemHeight, 0, this.itemHeight, this.itemHeight);
            }

            for(int i = first; i < last; ++i) {
                ((MenuItem)this.items.elementAt(i)).draw(g, i * menu.itemHeight + menu.itemHeight / 2, menu.itemHeight / 2);
            }

            if (this.selected >= 0 && this.selected < this.items.size()) {
                MenuItem item = (MenuItem)this.items.elementAt(this.selected);
                // The clip is widened so the caption above the strip, at negative y, can be drawn.
                g.setClip(menu.scrollPos - 50, -100, menu.scrollPos + Display2.screenWidth + 100, menu.height + 200);
                int labelX = menu.selected * menu.itemHeight + menu.itemHeight / 2;
                // Keep the caption of the selected item on screen
                if (menu.itemCount * menu.itemHeight + (ItemScreen.screenWidthUnit << 1) + 10 > Display2.screenWidth) {
                    // Applies only when the cells are wider than the screen: the caption centre is
                    // pushed so the caption stays between scrollPos and 15 px short of the right
                    // screen edge.
                    int halfWidth = Display2.largeFont.stringWidth(item.label) / 2;
                    if (labelX - halfWidth < menu.scrollPos) {
                        labelX = menu.scrollPos + halfWidth;
                    } else if (labelX + halfWidth > Display2.screenWidth + menu.scrollPos - 15) {
                        labelX = Display2.screenWidth + menu.scrollPos - halfWidth - 15;
                    }
                }

                // The caption sits above the strip, 15 px higher at scale 2.
                Display2.largeFont.drawString(g, item.label, labelX, -ItemScreen.largeFontHeight - ItemScreen.screenWidthUnit - 6 - (ItemScreen.scale == 2 ? 15 : 0), 2);
            }

            Display2.beginPaint(g);
        } else if (this.itemCount != 0) {
            // Resets the translation to the origin, cancelling the lastScroll shift.
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            Graphics g = graphics;
            ScrollableMenu menu = this;
            Display2.beginPaint(graphics);
            if (Device.wide) {
                Display2.ui.drawBorder(graphics, this.x - 2, this.baseY - 7, this.width + 4, this.height + 15);
            } else {
                Display2.ui.drawFrame(graphics, this.x - 2, this.baseY - 7, this.width + 4, this.height + 15);
            }

            graphics.setClip(this.x, this.baseY, this.width, this.height);
            graphics.translate(this.x + 3, this.baseY + 1);
            graphics.translate(0, -this.scrollPos);
            // Vertical padding that centres the text in a row.
            int textOffset = (this.itemHeight - ItemScreen.mainFontHeight) / 2;
            short iconWidth = 0;

            for(int i = 0; i < this.itemCount; ++i) {
                g.setColor(0);
                if (!menu.focused && i == menu.selected) {
                    // Wide devices fill the selected row with a solid colour; other devices use
                    // the UI highlight.
                    if (Device.wide) {
                        g.setColor(35217);
                        g.fillRect(0, i * menu.itemHeight, menu.width - 6, menu.itemHeight);
                    } else {
                        Display2.ui.drawHighlight(g, i * menu.itemHeight, menu.width - 6, menu.itemHeight);
                    }
                }

                iconWidth = 0;
                // An icon is drawn only for a row whose id in itemWidths is registered, and the
                // icon's width shifts the label to the right.
                if (itemWidths != null && i < itemWidths.length && itemWidths[i] != -1 && AnimationRegistry.find(itemWidths[i]) != null) {
                    iconWidth = AnimationRegistry.find(itemWidths[i]).width;
                    AnimationRegistry.drawIcon(g, itemWidths[i], 3, i * menu.itemHeight + textOffset + 1, 0);
                }

                if (Device.wide) {
                    Display2.largeFont.drawString(g, ((MenuItem)menu.items.elementAt(i)).label, iconWidth + 5, i * menu.itemHeight + textOffset, 0);
                } else {
                    Display2.ui.drawText(g, ((MenuItem)menu.items.elementAt(i)).label, iconWidth + 5, i * menu.itemHeight + textOffset, 0);
                }
            }
        }

        // The base class draws the commands over the list.
        super.paint(graphics);
    }

    public final void update() {
        if (this.lastScroll != 0) {
            // Halves the slide-in offset each frame. Example: 320, 160, 80 ... 2, 1, 0. A negative
            // value gets stuck at -1, which the next check clears.
            this.lastScroll += -this.lastScroll >> 1;
        }

        if (this.lastScroll == -1) {
            this.lastScroll = 0;
        }

        int step;
        if (this.flickVelocity != 0) {
            // Past either end, the flick brakes by a quarter each frame and moves only a twentieth
            // of its speed.
            if (this.scrollPos < 0 || this.scrollPos > this.maxScroll) {
                this.flickVelocity -= this.flickVelocity / 4;
                this.scrollPos += this.flickVelocity / 20;
                if (this.flickVelocity / 10 <= 1) {
                    this.flickVelocity = 0;
                }
            }

            if (this.scrollPos < 0) {
                // Overscroll is capped at half the view; at that point the flick stops and the
                // target snaps back to the end.
                if (this.scrollPos < -this.viewSize / 2) {
                    this.scrollPos = -this.viewSize / 2;
                    this.scrollTarget = 0;
                    this.flickVelocity = 0;
                }
            } else if (this.scrollPos > this.maxScroll) {
                if (this.scrollPos > this.maxScroll + this.viewSize / 2) {
                    this.scrollPos = this.maxScroll + this.viewSize / 2;
                    this.scrollTarget = this.maxScroll;
                    this.flickVelocity = 0;
                }
            } else {
                // Inside the range, the flick moves a tenth of its speed each frame.
                this.scrollPos += this.flickVelocity / 10;
            }

            // The target follows the flick so easing does not pull against it. The speed then
            // decays by a tenth each frame until it drops below 10.
            this.scrollTarget = this.scrollPos;
            this.flickVelocity -= this.flickVelocity / 10;
            if (this.flickVelocity / 10 == 0) {
                this.flickVelocity = 0;
            }
        } else if (this.scrollPos < 0) {
            // Without a flick, an overscrolled list gets a target at the nearest end and eases
            // back.
            this.scrollTarget = 0;
        } else if (this.scrollPos > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
        }

        // Ease the scroll position towards the target using 4-bit fixed point
        if (this.scrollPos != this.scrollTarget) {
            // Each update adds a quarter of the gap, in sixteenths, to the carry, moves by its
            // whole pixels and keeps the remaining fraction. Example: a gap of 10 gives 40
            // sixteenths, a 2 px move and 8 kept.
            this.scrollAccel = this.scrollTarget - this.scrollPos << 2;
            this.scrollVelocity += this.scrollAccel;
            this.scrollPos += this.scrollVelocity >> 4;
            this.scrollVelocity &= 15;
        }

        if (this.baseY > this.y) {
            // The list rises by a quarter of the remaining gap each frame, at least 1 px. Example:
            // 100 px below y gives a step of 25.
            if ((step = this.baseY - this.y >> 2) <= 0) {
                step = 1;
            }

            this.baseY -= step;
        } else {
            this.baseY = this.y;
        }
    }
}
