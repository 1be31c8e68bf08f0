import java.util.Vector;

/**
 * The players that were on the map and left it (the last 20), so that a result the server sends for one of
 * them (fishing result 88) still finds the player. WorldScreen adds a player here when frame 53 removes it.
 */
public final class BrowserList {
  public static Vector items = new Vector();

  private BrowserList() {
  }

  public static void add(Fighter fighter) {
    items.removeElement(fighter);
    items.addElement(fighter);
    if(items.size() > 20) {
      items.removeElementAt(0);
    }
  }
}
