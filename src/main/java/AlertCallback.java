/** Closes the "you were removed from the table" alert (FriendPacketHandler 11): back to the tables. */
final class AlertCallback implements Action {
    public void execute() {
        GameScene.leaveTable(false);
    }
}
