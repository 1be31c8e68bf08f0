/*
 * A menu entry that draws its Product at the entry's point. It can be built with either an Action
 * or a command number.
 */
import javax.microedition.lcdui.Graphics;

final class WidgetEntry extends MenuItem {
   private Product product;

   public WidgetEntry(String label, Action action, Product product) {
      super(label, action);
      this.product = product;
   }

   public WidgetEntry(String label, int command, Product product) {
      super(label, 6, command);
      this.product = product;
   }

   public final void draw(Graphics g, int x, int y) {
      this.product.paint(g, x, y);
   }
}
