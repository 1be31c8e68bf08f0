import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The table scene of a lobby game (the base of MatchBoard, ItemRowScreen and ArenaScreen): the seats
 * of the table the server sends (FriendPacketHandler 8, 12, 14, 16, 19, 11), the host, ready flags,
 * the table messages over the seats, the turn clock, and the lobby soft keys (ready, leave).
 */
public class GameScene extends GameScreen {

    /** Commands of the table's own soft keys (handed to onCommand). */
    public static final int CMD_NAV_CLOSE = 3;
    public static final int CMD_NAV_PICKED = 4;
    public static final int CMD_APPLY = 30;
    public static final int CMD_CLOSE = 31;
    public static final int CMD_RESULTS = 32;
    public static final int CMD_READY = 33;
    public static final int CMD_LEAVE = 34;

    /** Marks "input blocked while tiles move" (non-null, so it differs from "no item"). */
    public static final MenuItem NO_MENU = new MenuItem("", -1);
    /** Closes the results sheet of a match. */
    public static final MenuItem RESULTS_MENU = new MenuItem(Strings.close, CMD_RESULTS);
    /** Plays the selected cards. */
    public static final MenuItem applyItem = new MenuItem(Strings.select, CMD_APPLY);
    /** Closes the view of a finished round. */
    public static final MenuItem closeItem = new MenuItem(Strings.close, CMD_CLOSE);
    public static final MenuItem readyItem = new MenuItem("Ready", CMD_READY);
    public static final MenuItem leaveItem = new MenuItem(Strings.back, CMD_LEAVE);
    public static final int CMD_TALK = 35;
    public static final MenuItem talkItem = new MenuItem("Talk", CMD_TALK);

    /** The table scene in use (the one the seats are handed to). */
    public static GameScene instance;
    /** Which game the lobby runs (set by the launchers; 5 for FriendPacketHandler's sub-command 22). */
    public static int state;
    public static boolean waiting;
    /** A round or match is running. */
    public static boolean active;
    public static boolean paused;
    /** The finished round stays on the table until it is closed. */
    public static boolean pendingCheck;
    public static boolean closeRequested;
    public static boolean mapOpen;
    public static boolean zoomedOut;

    /** The seats: a Fighter each, owner -1 for an empty seat (id -1, or the id of who left it in a round). */
    public static Vector players = new Vector();
    public static int playerCount;
    /** For each seat: where it sits on the screen (0 top, 1 left, 2 bottom = local player, 3 right). */
    public static int[] slotKinds = {2, 3, 0, 1};
    /** Screen place of each seat kind. */
    public static Seat[] slotRects = {new Seat(), new Seat(), new Seat(), new Seat()};
    /**
     * Indexed by seat, like players; sized again by setRoom.
     */
    public static boolean[] readyFlags = new boolean[4];
    public static int hostId = -1;
    public static int tableValue;
    public static int fontHeight = 14;
    /** The local player's place on the world map while it sits at a table. */
    private static int mapX;
    private static int mapY;

    /** Turn clock. */
    public static long deadline;
    public static long now;
    public static int turnSeconds;
    public static int timeoutSeconds;

    /** Forwards to the table scene in use. */
    public static final TableLink roster = new TableLink();

    /** The table messages: texts over seats or centred. */
    private static final Vector messages = new Vector();
    private static boolean messagesPainted;

    public int cursor;
    public int turnOwner = -1;
    public int currentPlayer = -1;
    public int cellWidth = 12;

    /** The screen place of a seat kind. */
    public static final class Seat {
        public int x;
        public int y;
        public int width;
    }

    /** The phone's text editor for a table message (NetworkSender.sendText, frame 9). */
    static final class TalkBox implements javax.microedition.lcdui.CommandListener {
        private final javax.microedition.lcdui.TextBox box = new javax.microedition.lcdui.TextBox("Talk", "", 60, 0);
        private final javax.microedition.lcdui.Command ok = new javax.microedition.lcdui.Command("OK", javax.microedition.lcdui.Command.OK, 1);

        TalkBox() {
            box.addCommand(ok);
            box.addCommand(new javax.microedition.lcdui.Command(Strings.back, javax.microedition.lcdui.Command.BACK, 2));
            box.setCommandListener(this);
            javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).setCurrent(box);
        }

        public void commandAction(javax.microedition.lcdui.Command c, javax.microedition.lcdui.Displayable d) {
            if (c == ok && box.getString().length() > 0) {
                NetworkSender.getInstance().sendText(box.getString());
            }
            javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).setCurrent(Display2.canvas);
        }
    }

    /** Stands for the table scene in use (roster.removeMember, roster.handleAction). */
    public static final class TableLink {
        public void removeMember(int id) {
            removePlayer(id);
        }

        public void handleAction(int command, int argument) {
            if (instance != null) {
                instance.onCommand(command, argument);
            }
        }
    }

    // ---- seats ---------------------------------------------------------------------------

    /** The seats of a table (FriendPacketHandler 8). */
    public void setRoom(byte roomType, byte roomIndex, int leaderId, int value, Vector members) {
        // Saved only on first entering a table, so a second setRoom does not store a seat place as
        // the map place.
        if (!(Display2.currentScreen instanceof GameScene)) {
            // the local player's Fighter takes screen places at the table: keep its map place
            mapX = GameMidlet.localPlayer.x;
            mapY = GameMidlet.localPlayer.y;
        }
        PlayerState.roomId = roomType;
        PlayerState.tableId = roomIndex;
        tableValue = value;
        instance = this;
        // The vector is kept itself; later changes to it change the seats.
        players = members;
        // At least 4 flags; a new array, so every seat starts not ready.
        readyFlags = new boolean[Math.max(4, members.size())];
        for (int i = 0; i < members.size(); i++) {
            Fighter f = (Fighter) members.elementAt(i);
            // Every member given counts as a taken seat.
            f.owner = f.id;
        }
        // After players is set, so the leader mark lands on the new seats.
        setHost(leaderId);
        active = false;
        pendingCheck = false;
        closeRequested = false;
        messages.removeAllElements();
        updateSlots();
    }

    /** A seat changed (FriendPacketHandler 12): the counts and places follow. */
    public void updateSlots() {
        playerCount = players.size();
        int local = slotOf(GameMidlet.localPlayer.id);
        // With no seats n is 1, so the modulo below never divides by zero.
        int n = playerCount < 1 ? 1 : playerCount;
        slotKinds = new int[Math.max(4, playerCount)];
        for (int i = 0; i < slotKinds.length; i++) {
            // Seat index relative to the local player; seats past the players keep their own
            // index. With 4 seats and local at 2: seat 2 gets kind 2 (bottom), 3 right, 0 top, 1
            // left.
            int rel = i < n ? (i - (local < 0 ? 0 : local) + n) % n : i;
            if (n == 2) {
                // Two players sit face to face: local at the bottom, the other at the top.
                slotKinds[i] = rel == 0 ? 2 : 0;
            } else {
                slotKinds[i] = (2 + rel) % 4;
            }
            Fighter f = i < playerCount ? (Fighter) players.elementAt(i) : null;
            // A named seat counts as taken again; seats emptied by removePlayer have an empty name
            // and keep owner -1.
            if (f != null && f.name.length() > 0) {
                f.owner = f.id;
            }
        }
    }

    /** Puts every seated player at its seat's place. */
    public void refreshSlots() {
        updateLayout();
        refreshLayout();
    }

    public void refreshLayout() {
        layoutSeats();
        // The length check covers a seat list that grew since updateSlots sized slotKinds.
        for (int i = 0; i < playerCount && i < slotKinds.length; i++) {
            Fighter f = (Fighter) players.elementAt(i);
            Seat seat = slotRects[slotKinds[i]];
            f.x = seat.x;
            f.y = seat.y;
        }
    }

    public void updateLayout() {
        layoutSeats();
    }

    /** The screen places of the seat kinds. */
    private static void layoutSeats() {
        int w = Display2.screenWidth;
        int h = Display2.screenHeight;
        int s = ItemScreen.scale;
        slotRects[0].x = w / 2;
        slotRects[0].y = 60 * s;
        slotRects[1].x = 25 * s;
        slotRects[1].y = h / 2;
        slotRects[2].x = w / 2;
        slotRects[2].y = h - Display2.inset - 20 * s;
        slotRects[3].x = w - 25 * s;
        slotRects[3].y = h / 2;
        // ItemRowScreen draws a seat's chips with its width as the text flags: 0 left, 1 right, 2 centred
        slotRects[0].width = slotRects[2].width = 2;
        slotRects[1].width = 0;
        slotRects[3].width = 1;
    }

    public static int slotOf(int id) {
        for (int i = 0; i < players.size(); i++) {
            if (((Fighter) players.elementAt(i)).id == id) {
                return i;
            }
        }
        return -1;
    }

    public static Fighter findFighter(int id) {
        return findPlayer(id);
    }

    public static Fighter findPlayer(int id) {
        int slot = slotOf(id);
        return slot < 0 ? null : (Fighter) players.elementAt(slot);
    }

    public static boolean isCurrentRoom(byte roomType, byte roomIndex) {
        return PlayerState.roomId == roomType && PlayerState.tableId == roomIndex;
    }

    public static void setReady(int id, boolean ready) {
        int slot = slotOf(id);
        // readyFlags can be shorter than players when seats came after setRoom.
        if (slot >= 0 && slot < readyFlags.length) {
            readyFlags[slot] = ready;
        }
    }

    public static boolean isReady(int id) {
        int slot = slotOf(id);
        return slot >= 0 && slot < readyFlags.length && readyFlags[slot];
    }

    public static void setHost(int id) {
        hostId = id;
        for (int i = 0; i < players.size(); i++) {
            Fighter f = (Fighter) players.elementAt(i);
            // An id of -1 means no host, so an empty seat with id -1 is never marked leader.
            f.leader = f.id == id && id != -1;
        }
    }

    /** A player leaves the seat (FriendPacketHandler 19, 14, 11): the seat becomes empty. */
    public static void removePlayer(int id) {
        int slot = slotOf(id);
        if (slot < 0) {
            return;
        }
        // The local player leaving closes the table; no close is sent.
        if (id == GameMidlet.localPlayer.id) {
            leaveTable(false);
            return;
        }
        Fighter leaver = (Fighter) players.elementAt(slot);
        // The seat is replaced, not removed, so the other players keep their seat indexes and
        // ready flags.
        Fighter empty = new Fighter();
        empty.x = leaver.x; // a running match draws each seat where it was
        empty.y = leaver.y;
        empty.id = active ? id : -1; // a round may still pass its turn (ItemRowScreen.startTurn: "Skipped")
        empty.owner = -1;
        empty.setName("");
        players.setElementAt(empty, slot);
        if (slot < readyFlags.length) {
            readyFlags[slot] = false;
        }
        if (instance != null && !active) { // a match keeps its places (MatchBoard.layoutPlayers)
            instance.refreshSlots();
        }
    }

    /** Clears every seat's ready flag after a match. */
    public static void resetPlayers() {
        for (int i = 0; i < readyFlags.length; i++) {
            readyFlags[i] = false;
        }
    }

    /** Leaves the table: tells the server (when asked by the user) and shows the tables again. */
    public static void leaveTable(boolean tellServer) {
        if (tellServer) {
            NetworkSender.getInstance().sendClose();
        }
        active = false;
        pendingCheck = false;
        closeRequested = false;
        deadline = 0;
        messages.removeAllElements();
        if (instance != null) {
            instance.onExit();
        }
        // Back to the map place saved by setRoom.
        GameMidlet.localPlayer.x = mapX;
        GameMidlet.localPlayer.y = mapY;
        ShopScreen.getInstance().show();
    }

    // ---- messages ------------------------------------------------------------------------

    private static void addMessage(String text, int ownerId, int frames, int color) {
        if (text == null || text.length() == 0) {
            return;
        }
        // One message per owner: a new one replaces the owner's older one, while centred (-1)
        // messages stack. Walks backwards so removals skip nothing.
        for (int i = messages.size() - 1; i >= 0; i--) {
            Object[] m = (Object[]) messages.elementAt(i);
            if (ownerId != -1 && ((int[]) m[1])[0] == ownerId) {
                messages.removeElementAt(i);
            }
        }
        // Entry: text, then owner id, frames left and frame colour.
        messages.addElement(new Object[] {text, new int[] {ownerId, frames, color}});
    }

    /** A table message from a seated player (FriendPacketHandler 9, 52). */
    public static void showMessage(int id, String text) {
        addMessage(text, id, 60, 0x404040);
    }

    /** A message of the game: over the seat of ownerId, or centred when ownerId is -1. */
    public static void showMessage(String text, int duration, int ownerId) {
        // Duration is counted in thirds of frames: 20 gives 60 frames.
        addMessage(text, ownerId, duration * 3, 0xC08000);
    }

    /** A notice to the table (FriendPacketHandler 14: a player left a running game). */
    public void showNotice(String text) {
        addMessage(text, -1, 90, 0x404040);
    }

    public static void showFighterText(int id, String text) {
        addMessage(text, id, 45, 0xC04000);
    }

    public static void showScoreChange(int id, int amount) {
        // Only positive amounts get a "+"; zero shows as "0" in red.
        addMessage((amount > 0 ? "+" : "") + amount, id, 45, amount > 0 ? 0x008000 : 0xC00000);
    }

    /** Draws the table messages (over the seats, or centred): dark text on a light box framed in
     *  the message's colour. */
    public static void paintMessages(Graphics g) {
        // Tells onPaint the messages are already drawn this frame.
        messagesPainted = true;
        for (int i = 0; i < messages.size(); i++) {
            Object[] m = (Object[]) messages.elementAt(i);
            String text = (String) m[0];
            int[] info = (int[]) m[1];
            int x = Display2.screenWidth / 2;
            int y = Display2.screenHeight / 2 - 30 * ItemScreen.scale;
            // An owner no longer seated gets a centred message.
            int slot = info[0] == -1 ? -1 : slotOf(info[0]);
            if (slot >= 0) {
                Fighter f = (Fighter) players.elementAt(slot);
                x = f.x;
                y = f.y - 70 * ItemScreen.scale;
                // Too near the top puts it under the seat: at scale 1 and f.y 60, y would be -10,
                // so it becomes 80.
                if (y < 10) {
                    y = f.y + 20 * ItemScreen.scale;
                }
            }
            int w = Display2.labelFont.measureText(text) + 8;
            int h = Display2.labelFont.getLineHeight() + 4;
            // Kept inside the screen's width.
            if (x - w / 2 < 0) {
                x = w / 2;
            }
            if (x + w / 2 > Display2.screenWidth) {
                x = Display2.screenWidth - w / 2;
            }
            g.setColor(0xFFFFF0);
            g.fillRect(x - w / 2, y - 2, w, h);
            g.setColor(info[2]);
            g.drawRect(x - w / 2, y - 2, w - 1, h - 1);
            Display2.labelFont.drawText(g, text, x, y, 2);
        }
    }

    public static void paintFighterLabel(Graphics g, int x, int y, Fighter fighter) {
        String name = fighter.getName();
        if (fighter.leader) {
            name = "*" + name;
        }
        int w = Display2.labelFont.measureText(name) + 6;
        g.setColor(0xFFFFF0);
        g.fillRect(x - w / 2, y - 1, w, Display2.labelFont.getLineHeight() + 2);
        Display2.labelFont.drawText(g, name, x, y, 2);
        // "Ready" is shown only between rounds.
        if (!active && isReady(fighter.id)) {
            Display2.labelFont.drawText(g, "Ready", x, y + Display2.labelFont.getLineHeight(), 2);
        }
    }

    // ---- frame ---------------------------------------------------------------------------

    public void show() {
        // Set before super.show, so the scene is in use as soon as it is current.
        instance = this;
        super.show();
        GameScreen.fadeBuffer = null; // no last table's background left under this one
        // After super.show, because the fade image is drawn for Display2.currentScreen, which must
        // already be this scene.
        GameScreen.createFadeImage();
        onEnter();
    }

    public void onEnter() {
        super.onEnter();
        updateLayout();
        refreshLayout();
    }

    public void onExit() {
        onLeave();
    }

    public void onLeave() {
    }

    public void onUpdate() {
    }

    public void update() {
        super.update();
        now = System.currentTimeMillis();
        // Each update takes one frame off every message; at 0 it goes. Backwards so removals skip
        // nothing.
        for (int i = messages.size() - 1; i >= 0; i--) {
            int[] info = (int[]) ((Object[]) messages.elementAt(i))[1];
            if (--info[1] <= 0) {
                messages.removeElementAt(i);
            }
        }
        tick();
    }

    /** ItemRowScreen's per-frame work (its update() takes the input). */
    public void tick() {
    }

    /** The lobby's soft keys, while no round runs. */
    public void dismiss() {
        leftItem = leaveItem;
        // The Ready key goes once the local player is ready.
        middleItem = isReady(GameMidlet.localPlayer.id) ? null : readyItem;
        rightItem = talkItem;
    }

    /** A frame of MatchBoard while no match runs. */
    public void idleFrame() {
        // The results key stays while the results sheet is up.
        if (middleItem != RESULTS_MENU) {
            dismiss();
        }
    }

    /** A new match or round: the ready flags and the old messages go. */
    public void clearTurn() {
        resetPlayers();
        closeRequested = false;
        pendingCheck = false;
        messages.removeAllElements();
    }

    public void resetView() {
        clearTurn();
        refreshLayout();
    }

    public void reset() {
        cursor = -1;
        turnOwner = -1;
        currentPlayer = -1;
        deadline = 0;
    }

    /** Played cards are checked by the game (ItemRowScreen). */
    public void confirmSelection() {
    }

    /** The soft keys' commands: ItemRowScreen takes them as handleCommand, MatchBoard as onMessage. */
    public void onCommand(int command, int argument) {
        // Subclasses take over at different levels of this chain; the default case goes to the
        // superclass's onCommand, not back here.
        handleCommand(command, argument);
    }

    public void handleCommand(int command, int argument) {
        onMessage(command, argument);
    }

    public void onMessage(int command, int argument) {
        switch (command) {
            case CMD_APPLY:
                confirmSelection();
                break;
            case CMD_CLOSE:
                closeRequested = false;
                pendingCheck = false;
                break;
            case CMD_RESULTS:
                closeResults();
                break;
            case CMD_READY:
                Display2.showMessage(Strings.pleaseWait);
                // Sends the opposite of the current flag; readyFlags is not changed here.
                NetworkSender.getInstance().sendFlag(!isReady(GameMidlet.localPlayer.id));
                break;
            case CMD_LEAVE:
                leaveTable(true);
                break;
            case CMD_TALK:
                new TalkBox();
                break;
            case CMD_NAV_CLOSE:
                leftItem = null;
                rightItem = null;
                break;
            case CMD_NAV_PICKED:
                middleItem = applyItem;
                break;
            default:
                super.onCommand(command, argument);
        }
    }

    /** Keys 1-4 while no game runs: the host removes the player of that seat (frame 11). */
    public void onKeyUp(int key) {
        // Keys '1' to '4' pick seats 0 to 3, e.g. '3' is seat 2; only the host, and only while no
        // round runs.
        if (!active && hostId == GameMidlet.localPlayer.id && key > '0' && key - '1' < playerCount) {
            NetworkSender.getInstance().sendId(((Fighter) players.elementAt(key - '1')).id);
        }
    }

    /** The results sheet's item (MenuItem handler with command -1). */
    public void onKeyDown(int key) {
        if (key == -1) {
            closeResults();
        } else {
            super.onKeyDown(key);
        }
    }

    private void closeResults() {
        // Only the results sheet is closed, never another dialog on top.
        if (Display2.topOverlay() == ChatMenu.getInstance()) {
            Display2.closeDialog();
        }
        ChatMenu.getInstance().lines = new Vector(); // MatchBoard.onLeave shows the sheet while it has lines
        refreshLayout();
        active = false;
        leftItem = null;
        middleItem = null;
        rightItem = null;
        dismiss();
    }

    /** MatchBoard: opens the results sheet (ChatMenu) over the board. */
    public void send(int what, int argument) {
        if (what == 3) {
            ChatMenu.getInstance().onShow();
        }
    }

    // ---- painting ------------------------------------------------------------------------

    private void paintBackground(Graphics g) {
        if (GameScreen.fadeBuffer != null) {
            g.drawImage(GameScreen.fadeBuffer, 0, 0, 0);
        } else {
            g.setColor(0x0B3D1A);
            // The fill covers the bottom strip too.
            g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight + Display2.bottomHeight);
        }
    }

    /** The table under ItemRowScreen's cards. */
    public void paintContent(Graphics g) {
        paintBackground(g);
    }

    /** The table under MatchBoard's board. */
    public void paintBoard(Graphics g) {
        paintBackground(g);
    }

    /** The seats of a two-player table while no match runs. */
    public void drawSideBars(Graphics g) {
        for (int i = 0; i < playerCount; i++) {
            Fighter f = (Fighter) players.elementAt(i);
            if (f.owner == -1) {
                continue;
            }
            f.drawBody(g, f.x, f.y, false);
            if (!active) { // in a match MatchBoard names the players under their bars
                paintFighterLabel(g, f.x, f.y - 50 * ItemScreen.scale, f);
            }
        }
    }

    public void paint(Graphics g) {
        onPaint(g);
    }

    /** The table messages (unless ItemRowScreen drew them already), then the soft keys and overlays
     *  (MatchBoard draws its board first and then calls this). */
    public void onPaint(Graphics g) {
        if (!messagesPainted) {
            paintMessages(g);
        }
        // Cleared every frame, so a frame where nothing drew the messages draws them here.
        messagesPainted = false;
        super.paint(g);
    }
}
