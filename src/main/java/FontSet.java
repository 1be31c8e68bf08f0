import javax.microedition.lcdui.Graphics;

/**
 * SelectionMenu's drawing under the name the fishing line uses (Rope): drawBox fills a rectangle in a
 * colour, as SelectionMenu.fillRect does.
 */
final class FontSet {
  private FontSet() {
  }

  static void drawBox(int x, int y, int w, int h, int color, Graphics g) {
    SelectionMenu.fillRect(x, y, w, h, color, g);
  }
}
