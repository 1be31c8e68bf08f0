import javax.microedition.lcdui.Graphics;

/** The touch soft-key bar of touch layouts: drawn with the painter's soft-key row. */
public final class TouchKeys {
  public static boolean enabled = false;

  private TouchKeys() {
  }

  public static void paint(Graphics g, MenuItem left, MenuItem middle, MenuItem right) {
    Display2.prepareGraphics(g);
    Display2.painter.drawMenuRow(g, left, middle, right);
  }
}
