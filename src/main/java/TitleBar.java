/** The title bar at the top of panels: its height is set by Display2's layout. */
public final class TitleBar {
  public static int height = 20;

  private TitleBar() {
  }
}
