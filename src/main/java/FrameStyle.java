import javax.microedition.lcdui.Graphics;

/**
 * SelectionMenu's drawing under the name the pet's health bar uses (MonsterSprite): fillRect fills a
 * rectangle in a colour, as SelectionMenu.fillRect does.
 */
final class FrameStyle {
  private FrameStyle() {
  }

  static void fillRect(int x, int y, int w, int h, int color, Graphics g) {
    SelectionMenu.fillRect(x, y, w, h, color, g);
  }
}
