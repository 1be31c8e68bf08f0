/**
 * The card table's sender is the lobby's sender: GameClient.getInstance() is NetworkSender's one
 * instance (sendBytes: frame 21, sendReady: frame 49, with the room and table header).
 */
public final class GameClient {
  public static NetworkSender getInstance() {
    return NetworkSender.getInstance();
  }
}
