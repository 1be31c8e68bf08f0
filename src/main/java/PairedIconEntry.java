/*
 * A menu entry that draws two animations at one point: animation 0 as a base and, over it, the
 * animation whose id is animationIds[index].
 */
import javax.microedition.lcdui.Graphics;

final class PairedIconEntry extends MenuItem {
   private final byte[] animationIds;
   private final int index;

   PairedIconEntry(String label, int command, byte[] animationIds, int index) {
      super(label, 19, command);
      this.animationIds = animationIds;
      this.index = index;
   }

   public final void draw(Graphics g, int x, int y) {
      Animation base;
      (base = (Animation)AnimationRegistry.getAnimation((short)0)).draw(g, x + 2 + base.offsetX[0] * ItemScreen.scale, y + 21 + 20 * (ItemScreen.scale - 1) + base.offsetY[0] * ItemScreen.scale, 0);
      Animation overlay;
      (overlay = (Animation)AnimationRegistry.getAnimation((short)this.animationIds[this.index])).draw(g, x + 2 + overlay.offsetX[0] * ItemScreen.scale, y + 21 + 20 * (ItemScreen.scale - 1) + overlay.offsetY[0] * ItemScreen.scale, 0);
   }
}
