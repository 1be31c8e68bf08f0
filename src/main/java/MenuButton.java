/*
 * A menu item that runs its given Action and draws frame 1 of MapConfig's shared button sprite at
 * its position.
 */
import javax.microedition.lcdui.Graphics;

final class MenuButton extends MenuItem
{
  MenuButton(String name, Action action) {
    super(name, action);
  }

  public final void draw(Graphics graphics, int x, int y) {
    MapConfig.buttonSprite.drawFrame(1, x, y, 0, 3, graphics);
  }
}
