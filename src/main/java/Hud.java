/** The heads-up status line drawn by Display2.drawHud (hidden in full-screen mode). */
public final class Hud {
  public static boolean visible = true;

  private Hud() {
  }
}
