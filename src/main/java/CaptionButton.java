/*
 * A menu item built with code 11 that draws Lookup image 65 at its position.
 */
import javax.microedition.lcdui.Graphics;

final class CaptionButton extends MenuItem
{
  CaptionButton(String name) {
    super(name, 11);
  }
  
  public final void draw(Graphics graphics, int x, int y) {
    Lookup.drawImage(graphics, 65, x, y, 3);
  }
}
