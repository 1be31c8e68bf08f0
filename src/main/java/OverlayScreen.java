/** The screen that is drawn over a background (floating texts then paint the background first). */
public final class OverlayScreen {
  public static GameScreen instance;

  /**
   * Private: the class only holds the static instance.
   */
  private OverlayScreen() {
  }
}
