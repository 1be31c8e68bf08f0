import java.util.Hashtable;

/**
 * Data the server sent during this login that screens keep (by key); ResetAllCommand drops it on
 * log-out.
 */
public final class DataCache {
  private static DataCache instance;

  public Hashtable content = new Hashtable();

  public static DataCache getInstance() {
    if(instance == null) {
      instance = new DataCache();
    }
    return instance;
  }
}
