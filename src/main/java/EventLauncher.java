/**
 * Starts the lobby of FriendPacketHandler 61 sub-command 21: its tables seat players on ArenaScreen
 * (the lobby frames are FriendPacketHandler's own; this game sends no frames of its own).
 */
final class EventLauncher implements Connection {
    public static final EventLauncher instance = new EventLauncher();

    public static void start() {
        GameScene.state = 3;
        // The table scene and listener must both be set for the lobby's tables to seat players on
        // ArenaScreen.
        FriendPacketHandler.tableScene = ArenaScreen.getInstance();
        FriendPacketHandler.instance.listener = instance;
    }

    /**
     * Lobby frames are handled by FriendPacketHandler, so nothing arrives here.
     */
    public void handlePacket(DataBuffer message) {
    }

    public void send(DataBuffer message) {
        Session.getInstance().send(message);
    }
}
