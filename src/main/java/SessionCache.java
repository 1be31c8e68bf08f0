/**
 * What the client keeps for one login. reset() (leaving the game, LeaveAction) drops it and logs
 * out: the cached friend list, the menu entries the login sent and server data are forgotten, the
 * session closes and the server list shows again.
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
    WorldScreen.menuEntries.removeAllElements();
    WorldScreen.extraEntries.removeAllElements();
    // The cached lists are emptied before ResetAllCommand runs.
    new ResetAllCommand().execute();
  }
}
