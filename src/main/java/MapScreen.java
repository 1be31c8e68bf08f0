/**
 * The world screen under the name the screen base, the menus and the card table use (MapScreen.instance,
 * getInstance().viewMode / upImage, menuTitle). MapScreen, GameActions, BattleScreen and WorldScreen are
 * one chain of classes with one instance, WorldScreen, each name holding the members its callers reach
 * through it.
 */
public abstract class MapScreen extends GameScreen {
  /** The world screen (a WorldScreen). */
  public static MapScreen instance;

  public static String menuTitle = "";

  /**
   * LeaveAction copies defaultViewMode back here when the player leaves.
   */
  public int viewMode;

  public int defaultViewMode;

  /** The marker drawn above name tags, the selected player and the card table's labels. */
  public SpriteSheet upImage;

  /**
   * Goes through WorldScreen.getInstance rather than the instance field above.
   */
  public static MapScreen getInstance() {
    return WorldScreen.getInstance();
  }
}
