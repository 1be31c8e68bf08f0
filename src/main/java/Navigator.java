/**
 * Settings as the navigation code names them: levelIndices and slots are the very array of
 * Settings.getInstance().values (one table, indexed the same way).
 */
public final class Navigator {
  private static Navigator instance;

  /** A navigation change waits to be applied (cleared when a text input closes, ItemPopup). */
  public static boolean pending = false;

  public int[] levelIndices;

  public int[] slots;

  private Navigator() {
    this.levelIndices = Settings.getInstance().values;
    this.slots = this.levelIndices;
  }

  public static Navigator getInstance() {
    if (instance == null) {
      instance = new Navigator();
    }
    return instance;
  }
}
