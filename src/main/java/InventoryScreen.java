/*
 * Shows the rooms as a scrollable list of boxed rows and lets the user move a highlight with the
 * up and down keys or taps. Fire, or a second tap on the highlighted row, runs choose() with that
 * entry. layout() works out the row height and list top from the font and scale, then shifts top
 * so the highlighted row stays in view; paint and the key handlers call it. open() only records
 * the mode, the data and the table scene, while setEntries() supplies the rows. labelOf, choose
 * and back are the hooks ShopScreen overrides.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The rooms of a lobby game (FriendPacketHandler 6: SlotRecord entries): the user picks one with the
 * keys or a tap, the choice goes to the server (NetworkSender.sendChoice, frame 7) which answers with
 * the room's tables (ShopScreen). Back returns to the world screen. ShopScreen, the tables list,
 * extends it.
 */
class InventoryScreen extends GameScreen {
    private static InventoryScreen instance;

    /** The game the lobby was opened for (open) and its data. */
    public static int openMode;
    public static ShopData openData;

    protected Vector entries = new Vector();
    protected int selected;
    protected int top;
    protected String title = "Rooms";
    private int rowHeight;
    private int listY;

    public static InventoryScreen getInstance() {
        if (instance == null) {
            instance = new InventoryScreen();
        }
        return instance;
    }

    /** A lobby is being opened (FriendPacketHandler 61, sub-command 22); its rooms follow in frame 6. */
    public static void open(int mode, ShopData data) {
        openMode = mode;
        openData = data;
        FriendPacketHandler.tableScene = ArenaScreen.getInstance();
    }

    protected InventoryScreen() {
        // Command 1 (select) and command 2 (back) are the codes onCommand dispatches on.
        middleItem = new MenuItem(Strings.select, 1);
        rightItem = new MenuItem(Strings.back, 2);
    }

    public void setEntries(Vector list) {
        entries = list;
        // Each new list starts on its first row, with the window scrolled to the top.
        selected = 0;
        top = 0;
    }

    /** The text of a row. */
    protected String labelOf(Object entry) {
        SlotRecord r = (SlotRecord) entry;
        return "Room " + (r.slot + 1) + "   level " + r.level;
    }

    /** The user chose a row. */
    protected void choose(Object entry) {
        Display2.showMessage(Strings.pleaseWait);
        NetworkSender.getInstance().sendChoice(((SlotRecord) entry).slot);
    }

    protected void back() {
        WorldScreen.getInstance().show();
    }

    public void layout() {
        rowHeight = Display2.labelFont.getLineHeight() + 8 * ItemScreen.scale;
        listY = Display2.labelFont.getLineHeight() + 16 * ItemScreen.scale;
        // The number of whole rows that fit, never less than 1. Example: height 320, inset 20,
        // listY 40 and rowHeight 28 give 260 / 28 = 9 rows.
        int visible = (Display2.screenHeight - Display2.inset - listY) / rowHeight;
        if (visible < 1) {
            visible = 1;
        }
        if (selected < top) {
            top = selected;
        }
        // Scrolls down just far enough to show the highlighted row. With 9 visible rows, selected
        // 12 and top 0, top becomes 4.
        if (selected >= top + visible) {
            top = selected - visible + 1;
        }
    }

    public void show() {
        super.show();
        layout();
    }

    public void onUpdate() {
    }

    public void onCommand(int command, int argument) {
        if (command == 1) {
            // Guards against an empty list or an index left over from an older list.
            if (selected >= 0 && selected < entries.size()) {
                choose(entries.elementAt(selected));
            }
        } else if (command == 2) {
            back();
        }
    }

    public void handleInput() {
        int n = entries.size();
        if (n > 0) {
            if (Display2.isKeyPressed(2)) {
                // Adding n keeps the value non-negative before the modulo, so 0 wraps to n-1 (with
                // n = 5, 0 becomes 4).
                selected = (selected + n - 1) % n;
                layout();
            } else if (Display2.isKeyPressed(8)) {
                selected = (selected + 1) % n;
                layout();
            }
            if (Display2.pointerReleased && Display2.pointerY >= listY && Display2.pointerY < Display2.screenHeight - Display2.inset) {
                // The row under the tap. With pointerY 100, listY 40, rowHeight 28 and top 2, this
                // gives 2 + 60 / 28 = 4.
                int row = top + (Display2.pointerY - listY) / rowHeight;
                if (row >= 0 && row < n) {
                    // Clears the release flag so this tap is handled only once.
                    Display2.pointerReleased = false;
                    // The first tap on a row highlights it; a tap on the already highlighted row
                    // chooses it.
                    if (row == selected) {
                        choose(entries.elementAt(row));
                    } else {
                        selected = row;
                    }
                }
            }
        }
        super.handleInput();
    }

    public void paint(Graphics g) {
        // Recomputes the geometry before drawing so the rows match the current font and screen.
        layout();
        g.setColor(0xE8EEF4);
        g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight + Display2.bottomHeight);
        Display2.labelFont.drawText(g, title, Display2.screenWidth / 2, 6 * ItemScreen.scale, 2);
        int y = listY;
        // Stops at the first row that would cross the bottom inset, so a row is never drawn in
        // part.
        for (int i = top; i < entries.size() && y + rowHeight <= Display2.screenHeight - Display2.inset; i++) {
            if (i == selected) {
                g.setColor(0xA8C8E8);
                g.fillRect(4, y, Display2.screenWidth - 8, rowHeight - 2);
            }
            g.setColor(0x5070A0);
            g.drawRect(4, y, Display2.screenWidth - 9, rowHeight - 3);
            Display2.labelFont.drawText(g, labelOf(entries.elementAt(i)), 10 * ItemScreen.scale, y + 4 * ItemScreen.scale, 0);
            y += rowHeight;
        }
        super.paint(g);
    }
}
