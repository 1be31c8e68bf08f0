/*
 * A menu item built with code 5 and an argument. It draws the Lookup image whose index is the
 * linked Slot's current value, so the picture follows that slot.
 */
import javax.microedition.lcdui.Graphics;

final class ModeButton extends MenuItem {
  private final Slot source;
  ModeButton(String name, int argument, Slot slot) {
    super(name, 5, argument);
    source = slot;
  }
  
  public final void draw(Graphics graphics, int x, int y) {
    Lookup.getImage((int)source.value).draw(graphics, 7, x, y, 3);
  }
}
