import javax.microedition.lcdui.Graphics;

/**
 * A thing that wanders on the map on its own (a pet, a bat, a unit): it waits, picks a target
 * and walks there in a straight line (aimAtTarget, then move() each frame until endMove()).
 * posX, posY: map pixels. state 0 idle, 1 moving, 2 resting.
 */
public abstract class Wanderer extends MapObject {
  /** What the thing is (4: a pet). */
  public byte actorType;
  public int posX;
  public int posY;
  public int startX;
  public int startY;
  public Bubble target = new Bubble();
  public byte state;
  public int frame;
  public byte direction;
  public int waitTicks;
  /**
   * Pixels moved per step.
   */
  public int speed = 2;
  public int step;
  public int range;
  public int angle;

  /** Starts a straight walk from the current position to the target. */
  public void aimAtTarget() {
    this.startX = this.posX;
    this.startY = this.posY;
    // y is negated because map y grows downward, while the angle counts y upward.
    this.angle = MathUtil.angle(this.target.x - this.posX, -(this.target.y - this.posY));
    this.range = MathUtil.distance(this.posX, this.posY, this.target.x, this.target.y);
    this.step = 0;
  }

  /** One step of the walk; the walk ends once the target's distance is covered. */
  public void move() {
    ++this.step;
    // The position is worked out from the start point and not added up step by step, so rounding
    // never drifts. cos and sin are scaled by 1024 (>> 10). With speed 2, step 3 and cos 1024, x
    // moves 6 pixels.
    this.posX = this.startX + (this.speed * this.step * MathUtil.cos(MathUtil.normalizeAngle(this.angle)) >> 10);
    this.posY = this.startY - (this.speed * this.step * MathUtil.sin(MathUtil.normalizeAngle(this.angle)) >> 10);
    // The walk can pass the target by up to one step; endMove keeps the position it passed to.
    if(MathUtil.distance(this.startX, this.startY, this.posX, this.posY) >= this.range) {
      this.endMove();
    }
  }

  /** Stops the walk where the thing is. */
  public void endMove() {
    // Back to idle (0), not resting.
    this.state = 0;
    this.startX = this.posX;
    this.startY = this.posY;
    this.step = 0;
  }

  public void update() {
    if(this.state == 1) {
      move();
    }
  }

  public void paint(Graphics g) {
  }
}
