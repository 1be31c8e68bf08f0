/**
 * A mutable holder for a rectangle plus one spare extra value. The constructor takes the height
 * first, then x, y and width.
 */
public final class Bounds {
   public int h;
   public int x;
   public int y;
   public int w;
   public int extra;

   public Bounds(int h, int x, int y, int w) {
      this.h = h;
      this.x = x;
      this.y = y;
      this.w = w;
   }
}
