/*
 * A menu item built with code 7 and an x value. It draws the Lookup image whose index is the
 * linked Slot's current value.
 */
import javax.microedition.lcdui.Graphics;

final class IconButton extends MenuItem {
  private final Slot source;
  
  IconButton(String name, int x, Slot slot) {
    super(name, 7, x);
    source = slot;
  }
  
  public final void draw(Graphics graphics, int x, int y) {
    Lookup.getImage((int)source.value).draw(graphics, 7, x, y, 3);
  }
}
