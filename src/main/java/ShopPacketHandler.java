/**
 * FriendPacketHandler's listener for the lobby of sub-command 22 (GameScene.state 5): its tables seat
 * players on ArenaScreen (InventoryScreen.open); the lobby frames are FriendPacketHandler's own and
 * this game sends no frames of its own.
 */
final class ShopPacketHandler implements Connection {
    public static ShopPacketHandler instance;

    public void handlePacket(DataBuffer message) {
    }

    public void send(DataBuffer message) {
        Session.getInstance().send(message);
    }
}
