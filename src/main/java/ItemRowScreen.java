/*
 * Shows the local player's row of Building items at the bottom of the screen and lets the player
 * select and reorder them, by keys in update or by touch drags. It also shows the last played
 * items in the middle, an optional tray, fighter labels and a turn countdown. setItems starts a
 * round with a new row and deadline. applyPick records a play and flies its items to the centre.
 * startTurn hands the turn on, and setTrayItems fills the tray. confirmSelection checks the
 * selected keys against the last play (pendingKind/pendingKeys) before sending them through
 * GameClient. tick enforces the deadline, picks the soft keys and, when nothing is selected on the
 * local turn, asks MoveChooser for a suggestion or passes. layoutItems turns the row order into
 * target positions that the painting code draws.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemRowScreen extends GameScene {
    /**
     * Lazily created by getInstance; tick passes it to MoveChooser so the chooser can inspect this
     * screen's row.
     */
    public static ItemRowScreen instance;
    /**
     * Items of the most recent play, drawn in the middle. While it is null or empty,
     * confirmSelection sends any selection without checking it.
     */
    private Vector pendingItems;
    /**
     * Keys of the most recent play. An empty array means there is nothing to beat. pendingKind
     * holds MoveChooser's classification of these keys, -1 when none.
     */
    private byte[] pendingKeys;
    private byte pendingKind;
    /**
     * Filled by setTrayItems and drawn centred across the screen by paintTray.
     */
    private Vector trayItems;
    /**
     * Sorted kinds of the selected row items, recomputed from the row after each change.
     * selectedKind is their classification; -1 suppresses the kind message and the apply soft key.
     */
    private byte[] selectedKeys;
    private byte selectedKind;
    /**
     * The local row, sorted ascending by kind in setItems and then reordered only by moves.
     */
    public Vector items;
    private MenuItem pickButton;
    private MenuItem cancelButton;
    /**
     * Set once the middle row has been painted, and cleared by tick when the last pending item
     * reports state 0.
     */
    private boolean rowShown = false;
    /**
     * Size of one item panel, chosen by updateLayout from the screen width and scale; used for hit
     * testing, centring and label placement.
     */
    private static int panelWidth;
    private static int panelHeight;
    /**
     * Index of the item being moved along the row, or -1. While it is set, tick offers only the
     * cancel button.
     */
    private int dragIndex = -1;
    /**
     * Centre of the first row cell. Cell i is centred at originX + i * cellWidth on line originY.
     */
    private int originX;
    private int originY;
    /**
     * True from a touch until the first horizontal drag, which then turns the touched cursor into
     * dragIndex.
     */
    private boolean dragPending = false;
    private boolean dragging = false;
    private int dragStart = 0;
    /**
     * Set by setItems when autoConfirm is on, the round belongs to the local player and the list
     * holds an item of kind 0. Cleared on the next confirm or pick.
     */
    private boolean confirmPending = false;
    public boolean autoConfirm = true;

    public static ItemRowScreen getInstance() {
        if (instance == null)
            return instance = new ItemRowScreen();
        return instance;
    }

    /**
     * Clears the last play, the selection, the tray and the turn owner before the superclass
     * reset. onExit relies on this.
     */
    public final void reset() {
        pendingItems = new Vector();
        pendingKind = (byte)-1;
        pendingKeys = new byte[0];
        cursor = -1;
        selectedKeys = new byte[0];
        selectedKind = (byte)-1;
        turnOwner = -1;
        trayItems = new Vector();
        super.reset();
    }

    /**
     * In-place exchange sort by ascending kind. After pass i, position i holds the smallest
     * remaining kind. Example kinds 5,2,3: swap at i=0,j=1 gives 2,5,3, then i=1,j=2 gives 2,3,5.
     */
    private static void sortByOrder(Vector list) {
        int size = list.size();
        for (int i = 0; i < size - 1; i++) {
            for (int j = i + 1; j < size; j++) {
                Building item = (Building)list.elementAt(i);
                Building other = (Building)list.elementAt(j);
                if (item.kind > other.kind) {
                    Object swap = list.elementAt(j);
                    list.setElementAt(list.elementAt(i), j);
                    list.setElementAt(swap, i);
                }
            }
        }
    }

    /**
     * Command 20 comes from cancelButton and drops a move, leaving the item where it is. Command
     * 21 comes from pickButton and asks for confirmation, which returns command 70. Every command
     * is then also passed to the superclass.
     */
    public final void handleCommand(int command, int arg) {
        switch (command) {
        case 20:
            dragIndex = -1;
            break;
        case 21:
            Display2.showMessage(Texts.confirmText, 70);
            break;
        // Command 70 gives up the turn. tick also issues it when MoveChooser finds nothing to
        // play.
        case 70:
            turnOwner = -1;
            confirmPending = false;
            GameClient.getInstance().sendReady();
            Display2.closeDialog();
            break;
        }
        super.handleCommand(command, arg);
    }

    public ItemRowScreen() {
        cancelButton = new MenuItem(Texts.cancelLabel, 20);
        pickButton = new MenuItem(Texts.passLabel, 21);
        updateLayout();
    }

    public final void updateLayout() {
        originY = Display2.screenHeight - Display2.inset;
        // Screens narrower than 150 use small panels and move the row up, relative to lowHeight.
        // Scale 2 then overrides the panel size whatever the width, but keeps originY.
        if (Display2.screenWidth < 150) {
            panelWidth = 26;
            panelHeight = 32;
            originY = Display2.lowHeight - Display2.inset - 10;
        } else {
            panelWidth = 54;
            panelHeight = 72;
        }
        if (ScreenConfig.scale == 2) {
            panelWidth = 144;
            panelHeight = 194;
        }
    }

    public final void onEnter() {
        super.onEnter();
        updateLayout();
        if (GameScene.active) {
            layoutItems(false);
        }
        // Dropping the last play means nothing is drawn in the middle and the next confirm is not
        // checked, until setItems or applyPick creates a new vector.
        pendingItems = null;
    }

    public final void onExit() {
        reset();
        super.onExit();
    }

    /**
     * Callers guard against cursor == -1, because the item at cursor is read directly. The full
     * layout pass recomputes cell spacing after the selection changes.
     */
    private void toggleSelected() {
        ((Building)items.elementAt(cursor)).selected = !((Building)items.elementAt(cursor)).selected;
        selectedKeys = getSelectedKeys();
        selectedKind = MoveChooser.classify(selectedKeys);
        if (selectedKind != -1) {
            GameScene.showMessage(Texts.kindTexts[selectedKind], 10, 0xFFFFFFFF);
        }
        layoutItems(false);
    }

    /**
     * Same as toggleSelected but sets an explicit value and shows no kind message; used by touch
     * gestures.
     */
    private void setSelected(boolean selected) {
        ((Building)items.elementAt(cursor)).selected = selected;
        selectedKeys = getSelectedKeys();
        selectedKind = MoveChooser.classify(selectedKeys);
        layoutItems(false);
    }

    public final void confirmSelection() {
        super.confirmSelection();
        if (confirmPending) {
            for (int i = 0; i < selectedKeys.length; i++) {
                byte[] selected = selectedKeys;
            }
            confirmPending = false;
        }
        // Rules by the kind of the last play. -1 accepts any classified selection. 1 needs the
        // same kind and length with a higher last key. 3, 5 and 6 compare the key at index 2, 7
        // and 3. Kinds 4, 5 and 6 can also accept some other kinds outright.
        if (pendingItems != null && pendingItems.size() != 0) {
            byte pKind = pendingKind;
            byte[] pending = pendingKeys;
            byte sKind = selectedKind;
            byte[] selected = selectedKeys;
            boolean valid;
            switch (pKind) {
            case -1:
                valid = (sKind != -1);
                break;
            // Example: if both {8} and {12} classify as 0, then {12} beats {8} because 12 > 8. The
            // second branch applies when pending[0] is 48 to 51, since integer division by 4 gives
            // 12.
            case 0:
                if (sKind == 0 && selected[0] > pending[0]) valid = true;
                else if (pending[0] / 4 == 12 && (sKind == 4 || sKind == 5 || sKind == 6)) valid = true;
                else valid = false;
                break;
            case 1:
                valid = (sKind == 1 && selected.length == pending.length && selected[selected.length - 1] > pending[pending.length - 1]);
                break;
            case 2:
                if (sKind == 2 && selected[1] > pending[1]) valid = true;
                else if (pending[0] / 4 == 12 && (sKind == 6 || sKind == 5)) valid = true;
                else valid = false;
                break;
            case 3:
                valid = (sKind == 3 && selected[2] > pending[2]);
                break;
            case 4:
                valid = (sKind == 4 && selected[5] > pending[5]) || (sKind == 6) || (sKind == 5);
                break;
            case 5:
                valid = (sKind == 5 && selected[7] > pending[7]);
                break;
            case 6:
                valid = (sKind == 6 && selected[3] > pending[3]) || (sKind == 5);
                break;
            default:
                valid = false;
                break;
            }
            // A rejected selection shows a message above the local fighter and stays selected so
            // the player can change it.
            if (!valid) {
                GameScene.showFighterText(GameMidlet.localPlayer.id, Texts.invalidText);
                return;
            }
        }
        // Sends the sorted selection, even when it is empty. Clearing cursor and rightItem blocks
        // further input until applyPick or startTurn restores the soft key.
        GameClient.getInstance().sendBytes(selectedKeys);
        cursor = -1;
        rightItem = null;
    }

    /**
     * Without a move the cursor wraps: with 5 items, 4 + 1 gives 0 and 0 - 1 gives 4. During a
     * move the dragged item swaps with its neighbour only inside the row, and the cursor follows
     * it.
     */
    private void moveSelection(int delta) {
        if (dragIndex == -1) {
            cursor += delta;
            if (cursor >= items.size()) {
                cursor = 0;
            }
            if (cursor < 0) {
                cursor = items.size() - 1;
                return;
            }
        } else {
            if (dragIndex + delta >= 0 && dragIndex + delta < items.size()) {
                Building moved = (Building)items.elementAt(dragIndex + delta);
                items.setElementAt(items.elementAt(dragIndex), dragIndex + delta);
                items.setElementAt(moved, dragIndex);
                dragIndex += delta;
                cursor = dragIndex;
            }
            // Instant layout snaps positions without recomputing cellWidth, so spacing stays fixed
            // while the row is reordered.
            layoutItems(true);
        }
    }

    public final void update() {
        super.update();
        if (GameScene.active) {
            int count = items.size();
            if (items != null && count > 0) {
                // The hit area runs from the left edge of the first panel to the right edge of the
                // last one. It starts 30 above the panel top and is panelHeight + 15 tall.
                if (Display2.pointerPressed && Display2.hitRect(
                        originX - panelWidth / 2, originY - panelHeight / 2 - 30,
                        cellWidth * (count - 1) + panelWidth, panelHeight + 15)) {
                    dragging = true;
                    // Consuming the press keeps other handlers from seeing it.
                    Display2.pointerPressed = false;
                    // Example: originX 40 and panelWidth 54 give a left edge of 13. A touch at x
                    // 50 with cellWidth 12 gives (50 - 13) / 12 = 3.
                    dragStart = (Display2.touchStartX - (originX - panelWidth / 2)) / cellWidth;
                    dragPending = true;
                    cursor = dragStart;
                    if (cursor >= count) {
                        cursor = count - 1;
                    }
                }
                if (dragging) {
                    int dragX = Display2.getDragX();
                    int dragY = Display2.getDragY();
                    if (Display2.dragging) {
                        // Vertical movement is checked first. Beyond 10 in the positive direction
                        // the cursor item is selected, and beyond 10 in the negative direction it
                        // is deselected. Horizontal movement counts only when neither applies.
                        if (dragY > 10) {
                            setSelected(true);
                        } else if (dragY < -10) {
                            setSelected(false);
                        } else if (MathUtil.abs(dragX) > 10) {
                            if (dragPending) {
                                dragIndex = cursor;
                            }
                            dragPending = false;
                            // Index of the cell under the finger, using the same left edge as the
                            // hit test.
                            int slot = (Display2.touchX - (originX - panelWidth / 2)) / cellWidth;
                            if (cursor != slot) {
                                // The dragged item moves one cell toward the finger per update.
                                // The early return skips the release and key checks for this
                                // frame.
                                if (dragIndex != -1) {
                                    if (slot < dragIndex) {
                                        moveSelection(-1);
                                    } else if (slot > dragIndex) {
                                        moveSelection(1);
                                    }
                                    cursor = dragIndex;
                                    dragPending = true;
                                    return;
                                }
                                // Reached when dragIndex was cleared mid-drag, for example by
                                // command 20. The cursor then just follows the finger, clamped to
                                // the row.
                                dragPending = false;
                            }
                            cursor = slot;
                            if (cursor < 0) {
                                cursor = 0;
                            }
                            if (cursor >= items.size()) {
                                cursor = items.size() - 1;
                            }
                            layoutItems(true);
                        }
                    }
                    // A release within 10 on both axes counts as a tap and toggles the item under
                    // the cursor.
                    if (Display2.released) {
                        dragging = false;
                        dragIndex = -1;
                        if (MathUtil.abs(dragX) <= 10 && MathUtil.abs(dragY) <= 10) {
                            setSelected(!((Building)items.elementAt(cursor)).selected);
                        }
                    }
                }
            }
            // Key code 6 moves forward and 4 moves back. Key 2 ends a move or toggles the
            // selection. Key 8 deselects a selected item or else starts moving it.
            if (Display2.keyHeld(6)) {
                moveSelection(1);
            } else if (Display2.keyHeld(4)) {
                moveSelection(-1);
            }
            if (Display2.keyHeld(2) && cursor != -1) {
                if (dragIndex != -1) {
                    dragIndex = -1;
                    layoutItems(true);
                    return;
                }
                toggleSelected();
                layoutItems(true);
            }
            if (Display2.keyHeld(8) && cursor != -1) {
                if (((Building)items.elementAt(cursor)).selected) {
                    toggleSelected();
                    layoutItems(true);
                    return;
                }
                dragIndex = cursor;
                layoutItems(true);
            }
        }
    }

    public final void tick() {
        super.tick();
        // Scans from the end and stops at the first item in state 1. Items in state -1 before that
        // lose their moving flag, so paintRow draws them instead of a placeholder.
        if (GameScene.active && items != null && items.size() > 0) {
            for (int i = items.size() - 1; i >= 0; i--) {
                Building item = (Building)items.elementAt(i);
                int state = item.getState();
                if (state == 1) {
                    break;
                }
                if (state == -1) {
                    item.moving = false;
                }
            }
        }
        // When the deadline passes on the local turn, the screen sends ready itself. Zeroing the
        // deadline makes this happen only once.
        if (GameScene.deadline != 0L) {
            GameScene.now = System.currentTimeMillis();
            if (GameScene.now > GameScene.deadline) {
                if (turnOwner == GameMidlet.localPlayer.id) {
                    GameClient.getInstance().sendReady();
                    turnOwner = -1;
                }
                GameScene.deadline = 0L;
            }
        }
        // Once the round is inactive and no check is pending, the screen dismisses itself.
        if (!GameScene.active && !GameScene.pendingCheck) {
            dismiss();
            rightItem = null;
        } else {
            if (dragIndex != -1) {
                leftItem = null;
                rightItem = null;
                if (Display2.animPhase == 0) {
                    middleItem = cancelButton;
                }
            } else {
                // roster action 3 is repeated on every tick while closeRequested stays set.
                if (GameScene.closeRequested) {
                    leftItem = null;
                    middleItem = GameScene.closeItem;
                    GameScene.roster.handleAction(3, 0);
                    rightItem = null;
                } else if (turnOwner == GameMidlet.localPlayer.id) {
                    rightItem = pickButton;
                    byte[] keys = getSelectedKeys();
                    // Runs on every tick of the local turn while nothing is selected.
                    if (keys.length <= 0) {
                        try {
                            byte[] found = null;
                            // Nothing selected: look for a candidate pattern that can be played
                            if (pendingKeys.length == 0) {
                                byte[][] candidates = {
                                    {0}, {0, 1}, {0, 1, 2}, {0, 4, 8}, {0, 4, 8, 12},
                                    {0, 1, 2, 3}, {0, 4, 8, 12, 16}, {0, 4, 8, 12, 16, 20},
                                    {0, 1, 4, 5, 8, 9}, {0, 4, 8, 12, 16, 20, 24},
                                    {0, 4, 8, 12, 16, 20, 24, 28}, {0, 1, 4, 5, 8, 9, 12, 13}
                                };
                                // With nothing to beat, the candidates are tried in order. The
                                // last one for which chooseMove returns a move replaces
                                // pendingKeys, so later entries win. pendingItems stays empty, so
                                // confirmSelection still skips its checks.
                                for (int i = 0; i < 12; i++) {
                                    byte[] candidate = candidates[i];
                                    if (MoveChooser.chooseMove(candidate, instance) != null) {
                                        pendingKeys = candidate;
                                    }
                                }
                            }
                            found = MoveChooser.chooseMove(pendingKeys, instance);
                            if (found != null) {
                                // The selection is reread from the row, so any selected flags that
                                // chooseMove set are picked up and announced.
                                selectedKeys = getSelectedKeys();
                                selectedKind = MoveChooser.classify(selectedKeys);
                                if (selectedKind != -1) {
                                    GameScene.showMessage(Texts.kindTexts[selectedKind], 10, 0xFFFFFFFF);
                                }
                                if (found != null) {
                                    cursor = found[0];
                                }
                                layoutItems(false);
                                GameScene.roster.handleAction(4, 0);
                            } else {
                                // No possible move: go straight to the pass path, which sends
                                // ready and clears turnOwner.
                                handleCommand(70, 0);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (selectedKind != -1) {
                        middleItem = GameScene.applyItem;
                    } else {
                        middleItem = null;
                    }
                } else {
                    rightItem = null;
                    middleItem = null;
                }
                if (!(pendingItems == null) && rowShown) {
                    for (int i = 0; i < pendingItems.size(); i++) {
                        Building item;
                        if ((item = (Building)pendingItems.elementAt(i)) != null) {
                            int state = item.getState();
                            if (i == pendingItems.size() - 1 && state == 0) {
                                rowShown = false;
                            }
                        }
                    }
                }
            }
        }
    }

    private void layoutItems(boolean instant) {
        // A full layout sets cellWidth to (screenWidth - 60) / count + 1, clamped to 9 through
        // maxCell (12). Example: width 240 and 10 items give 19, clamped to 12. On compact screens
        // maxCell is (screenWidth - panelWidth / 2) / count, capped at two thirds of panelWidth.
        // That value is used as is and can fall below 9.
        if (items.size() > 0 && !instant) {
            int maxCell = 12;
            if (Display2.compact && (maxCell = (Display2.screenWidth - (panelWidth / 2)) / items.size()) > (panelWidth / 3) << 1) {
                maxCell = (panelWidth / 3) << 1;
            }
            cellWidth = (Display2.screenWidth - 60) / items.size() + 1;
            if (cellWidth > maxCell) {
                cellWidth = maxCell;
            }
            if (cellWidth < 9) {
                cellWidth = 9;
            }
            if (Display2.compact) {
                cellWidth = maxCell;
            }
            // Centres a row of width cellWidth * count + (panelWidth - cellWidth). Example: width
            // 240, 10 items, cellWidth 12 and panelWidth 54 give (240 - 162) >> 1 = 39, plus 27 =
            // 66. The result never goes below half a panel.
            originX = (Display2.screenWidth - (cellWidth * items.size() + (panelWidth - cellWidth))) >> 1;
            originX += panelWidth / 2;
            if (originX < panelWidth / 2) {
                originX = panelWidth / 2;
            }
        }
        int size = items.size();
        int x = originX;
        for (int i = 0; i < size; i++) {
            Building item = (Building)items.elementAt(i);
            int lift = 0;
            if (item.selected) {
                lift = -8 * (Display2.animPhase + 1);
            }
            int y = originY + lift;
            item.targetX = x;
            item.targetY = y;
            // Bounds are computed before the drop offset is applied to the dragged item, so they
            // cover the undropped target.
            item.bounds = MathUtil.stepBounds(item.x, item.y, item.targetX, item.targetY);
            if (i == dragIndex && !Display2.compact) {
                item.targetY += 8 * (Display2.animPhase + 1);
            }
            x += cellWidth;
            // Instant layout places items at their targets straight away instead of leaving them
            // to travel.
            if (instant) {
                item.x = item.targetX;
                item.y = item.targetY;
            }
        }
    }

    public final void paint(Graphics g) {
        paintContent(g);
        super.paint(g);
    }

    public final void paintSprites(Graphics g) {
        for (int i = 0; i < GameScene.playerCount; i++) {
            Fighter fighter;
            // Only occupied slots are drawn. The local fighter's body is hidden while its row is
            // active.
            if ((fighter = (Fighter)GameScene.players.elementAt(i)).owner != -1) {
                if (fighter.owner != GameMidlet.localPlayer.id || !GameScene.active) {
                    fighter.drawBody(g, fighter.x, fighter.y, false);
                }
                fighter.drawOverlay(g, fighter.x, fighter.y);
                GameScene.paintFighterLabel(g, fighter.x, fighter.y - 50, fighter);
            }
        }
    }

    public final void paintContent(Graphics g) {
        super.paintContent(g);
        paintSprites(g);
        if ((GameScene.active || GameScene.pendingCheck) && pendingItems != null && pendingItems.size() != 0) {
            Graphics canvas = g;
            int count = pendingItems.size();
            for (int i = 0; i < count; i++) {
                Building item = (Building)pendingItems.elementAt(i);
                if (Display2.screenWidth < 150) {
                    item.paintSmall(canvas, false);
                } else if (i == count - 1) {
                    item.paintSelected(canvas);
                } else {
                    item.paintNormal(canvas);
                }
            }
            if (!rowShown) {
                rowShown = true;
            }
        }
        if (GameScene.active || GameScene.pendingCheck) {
            Graphics canvas = g;
            // Reads exactly four player slots, so players must hold at least four elements. The
            // slot kind picks the rectangle and a fixed offset for the value label.
            for (int i = 0; i < 4; i++) {
                Fighter fighter;
                if ((fighter = (Fighter)GameScene.players.elementAt(i)).owner != -1) {
                    int offsetX = 0;
                    int offsetY = 0;
                    if (GameScene.slotKinds[i] == 2) {
                        offsetY = -80;
                    }
                    if (GameScene.slotKinds[i] == 1) {
                        offsetX = -10;
                    } else if (GameScene.slotKinds[i] == 3) {
                        offsetX = 10;
                    }
                    if (Display2.screenWidth > 160) {
                        Display2.labelFont.drawText(canvas, fighter.getValue() + " " + Texts.getUnitSuffix(),
                            GameScene.slotRects[GameScene.slotKinds[i]].x + offsetX,
                            GameScene.slotRects[GameScene.slotKinds[i]].y + 5 + offsetY,
                            GameScene.slotRects[GameScene.slotKinds[i]].width);
                    }
                    if (fighter.owner == turnOwner && middleItem != GameScene.closeItem) {
                        String text = "";
                        if (GameScene.deadline != 0L) {
                            // Shows the seconds left: 5.9 s before the deadline gives -5 after
                            // truncation, which prints as 5. The box stays empty while no deadline
                            // is set.
                            long secs = (GameScene.now - GameScene.deadline) / 1000L;
                            text += -secs;
                        }
                        int x = GameScene.slotRects[GameScene.slotKinds[i]].x;
                        int y = GameScene.slotRects[GameScene.slotKinds[i]].y + 13 * ScreenConfig.scale;
                        // For slot kind 2 the countdown sits above the local row instead of in the
                        // slot rectangle.
                        if (GameScene.slotKinds[i] == 2) {
                            y = originY - panelHeight / 2 - 20 * ScreenConfig.scale;
                        }
                        SelectionMenu.fillRect(x - 10 * ScreenConfig.scale, y,
                            20 * ScreenConfig.scale, ScreenConfig.smallFontHeight, 0xFFFCAD, canvas);
                        canvas.setColor(0x051300);
                        canvas.drawRect(x - 10 * ScreenConfig.scale, y,
                            20 * ScreenConfig.scale, ScreenConfig.smallFontHeight);
                        Display2.smallFont.drawText(canvas, text, x, y + 1, 2);
                    }
                }
            }
        }
        if (GameScene.active) {
            paintRow(g);
        }
        if (GameScene.active || GameScene.pendingCheck) {
            paintTray(g);
        }
        GameScene.paintMessages(g);
        Display2.paintHud(g);
    }

    private void paintRow(Graphics g) {
        if (GameScene.active && items != null && items.size() > 0) {
            int count = items.size();
            int labelX = 0;
            int labelY = 0;
            for (int i = 0; i < count; i++) {
                Building item = (Building)items.elementAt(i);
                Building drawItem;
                (drawItem = new Building((byte)-1, false)).x = item.x;
                drawItem.y = item.y;
                if (!item.moving) {
                    drawItem = (Building)items.elementAt(i);
                }
                if (Display2.screenWidth < 150) {
                    drawItem.paintSmall(g, false);
                } else if (!(i == count - 1) && !(i == dragIndex || item.selected) && !(i == dragIndex - 1) && !(drawItem != null && drawItem.selected)) {
                    if (cellWidth <= 14 && drawItem.x == drawItem.targetX && drawItem.y == drawItem.targetY) {
                        drawItem.paintNormal(g);
                    } else {
                        drawItem.paintMoving(g);
                    }
                } else {
                    drawItem.paintSelected(g);
                }
                if (i == cursor) {
                    // The cursor marker bobs 2 pixels for half of every 10-tick cycle.
                    labelY = drawItem.y - panelHeight / 2 - 2 + (Display2.tick % 10 > 4 ? 2 : 0);
                    labelX = drawItem.x - panelWidth / 2 + 5 * ScreenConfig.scale;
                }
                if (Display2.animPhase == 0
                    && i == dragIndex && Display2.tick % 10 > 6 && ScreenConfig.scale == 1) {
                    SelectionMenu.dragSheet.drawSprite(0, item.x - 40, item.y - 30, 0, g);
                    SelectionMenu.dragSheet.drawSprite(0, item.x - 10, item.y - 30, 3, g);
                }
            }
            if (Display2.animPhase == 0) {
                WorldScreen.getInstance().upImage.drawSprite(0, labelX, labelY, 0, 33, g);
            }
        }
    }

    private void paintTray(Graphics g) {
        if (!(trayItems == null) && trayItems.size() != 0) {
            int count = trayItems.size();
            int cellW;
            // Uses the same spacing formula as the row, capped at 12, with positions stepping by
            // cellW * scale. Example: 5 items on width 240 give 37, capped to 12, and start at
            // centerX - 30 + 6.
            if ((cellW = (Display2.screenWidth - 60) / count + 1) > 12) {
                cellW = 12;
            }
            int x = Display2.centerX - (cellW * ScreenConfig.scale * count >> 1) + 6;
            int y = (Display2.screenHeight + Display2.inset) / 2;
            for (int i = 0; i < count; i++) {
                Building item;
                (item = (Building)trayItems.elementAt(i)).x = x;
                item.y = y;
                x += cellW * ScreenConfig.scale;
                if (Display2.screenWidth < 150) {
                    item.paintSmall(g, false);
                } else if (i == count - 1) {
                    item.paintSelected(g);
                } else {
                    item.paintNormal(g);
                }
            }
        }
    }

    public final void setItems(int ownerId, byte seconds, Vector list) {
        RoundState.resetState();
        updateLayout();
        resetView();
        GameScene.active = true;
        confirmPending = false;
        // Flags the round for auto-confirm only when it is the local player's and the list holds
        // an item of kind 0.
        if (autoConfirm && ownerId == GameMidlet.localPlayer.id) {
            for (int i = 0; i < list.size(); i++) {
                if (((Building)list.elementAt(i)).kind == 0) {
                    confirmPending = true;
                    break;
                }
            }
        }
        trayItems = null;
        pendingItems = new Vector();
        pendingKind = (byte)-1;
        pendingKeys = new byte[0];
        GameScene.closeRequested = false;
        // Adopts the caller's vector and sorts it in place. Every item starts at the screen centre
        // with moving set, so the first layout sends them flying to their cells.
        items = list;
        sortByOrder(list);
        for (int i = 0; i < items.size(); i++) {
            Building item;
            (item = (Building)items.elementAt(i)).x = Display2.centerX;
            item.y = (Display2.screenHeight + Display2.inset) / 2;
            item.moving = true;
        }
        for (int i = 0; i < GameScene.playerCount; i++) {
            GameScene.players.elementAt(i);
        }
        GameScene.timeoutSeconds = seconds;
        // seconds is a byte, so the deadline lies at most 127 s ahead.
        GameScene.deadline = System.currentTimeMillis() + seconds * 1000;
        if (ownerId == GameMidlet.localPlayer.id) {
            rightItem = pickButton;
        }
        Fighter fighter = GameScene.findFighter(ownerId);
        GameScene.showMessage(fighter.name + Texts.turnText, 20, fighter.owner);
        pendingKind = (byte)-1;
        pendingKeys = new byte[0];
        cursor = 2;
        turnOwner = ownerId;
        refreshLayout();
        layoutItems(false);
    }

    public final void applyPick(int fighterId, byte[] keys, int ownerId) {
        confirmPending = false;
        if (fighterId != -1) {
            int slot = GameScene.slotOf(fighterId);
            int kind = GameScene.slotKinds[slot];
            byte[] keyList = keys;
            int x = 0;
            int y = 0;
            // The items fly from the player's side of the table. For slot kind 2 they start from a
            // matching row item; because the scan runs from the end, the lowest-indexed match
            // wins. This must happen before removeItemsOf takes those items out of the row.
            switch (kind) {
            case 0:
                x = Display2.centerX;
                y = -27;
                break;
            case 1:
                x = -10;
                y = (Display2.screenHeight + Display2.inset) / 2 - 20;
                break;
            case 2:
                x = Display2.centerX;
                y = Display2.screenHeight + Display2.inset - 20;
                for (int slotIdx = items.size() - 1; slotIdx >= 0; slotIdx--) {
                    Building item = (Building)items.elementAt(slotIdx);
                    for (int keyIdx = 0; keyIdx < keyList.length; keyIdx++) {
                        if (item.kind == keyList[keyIdx]) {
                            x = item.x;
                            y = item.y;
                            break;
                        }
                    }
                }
                break;
            case 3:
                x = Display2.screenWidth + 10;
                y = (Display2.screenHeight + Display2.inset) / 2 - 20;
                break;
            }
            // A random jitter of 0 to 19 across and 0 to 24 down keeps successive plays from
            // landing exactly on top of each other.
            int spawnX = Display2.centerX + MathUtil.random.nextInt(20);
            int spawnY = Display2.screenHeight / 2 - 20 * ScreenConfig.scale + MathUtil.random.nextInt(25);
            int count = keyList.length;
            int cellW;
            if ((cellW = (Display2.screenWidth - 60) / count + 1) > 12) {
                cellW = 12;
            }
            // Targets step left from a half-width offset. Example: 4 items with cellW 12 at scale
            // 1 give startX 30, so targets fall at spawnX -30, -18, -6 and +6.
            int startX = (cellW * count >> 1) + 6;
            rowShown = true;
            pendingItems = new Vector();
            pendingKeys = keyList;
            for (int k = 0; k < count; k++) {
                Building item;
                (item = new Building(keyList[k])).x = x + k * cellWidth;
                item.y = y;
                item.targetX = spawnX - startX;
                item.targetY = spawnY;
                startX -= cellW * ScreenConfig.scale;
                pendingItems.addElement(item);
            }
            pendingKind = MoveChooser.classify(pendingKeys);
        }
        // A play by the local fighter removes those kinds from the row, moves the cursor to the
        // front and relays the row out.
        if (fighterId == GameMidlet.localPlayer.id) {
            removeItemsOf(keys);
            cursor = 0;
            layoutItems(false);
        }
        turnOwner = ownerId;
        if (turnOwner == GameMidlet.localPlayer.id) {
            if (getSelectedKeys().length == 0) {
                rightItem = pickButton;
            } else {
                rightItem = GameScene.applyItem;
            }
        } else {
            rightItem = null;
        }
        // A zero timeout is replaced by 30 s before the deadline is renewed.
        if (GameScene.timeoutSeconds == 0) {
            GameScene.timeoutSeconds = 30;
        }
        GameScene.deadline = System.currentTimeMillis() + GameScene.timeoutSeconds * 1000;
    }

    public final void startTurn(int fighterId, int ownerId, boolean fresh) {
        if (fresh) {
            RoundState.resetState();
        }
        Fighter fighter = GameScene.findFighter(fighterId);
        String message;
        // An empty fighter name picks emptyText; any other name shows passLabel.
        if (fighter.name.equals("")) {
            message = Texts.emptyText;
        } else {
            message = Texts.passLabel;
        }
        GameScene.showMessage(message, 60, fighter.owner);
        turnOwner = ownerId;
        // A fresh turn clears the last play, so the next player may play anything.
        if (fresh) {
            pendingItems = new Vector();
            pendingKind = (byte)-1;
            pendingKeys = new byte[0];
        }
        if (turnOwner == GameMidlet.localPlayer.id) {
            if (getSelectedKeys().length == 0) {
                rightItem = pickButton;
            } else {
                rightItem = GameScene.applyItem;
            }
        } else {
            rightItem = null;
        }
        GameScene.deadline = System.currentTimeMillis() + GameScene.timeoutSeconds * 1000;
    }

    public final void setTrayItems(int fighterId, byte[] keys) {
        Fighter fighter = GameScene.findFighter(fighterId);
        // Sorts the caller's array in place before building one Building per key.
        MoveChooser.sortBytes(keys);
        trayItems = new Vector();
        for (int j = 0; j < keys.length; j++) {
            trayItems.addElement(new Building(keys[j]));
        }
        // The row is emptied only when the found fighter's owner equals the given id.
        if (fighter != null && fighter.owner == fighterId && items != null) {
            items.removeAllElements();
        }
    }

    /**
     * Sets the fighter's value to base + baseValue, floored at 0, then calls addValue with that
     * value plus delta. The local fighter's result is mirrored into localPlayer. The hit text is
     * shown even when no fighter is found and numbers hits from one, so hitNumber 0 shows 1.
     */
    public static void adjustCounter(int fighterId, byte hitNumber, int delta, int base) {
        Fighter fighter;
        if ((fighter = GameScene.findFighter(fighterId)) != null) {
            fighter.busy = false;
            int target;
            if ((target = base + fighter.baseValue) < 0) {
                target = 0;
            }
            fighter.setValue(target);
            fighter.addValue(fighter.getValue() + delta);
            if (fighter.owner == GameMidlet.localPlayer.id) {
                GameMidlet.localPlayer.setValue(fighter.getValue());
            }
        }
        GameScene.showFighterText(fighterId, Texts.hitText + (hitNumber + 1));
    }

    public static void requestFlush() {
        // tick acts on this flag every frame until setItems clears it.
        GameScene.closeRequested = true;
    }

    public static void disableInput() {
        RoundState.resetState();
        // Once inactive, tick dismisses the screen unless a check is pending.
        GameScene.active = false;
    }

    private void removeItemsOf(byte[] keys) {
        // Walking backwards keeps the indices not yet visited valid as elements are removed.
        for (int i = items.size() - 1; i >= 0; i--) {
            Building item = (Building)items.elementAt(i);
            for (int j = 0; j < keys.length; j++) {
                if (item.kind == keys[j]) {
                    items.removeElementAt(i);
                }
            }
        }
    }

    /**
     * Collects selected kinds in row order and then sorts them, so reordering the row never
     * changes what is sent. No selection gives an empty array.
     */
    public final byte[] getSelectedKeys() {
        Vector picked = new Vector();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            Building item;
            if ((item = (Building)items.elementAt(i)).selected) {
                picked.addElement(item);
            }
        }
        int pickedCount;
        byte[] keys = new byte[pickedCount = picked.size()];
        for (int i = 0; i < pickedCount; i++) {
            keys[i] = ((Building)picked.elementAt(i)).kind;
        }
        MoveChooser.sortBytes(keys);
        return keys;
    }

    static {
        // Seeds the shared generator that applyPick uses for its landing jitter.
        MathUtil.random.setSeed(System.currentTimeMillis());
    }
}
