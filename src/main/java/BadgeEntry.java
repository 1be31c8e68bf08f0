/*
 * A menu entry whose icon is the animation icon picked by the linked label's current scrollOffset.
 * The icon is drawn with anchor 3, which is HCENTER | VCENTER, so it is centred on the given
 * point.
 */
import javax.microedition.lcdui.Graphics;

final class BadgeEntry extends MenuItem {
   private final ScrollingLabel label;

   BadgeEntry(String text, int command, ScrollingLabel label) {
      super(text, 17, command);
      this.label = label;
   }

   public final void draw(Graphics g, int x, int y) {
      AnimationRegistry.drawIcon(g, this.label.scrollOffset, x, y, 3);
   }
}
