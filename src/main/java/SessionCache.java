/**
 * What the client keeps for one login. reset() (leaving the game, ResetAction2) drops it and logs
 * out: the cached friend list and server data are forgotten, the session closes and the server
 * list shows again.
 */
public final class SessionCache {
  private static SessionCache instance;

  public static SessionCache getInstance() {
    if(instance == null) {
      instance = new SessionCache();
    }
    return instance;
  }

  public void reset() {
    FriendListScreen.clearCache();
    new ResetAllCommand().execute();
  }
}
