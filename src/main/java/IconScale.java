/** The scale factor as Rope and MiniGameScreen name it: a copy of ItemScreen.scale, set with it (Display2.refreshLayout). */
public final class IconScale {
  public static int factor = 1;

  private IconScale() {
  }
}
