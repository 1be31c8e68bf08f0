import javax.microedition.lcdui.Graphics;

/**
 * A creature or unit of the map that roams around its home point (Bat, CastlePlacement).
 * It walks to target with velX / velY (moveBy), rests, and picks a new target near home.
 * actionState: -1 frozen, 0 resting, 1 walking. frame: the sprite frame its update chose.
 */
public abstract class MapEntity extends Wanderer {
  /** The team the local player's units belong to. */
  public static int localTeam = 0;

  public int id;
  public int spriteId;
  public int groupIndex;
  public int status;
  public int level;
  public int facing;
  public int actionState;
  public int animIndex;
  public byte offsetY;
  public int velX;
  public int velY;
  public int homeX;
  public int homeY;
  public int team = -1;
  public int moveState;
  /** A bat's names for its kind (7), its goal and its home (Bat); the other entities use target and homeX / homeY. */
  public int category;
  public Bubble destination;
  public int baseX;
  public int baseY;

  public MapEntity(int id, byte type) {
    this.id = id;
    this.spriteId = type;
    this.speed = 2;
    // The first rest is 20 ticks plus a random part.
    this.waitTicks = 20 + MathUtil.random(40);
  }

  /** A free spot of the map away from the margins. */
  public void placeRandomly() {
    int width = GameMap.mapWidth - MapLayout.leftMargin - MapLayout.rightMargin;
    for(int tries = 0; tries < 20; ++tries) {
      // Width is kept at least 1 for random. Points sit at tile centres, keeping off the margins
      // and the top and bottom rows.
      int x = (MapLayout.leftMargin + MathUtil.random(width > 1 ? width : 1)) * GameMap.TILE + GameMap.TILE / 2;
      int y = (1 + MathUtil.random(GameMap.mapHeight > 3 ? GameMap.mapHeight - 2 : 1)) * GameMap.TILE + GameMap.TILE / 2;
      this.target = new Bubble(x, y);
      this.posX = x;
      this.posY = y;
      // After 20 failed tries the last spot is kept, valid or not.
      if(GameMap.isValidPosition(x, y)) {
        return;
      }
    }
  }

  /** Sets the velocity for a step of (dx, dy) (signs); true when the entity cannot move. */
  public boolean moveBy(int dx, int dy) {
    // Tests the spot one whole step ahead. When blocked, velocity is zeroed, so the caller's
    // position update moves nothing.
    if(GameMap.isBlocked(this.posX + dx * this.speed, this.posY + dy * this.speed)) {
      this.velX = 0;
      this.velY = 0;
      return true;
    }
    this.velX = dx * this.speed;
    this.velY = dy * this.speed;
    return false;
  }

  /** A bat keeps its goal in destination and its home in baseX / baseY (Bat's names). */
  private boolean isBat() {
    return this.category == 7;
  }

  private Bubble goal() {
    Bubble goal = isBat() ? this.destination : this.target;
    if(goal == null) {
      goal = new Bubble(this.posX, this.posY);
      setGoal(goal);
    }
    return goal;
  }

  private void setGoal(Bubble goal) {
    if(isBat()) {
      this.destination = goal;
    } else {
      this.target = goal;
    }
  }

  public void update() {
    // The two-frame animation flips every 4 ticks, even while frozen.
    if(Display2.tick % 4 == 0) {
      this.animIndex = (this.animIndex + 1) % 2;
    }
    if(this.actionState == -1) {
      return;
    }
    Bubble goal = goal();
    int dx = goal.x - this.posX;
    int dy = goal.y - this.posY;
    if(this.actionState == 1) {
      // Snaps onto the goal once it is within one step, so the entity never overshoots and jitters
      // around it. It then rests 30 ticks or more.
      if(MathUtil.abs(dx) <= this.speed && MathUtil.abs(dy) <= this.speed) {
        this.posX = goal.x;
        this.posY = goal.y;
        this.actionState = 0;
        this.velX = 0;
        this.velY = 0;
        this.waitTicks = 30 + MathUtil.random(60);
        return;
      }
      this.velX = 0;
      this.velY = 0;
      // Each axis moves only when more than one step away, so moves go diagonal until one axis is
      // close. When blocked it rests 10 ticks and then picks a new goal.
      if(this.moveBy(dx > this.speed ? 1 : (dx < -this.speed ? -1 : 0), dy > this.speed ? 1 : (dy < -this.speed ? -1 : 0))) {
        this.actionState = 0;
        this.waitTicks = 10;
        return;
      }
      this.posX += this.velX;
      this.posY += this.velY;
      if(this.velX != 0) {
        // Facing changes only on horizontal moves: 1 is left, 0 is right.
        this.facing = this.velX < 0 ? 1 : 0;
      }
    } else if(--this.waitTicks <= 0) {
      int hx = isBat() ? this.baseX : this.homeX;
      int hy = isBat() ? this.baseY : this.homeY;
      // The new goal lies in a box 96 wide and 72 high, starting 48 left of and 36 above home.
      setGoal(new Bubble(hx - 48 + MathUtil.random(96), hy - 36 + MathUtil.random(72)));
      this.actionState = 1;
    }
  }

  /** A plain marker when the entity has no picture of its own: a small round body with eyes. */
  public void paint(Graphics g) {
    int s = ItemScreen.scale;
    // Positions are in map units; drawing multiplies them by the scale.
    int x = this.posX * s;
    int y = (this.posY + this.offsetY) * s;
    if(isBat()) {
      // a bat: dark body, wings up and down
      int flap = this.animIndex == 0 ? -5 : 3;
      g.setColor(0x302838);
      g.fillTriangle(x - 2 * s, y - 6 * s, x - 11 * s, y + (flap - 6) * s, x - 3 * s, y - 3 * s);
      g.fillTriangle(x + 2 * s, y - 6 * s, x + 11 * s, y + (flap - 6) * s, x + 3 * s, y - 3 * s);
      g.fillArc(x - 3 * s, y - 8 * s, 6 * s, 7 * s, 0, 360);
      return;
    }
    g.setColor(this.team == localTeam ? 0x2050A0 : 0x803020);
    g.fillArc(x - 6 * s, y - 12 * s, 12 * s, 12 * s, 0, 360);
    g.setColor(0xFFFFFF);
    g.fillRect(x + (this.facing == 1 ? -4 : 1) * s, y - 9 * s, 2 * s, 2 * s);
  }
}
