import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation of the registry (AnimationRegistry.getAnimation): its strip (see SpriteAnimation) and, for a
 * character or pet, the frames it is built from: frameIds[i] is the frame shown at step i (a sprite frame of
 * AnimationRegistry.frames, or with imageId >= 2000 an image of AnimationRegistry.getRegion), drawn at
 * offsetX[i], offsetY[i]. imageId is -1 when there is no such art; speedLevel is the pet's speed.
 */
public final class Animation extends SpriteAnimation {
  public short imageId = -1;

  public int speedLevel = 1;

  public short[] frameIds = new short[4];

  public short[] offsetX = new short[4];

  public short[] offsetY = new short[4];

  /** Step shown by paint(), advanced by update(). */
  private int step;

  public Animation(int id, Image image) {
    super(id, image);
  }

  /** Next step (wraps around). */
  public final void update() {
    this.step = this.frames.length == 0 ? 0 : (this.step + 1) % this.frames.length;
  }

  /** Draws the current step at the origin of g. */
  public final void paint(Graphics g) {
    this.draw(g, 0, 0, this.step);
  }
}
