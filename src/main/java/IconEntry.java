/*
 * A menu entry that runs an Action and draws one fixed icon from the shared menu font at the
 * entry's point.
 */
import javax.microedition.lcdui.Graphics;

final class IconEntry extends MenuItem {
   private final int iconId;

   IconEntry(String label, Action action, int iconId) {
      super(label, action);
      this.iconId = iconId;
   }

   public final void draw(Graphics g, int x, int y) {
      ScrollableMenu.font.drawIcon(this.iconId, x, y, 0, 3, g);
   }
}
