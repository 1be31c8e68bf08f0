/** True while a popup of the world screen is shown (the menu then does not open its shortcut). */
public final class Popup {
  public static boolean visible = false;

  private Popup() {
  }
}
