import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation drawn from one strip image of square cells stacked top to bottom (cell size = image width).
 * frames[step] lists the cells drawn, one over the other, at that step: an effect (MapEffect) runs through
 * frames.length steps; a map sprite (Lookup.getSprite) keeps one row of cells per action state.
 */
public class SpriteAnimation extends ImageRegion {
  public byte[][] frames;

  /** One step a cell: cells 0 .. n-1 of the strip. */
  public SpriteAnimation(int id, Image image) {
    super(id, image);
    int count = this.width > 0 ? this.height / this.width : 0;
    this.frames = new byte[count][];
    for (int i = 0; i < count; i++) {
      this.frames[i] = new byte[] {(byte) i};
    }
  }

  /** Number of cells of the strip. */
  public final int cellCount() {
    return this.width > 0 ? this.height / this.width : 0;
  }

  /** Draws the cells of one step centred on (x, y). */
  public void draw(Graphics g, int x, int y, int step) {
    this.draw(g, step, x, y, Graphics.HCENTER | Graphics.VCENTER);
  }

  /** Draws the cells of one step (taken modulo the step count) with the given anchor. */
  public final void draw(Graphics g, int step, int x, int y, int anchor) {
    if (this.id == -1 || this.frames.length == 0) {
      return;
    }
    byte[] cells = this.frames[MathUtil.abs(step) % this.frames.length];
    int count = this.cellCount();
    for (int i = 0; i < cells.length; i++) {
      if (cells[i] >= 0 && cells[i] < count) {
        g.drawRegion(this.image, 0, cells[i] * this.width, this.width, this.width, 0, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
      }
    }
  }
}
