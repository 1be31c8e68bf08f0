/*
 * A menu entry whose icon is the animation icon picked by the linked label's current scrollOffset,
 * drawn centred on the entry's point.
 */
import javax.microedition.lcdui.Graphics;

final class PortraitEntry extends MenuItem {
   private final ScrollingLabel label;

   PortraitEntry(String text, int command, ScrollingLabel label) {
      super(text, 18, command);
      this.label = label;
   }

   public final void draw(Graphics g, int x, int y) {
      AnimationRegistry.drawIcon(g, this.label.scrollOffset, x, y, Graphics.HCENTER | Graphics.VCENTER);
   }
}
