/**
 * Holds the lobby message handler (FriendPacketHandler.install() puts it here); ConnectionManager,
 * the session's listener, hands every frame to it.
 */
public final class NetworkClient {
  private static NetworkClient instance;

  public Connection handler;

  public static NetworkClient getInstance() {
    if(instance == null) {
      instance = new NetworkClient();
    }
    return instance;
  }
}
