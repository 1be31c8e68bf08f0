/*
 * Singleton list screen of sections taken from GameMidlet.texts for the current levelIndices[4]
 * set. In each row, entry 0 is the section title, and expanding a row shows its remaining entries
 * beneath it. Each frame, update reads keys and pointer drags, moves selectedIndex and subIndex,
 * then calls updateScroll, which eases the drawn scroll toward its target and runs fling and
 * overscroll. render shifts by the drawn scroll and draws the highlight and rows. Soft-key
 * commands arrive in handleAction: 0 selects or toggles, 1 reloads section texts, and 2 resets and
 * cancels.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Chapter / level selection screen with expandable sub-items.
 * Supports scrollable viewport, fling scrolling, and two-step selection.
 */
public final class StageScreen extends GameScreen {
    public static StageScreen instance;
    public int selectedIndex;
    /** The entry of the expanded section (1 = its first entry; 0 = the section itself). */
    public int subIndex;

    private Image cursorImage;

    private boolean expanded = false;

    /**
     * Target scroll the view eases toward; scrollPos is the drawn scroll, and scrollFraction
     * carries the sub-pixel remainder between frames in 1/16 units.
     */
    private static int scrollOffset;
    private static int scrollPos;
    private static int scrollFraction;
    private static int scrollSpeed;
    /**
     * Content height minus view height, floored at 0 by recalcLayout.
     */
    private static int maxScroll;
    private static int viewHeight;
    private static int viewX;
    private static int viewY;

    /**
     * Next raw text source that command 1 tries; reset on show and after every source has failed.
     */
    private int searchIndex = 0;

    /**
     * Drag start time in hundredths of a second (milliseconds / 10).
     */
    private long touchStartTime;
    private int flingVelocity;
    private boolean dragging;
    private int dragStartScroll;

    /**
     * frameCounter counts update calls. lastTouchFrame and lastTouchY sample the pointer every
     * third frame tick, so a release can estimate the fling speed.
     */
    private long frameCounter;
    private long lastTouchFrame;
    private int lastTouchY;

    public static StageScreen getInstance() {
        if (instance == null) {
            instance = new StageScreen();
            return instance;
        }
        return instance;
    }

    public final void onShow() {
        super.show();
        recalcLayout();
        searchIndex = 0;
        if (middleItem == null) {
            createButtons();
        }
        // recalcLayout resets the scroll to 0, so the view is recentred on the selection
        // afterwards.
        clampScroll();
    }

    public StageScreen() {
        // The resource set is opened for loading the cursor image and disposed right after.
        ResourceLoader.init(Strings.resourceName);
        cursorImage = ResourceLoader.loadImage("tp");
        ResourceLoader.dispose();
        createButtons();
        MathUtil.init();
    }

    public final void handleAction(int actionId, int param) {
        switch (actionId) {
            case 0: // Select stage
                // Select on a collapsed row expands it and picks a random sub-entry. Select on a
                // sub-entry confirms it. Select on the title of an expanded row (subIndex 0)
                // collapses it.
                if (expanded && subIndex > 0) {
                    Display2.showMessage(Strings.confirmMessage);
                    Target.getInstance().touchTime = System.currentTimeMillis();
                    Target.getInstance().confirm();
                } else if (!expanded) {
                    expanded = true;
                    // recalcLayout has to run after expanded is set, because maxScroll includes
                    // the open section's entries.
                    recalcLayout();

                    // Adds 1 to a random draw bounded by the entry count minus one; e.g. 4 entries
                    // gives 1 + random(3).
                    subIndex = 1 + MathUtil.random(
                            GameMidlet.texts[Navigator.getInstance().levelIndices[4]][selectedIndex].length - 1);
                    clampScroll();
                } else {
                    expanded = false;
                }
                break;

            case 1: // Reload the texts from the next source that loads
                // Tries each raw source from searchIndex onward. The first one that loads is
                // parsed and the method returns. If none loads, a notice is shown and searchIndex
                // restarts at 0.
                while (true) {
                    Display2.showMessage(Strings.hintMessage);

                    if (searchIndex >= GameMidlet.rawTexts[Navigator.getInstance().levelIndices[4]].length) {
                        break;
                    }

                    String raw;
                    if ((raw = GameMidlet.loadText(
                            GameMidlet.rawTexts[Navigator.getInstance().levelIndices[4]][searchIndex])) != null) {
                        String[] sections = Display2.font.split(raw, "*");
                        int sec;

                        GameMidlet.numbers[Navigator.getInstance().levelIndices[4]] = new int[sections.length - 1][];
                        GameMidlet.names[Navigator.getInstance().levelIndices[4]] = new String[sections.length - 1][];
                        GameMidlet.texts[Navigator.getInstance().levelIndices[4]] = new String[sections.length - 1][];

                        for (sec = 1; sec < sections.length; sec++) {
                            String[] lines = Display2.font.split(sections[sec], "\n");

                            GameMidlet.texts[Navigator.getInstance().levelIndices[4]][sec - 1] = new String[lines.length
                                    - 1];
                            GameMidlet.names[Navigator.getInstance().levelIndices[4]][sec - 1] = new String[lines.length
                                    - 2];
                            GameMidlet.numbers[Navigator.getInstance().levelIndices[4]][sec - 1] = new int[lines.length
                                    - 2];

                            GameMidlet.texts[Navigator.getInstance().levelIndices[4]][sec - 1][0] = lines[0];

                            for (int line = 1; line < lines.length - 1; line++) {
                                // Each entry line is text:name:number, and the number field loses
                                // its last character before parsing; e.g. "Hill:h2:15;" stores
                                // Hill, h2 and 15.
                                String[] fields = Display2.font.split(lines[line], ":");

                                GameMidlet.texts[Navigator.getInstance().levelIndices[4]][sec - 1][line] = fields[0];
                                GameMidlet.names[Navigator.getInstance().levelIndices[4]][sec - 1][line - 1] = fields[1];

                                fields[2] = fields[2].substring(0, fields[2].length() - 1);
                                GameMidlet.numbers[Navigator.getInstance().levelIndices[4]][sec - 1][line - 1] = Integer
                                        .parseInt(fields[2]);
                            }
                        }

                        // After parsing, the registry reloads, the current screen pops and the
                        // layout is rebuilt for the new row count.
                        AnimationRegistry.reload();
                        Display2.popScreen();
                        recalcLayout();
                        return;
                    }
                    searchIndex++;
                }

                Display2.showNotice(Strings.closeNotice);
                searchIndex = 0;
                break;

            case 2: // Back
                expanded = false;
                selectedIndex = 0;
                subIndex = 0;
                Target.getInstance().cancel();
                break;
        }
    }

    public final void show() {
        onShow();
    }

    /** The soft keys' commands (ItemScreen.execute calls onCommand). */
    public final void onCommand(int actionId, int param) {
        handleAction(actionId, param);
    }

    public final void paint(Graphics g) {
        render(g);
    }

    /**
     * No soft keys are made until Strings.select is set. The middle key also needs Display2.state
     * 0, and the reload key needs mode 0.
     */
    public final void createButtons() {
        if (Strings.select != null) {
            if (Display2.state == 0) {
                middleItem = new MenuItem(Strings.select, 0);
            }
            if (GameMidlet.mode == 0) {
                leftItem = new MenuItem(Strings.reloadLabel, 1);
            }
            rightItem = new MenuItem(Strings.cancelLabel, 2);
        }
    }

    public final void recalcLayout() {
        if (Display2.state > 0) {
            focused = true;
        }

        // The menu width is the screen width capped at 176 before scaling.
        int width = Display2.width;
        if (176 > Display2.width) {
            width = Display2.width;
        } else {
            width = 176;
        }

        SelectionMenu.getInstance().setup(Strings.menuTitle, width * ItemScreen.scale,
                lineHeight * 6, 1);
        viewX = SelectionMenu.getInstance().left + 4;
        viewY = SelectionMenu.getInstance().top + SelectionMenu.headerHeight + ItemScreen.screenWidthUnit;
        viewHeight = SelectionMenu.getInstance().height - (SelectionMenu.headerHeight + (ItemScreen.screenWidthUnit << 1));
        // Counts one line per section plus the open section's entries, minus the view. E.g. 10
        // sections with lineHeight 20 and a 100-pixel view, collapsed, gives 200 - 100 = 100.
        maxScroll = GameMidlet.texts[Navigator.getInstance().levelIndices[4]].length * lineHeight
                + (expanded ? GameMidlet.texts[Navigator.getInstance().levelIndices[4]][selectedIndex].length * lineHeight : 0)
                - viewHeight;
        // Both scroll values are reset, so callers that need the selection in view call
        // clampScroll afterwards.
        scrollOffset = 0;
        scrollPos = 0;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
    }

    public final void updateScroll() {
        if (flingVelocity != 0) {
            // While flinging past either end, velocity loses a quarter per frame and stops once a
            // tenth of it is 1 or less.
            if (scrollPos < 0 || scrollPos > maxScroll) {
                flingVelocity -= flingVelocity / 4;
                scrollPos += flingVelocity / 20;
                if (flingVelocity / 10 <= 1) {
                    flingVelocity = 0;
                }
            }

            // Overscroll is capped at half the view height past either edge. There the target
            // snaps to the edge and the fling stops.
            if (scrollPos < 0) {
                if (scrollPos < -viewHeight / 2) {
                    scrollPos = -viewHeight / 2;
                    scrollOffset = 0;
                    flingVelocity = 0;
                }
            } else if (scrollPos > maxScroll) {
                if (scrollPos > maxScroll + viewHeight / 2) {
                    scrollPos = maxScroll + viewHeight / 2;
                    scrollOffset = maxScroll;
                    flingVelocity = 0;
                }
            } else {
                // Inside the range, the fling moves a tenth of its velocity per frame.
                scrollPos += flingVelocity / 10;
            }

            scrollOffset = scrollPos;
            // Friction removes a tenth of the velocity each frame, e.g. 100, 90, 81, until
            // velocity / 10 reaches 0.
            flingVelocity -= flingVelocity / 10;
            if (flingVelocity / 10 == 0) {
                flingVelocity = 0;
            }
        } else if (scrollPos < 0) {
            scrollOffset = 0;
        } else if (scrollPos > maxScroll) {
            scrollOffset = maxScroll;
        }

        if (scrollPos != scrollOffset) {
            // Eases toward the target in 1/16-pixel steps. Four times the gap builds up in
            // scrollFraction, its whole-pixel part is applied and the low 4 bits are kept. E.g. a
            // gap of 10 adds 40, which moves 2 pixels and leaves 8.
            scrollSpeed = scrollOffset - scrollPos << 2;
            scrollFraction += scrollSpeed;
            scrollPos += scrollFraction >> 4;
            scrollFraction &= 0xf;
        }

        Display2.scene.update();
    }

    /**
     * Wraps around: moving past the last section goes to 0, and going below 0 goes to the last
     * section.
     */
    private void setSelectedIndex(int index) {
        selectedIndex = index;
        if (selectedIndex >= GameMidlet.texts[Navigator.getInstance().levelIndices[4]].length) {
            selectedIndex = 0;
        }
        if (selectedIndex < 0) {
            selectedIndex = GameMidlet.texts[Navigator.getInstance().levelIndices[4]].length - 1;
        }
    }

    /**
     * An index of 0 or below, or one past the section's entries, resets to 0 (the title). With
     * autoCollapse, it also closes the section and rebuilds the layout.
     */
    public final void setSubIndex(int index, boolean autoCollapse) {
        subIndex = index;
        if (subIndex >= GameMidlet.texts[Navigator.getInstance().levelIndices[4]][selectedIndex].length
                || subIndex <= 0) {
            subIndex = 0;
            if (autoCollapse) {
                expanded = false;
                recalcLayout();
            }
        }
    }

    public final void update() {
        frameCounter++;
        boolean needScroll = false;

        // Keyboard navigation
        if (Display2.isKeyDown(8)) { // down
            needScroll = true;
            // Keys move between sections when collapsed and between entries when expanded. Leaving
            // the entries in either direction collapses the section.
            if (!expanded) {
                setSelectedIndex(selectedIndex + 1);
            } else {
                setSubIndex(subIndex + 1, true);
            }
        } else if (Display2.isKeyDown(2)) { // up
            needScroll = true;
            if (!expanded) {
                setSelectedIndex(selectedIndex - 1);
            } else {
                setSubIndex(subIndex - 1, true);
            }
        }

        // Touch start
        if (Display2.pointerPressed && Display2.inRect(viewX, viewY,
                SelectionMenu.getInstance().width, viewHeight)) {
            // A press inside the list area is consumed and starts a drag from the current drawn
            // scroll.
            Display2.pointerPressed = false;
            dragStartScroll = scrollPos;
            dragging = true;
            touchStartTime = System.currentTimeMillis() / 10L;
        }

        if (dragging) {
            long holdTime = System.currentTimeMillis() / 10L - touchStartTime;
            int dragDelta = Display2.getDragDelta();

            if (Display2.pointerHeld) {
                // Samples the pointer every third frame tick, so the release can measure recent
                // movement.
                if (Display2.frameTick % 3 == 0) {
                    lastTouchY = Display2.pointerY;
                    lastTouchFrame = frameCounter;
                }

                flingVelocity = 0;

                // Row under the pointer in content coordinates. When expanded, subtracting
                // selectedIndex gives the offset from the open section's title row.
                int tappedIdx = (scrollOffset + Display2.pointerY - viewY) / lineHeight;

                if (expanded) {
                    subIndex = tappedIdx - selectedIndex;
                } else if (tappedIdx >= 0
                        && tappedIdx < GameMidlet.texts[Navigator.getInstance().levelIndices[4]].length) {
                    selectedIndex = tappedIdx;
                }

                // A drag of 20 scaled pixels or more hides the highlight (focused true). A smaller
                // drag held between 10 and 20 hundredths of a second shows it again.
                if (MathUtil.abs(dragDelta) >= 20 * ItemScreen.scale) {
                    focused = true;
                } else if (holdTime > 10L && holdTime < 20L) {
                    focused = false;
                }

                // Past either end, the drag moves at half rate, which gives resistance at the
                // edges.
                scrollOffset = dragStartScroll + dragDelta;
                if (scrollOffset < 0 || scrollOffset > maxScroll) {
                    scrollOffset = dragStartScroll + dragDelta / 2;
                }

                scrollPos = scrollOffset;
            }

            if (Display2.pointerReleased && Display2.inRect(viewX, viewY,
                    SelectionMenu.getInstance().width, viewHeight)) {
                int elapsed = (int) (frameCounter - lastTouchFrame);

                int vel;
                // A fling needs more than 40 pixels since the last sample, taken fewer than 10
                // frames ago, with the list strictly between its ends. E.g. 60 pixels over 3
                // frames gives 60 / 3 * 10 = 200.
                if (MathUtil.abs(vel = lastTouchY - Display2.pointerY) > 40 && elapsed < 10 && scrollOffset > 0
                        && scrollOffset < maxScroll) {
                    flingVelocity = vel / elapsed * 10;
                }

                lastTouchFrame = -1L;

                // A release with little movement is a tap. A quick tap (10 or less) clears
                // focused, and an unfocused tap acts on the tapped row.
                if (Math.abs(dragDelta) < 20 * ItemScreen.scale) {
                    if (holdTime <= 10L) {
                        focused = false;
                    }

                    if (!focused) {
                        int tappedIdx = (scrollOffset + Display2.pointerY - viewY) / lineHeight;

                        if (expanded) {
                            // Tapping a sub-entry selects and confirms it. Tapping the title or
                            // any row above collapses and selects that row. Tapping below the open
                            // entries collapses and maps the row back to a section index.
                            if (tappedIdx - selectedIndex > 0
                                    && tappedIdx - selectedIndex < GameMidlet.texts[Navigator.getInstance().levelIndices[4]][selectedIndex].length) {
                                subIndex = tappedIdx - selectedIndex;
                                handleAction(0, -1);
                            } else {
                                if (tappedIdx - selectedIndex <= 0) {
                                    expanded = false;
                                    subIndex = 0;
                                    selectedIndex = tappedIdx;
                                    needScroll = true;
                                }
                                if (tappedIdx >= GameMidlet.texts[Navigator.getInstance().levelIndices[4]][selectedIndex].length
                                        + selectedIndex
                                        && tappedIdx < GameMidlet.texts[Navigator.getInstance().levelIndices[4]][selectedIndex].length - 1
                                                + GameMidlet.texts[Navigator.getInstance().levelIndices[4]].length) {
                                    expanded = false;
                                    subIndex = 0;
                                    // E.g. with section 2 open and 4 entries (title plus 3),
                                    // tapping display row 6 selects section 6 - 4 + 1 = 3.
                                    selectedIndex = tappedIdx
                                            - GameMidlet.texts[Navigator.getInstance().levelIndices[4]][selectedIndex].length
                                            + 1;
                                    needScroll = true;
                                }
                            }
                        } else if (tappedIdx >= 0
                                && tappedIdx < GameMidlet.texts[Navigator.getInstance().levelIndices[4]].length) {
                            selectedIndex = tappedIdx;
                            handleAction(0, -1);
                        }
                    }
                }
            }
        }

        // Any release ends the drag, even one outside the list.
        if (Display2.pointerReleased) {
            dragging = false;
        }

        // Key moves and collapsing taps recentre the view on the new selection.
        if (needScroll) {
            clampScroll();
        }

        updateScroll();
        super.update();
    }

    /**
     * Aims to centre the selected row (plus the sub-entry when expanded) in the view, limited to
     * 0..maxScroll. E.g. row 5, lineHeight 20 and a 100-pixel view gives 100 - 50 + 10 = 60.
     */
    private void clampScroll() {
        scrollOffset = (selectedIndex + (expanded ? subIndex : 0)) * lineHeight
                - viewHeight / 2 + lineHeight / 2;
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }
    }

    public final void render(Graphics g) {
        Display2.scene.paintBackground(g);
        Display2.scene.paintForeground(g);
        Display2.drawHud(g);

        SelectionMenu.getInstance().paint(g);
        // The heading above the menu shows the server label and the target card's text.
        Display2.infoFont.drawText(g, Strings.serverLabel + ", " + Target.getInstance().card.getText(),
                SelectionMenu.getInstance().left + SelectionMenu.getInstance().width / 2,
                SelectionMenu.getInstance().top - ItemScreen.largeFontHeight, 2);

        // The origin moves to the list area and clips to it, then shifts up by the drawn scroll so
        // rows use content coordinates.
        g.translate(viewX, viewY);
        g.setClip(0, 0, SelectionMenu.getInstance().width - 9,
                SelectionMenu.getInstance().height - (SelectionMenu.headerHeight + (ItemScreen.screenWidthUnit << 1)));
        g.translate(0, -scrollPos);

        // The highlight is hidden while focused, which is set during large drags and by
        // recalcLayout when Display2.state is positive.
        if (!focused) {
            Display2.painter.drawHighlight(g, 2 * ItemScreen.scale,
                    selectedIndex * lineHeight + (expanded ? subIndex * lineHeight : 0),
                    SelectionMenu.getInstance().width - 8 - 4 * ItemScreen.scale, lineHeight);
        }

        // Centres the text vertically in each lineHeight row.
        int yPos = (lineHeight - ItemScreen.mainFontHeight) / 2;

        for (int row = 0; row < GameMidlet.texts[Navigator.getInstance().levelIndices[4]].length; row++) {
            Display2.font.drawText(g, GameMidlet.texts[Navigator.getInstance().levelIndices[4]][row][0],
                    24 * ItemScreen.scale, yPos, 0);
            SelectionMenu.sectionSheet.drawFrame(0, 14 * ItemScreen.scale,
                    yPos + ItemScreen.mainFontHeight / 2, 5, 3, g);
            yPos += lineHeight;

            // The open section's entries are drawn indented under its title and push later
            // sections down. This matches the row numbering used by taps and clampScroll.
            if (expanded && selectedIndex == row) {
                for (int sub = 1; sub < GameMidlet.texts[Navigator.getInstance().levelIndices[4]][row].length; sub++) {
                    Display2.font.drawText(g, GameMidlet.texts[Navigator.getInstance().levelIndices[4]][row][sub],
                            36 * ItemScreen.scale, yPos, 0);
                    g.drawImage(cursorImage, 24 * ItemScreen.scale,
                            yPos + ItemScreen.mainFontHeight / 2, 3);
                    yPos += lineHeight;
                }
            }
        }

        super.paint(g);
    }
}
