/** The scale factor as Bat names it: a copy of ItemScreen.scale, set with it (Display2.refreshLayout). */
public final class Viewport {
  public static int scale = 1;

  private Viewport() {
  }
}
