import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A player: the local one (GameMidlet.localPlayer), the others the server puts on the world map
 * (frame 51, kept by WorldScreen), the seats of a lobby table and the two sides of a match.
 * x, y: position in map pixels on the world map (unscaled, 24 per tile), a screen position at a
 * table or a match. owner: the id of the player who holds a seat (-1 for an empty seat).
 */
public final class Fighter extends Actor {
  // --- identity and lobby data
  public String displayName = "";
  public String status = "";
  public int owner = -1;
  public int groupId;
  public int level;
  public int rank;
  public int zone;
  public int state;
  public int score;
  public int rating;
  public boolean leader;
  public short iconId = -1;
  public short rankIcon = -1;
  public short statusIcon = -1;
  public boolean menuShown;
  public boolean hidden;
  public int[] resources = new int[8];
  public int[] attributes = new int[8];
  public Vector inventory = new Vector();
  public Vector equipment = new Vector();
  public Vector skills = new Vector();

  // --- combat values (frame 51 and the item panels)
  public int dodge;
  public int attack;
  public int defense;
  public int weaponBonus;
  public int weaponPercent;
  public int armorBonus;
  public int armorPercent;
  public int maxHp = 100;
  public int hp = 100;
  public int hpDelta;
  public int maxEnergy = 100;
  public int energy;
  public int energyDelta;
  public int bonusTurns;
  public int bonusTimer;
  public int pendingHit;
  /** Strength shown for the selected army (WorldScreen.selectArmy). */
  public int displayValue;

  // --- card table counter (the chips are the lobby score)
  public int baseValue;
  public boolean busy;

  // --- position and motion
  public int homeX;
  public int homeY;
  public int targetX;
  public int targetY;
  public int velX;
  public int homeVelX;
  public int fallTimer;
  public int speedPercent = 100;
  public int heightOffset = -20;
  public int height = 40;
  public int cardHeight = 40;
  public int drawOffsetY = 20;
  public boolean grounded;
  public boolean alerted;

  // --- pose and animation
  public int action;
  public int actionTimer = -1;
  public int animState;
  public int pose;
  public int animFrame;
  public short animationId = -1;
  public short bodyId;

  // --- what the map shows above the player
  public String message;
  public int messageTimer;

  public Fighter() {
    this.kind = 0;
  }

  public final void setName(String name) {
    this.name = name == null ? "" : name;
  }

  public final String getName() {
    return this.name;
  }

  public final void setScore(int score) {
    this.score = score;
  }

  public final int getScore() {
    return this.score;
  }

  public final void setRating(int rating) {
    this.rating = rating;
  }

  public final void setValue(int value) {
    this.score = value;
  }

  public final int getValue() {
    return this.score;
  }

  /** Sets the counter to the given total (the card table passes value + delta). */
  public final void addValue(int total) {
    this.score = total < 0 ? 0 : total;
  }

  public final void addSkill(Skill skill) {
    this.skills.addElement(skill);
  }

  public final void addEquipment(Object item) {
    this.equipment.addElement(item);
  }

  public final void setState(int state) {
    this.animState = state;
    this.animFrame = 0;
  }

  public final void playAnim(byte pose) {
    this.pose = pose;
    this.animFrame = 0;
  }

  /** Back to standing: no action, the default pose. */
  public final void resetPose() {
    this.action = 0;
    this.pose = 0;
    this.animFrame = 0;
  }

  /** Match state back to the start of a turn. */
  public final void reset() {
    this.hpDelta = 0;
    this.energyDelta = 0;
    this.pendingHit = 0;
    this.actionTimer = -1;
    this.grounded = false;
    this.alerted = false;
    this.animState = 0;
    resetPose();
  }

  /** Prepares a list entry to be drawn (frame counters back to 0). */
  public final void prepare() {
    this.animFrame = 0;
  }

  /** Advances the entry's own animation (list and panel entries call it each frame). */
  public final void refresh() {
    this.animFrame = (this.animFrame + 1) % 12;
  }

  /** Walks to (x, y) on the map; update() moves the player there. */
  public final void moveTo(int x, int y) {
    this.targetX = x;
    this.targetY = y;
    if(x < this.x) {
      this.facing = 1;
    } else if(x > this.x) {
      this.facing = 0;
    }
  }

  /** Shows a message above the player for a few seconds. */
  public final void say(String text) {
    this.message = text;
    this.messageTimer = 60 + (text == null ? 0 : text.length() * 2);
  }

  public final boolean isMoving() {
    return this.x != this.targetX || this.y != this.targetY;
  }

  /** One frame on the world map: walk towards the target, count the message down. */
  public final void update() {
    int step = 4 * this.speedPercent / 100;
    if(step < 1) {
      step = 1;
    }
    int dx = this.targetX - this.x;
    int dy = this.targetY - this.y;
    if(dx != 0 || dy != 0) {
      this.x += dx > step ? step : (dx < -step ? -step : dx);
      this.y += dy > step ? step : (dy < -step ? -step : dy);
      if(dx != 0) {
        this.facing = (byte)(dx < 0 ? 1 : 0);
      }
      this.animFrame = (this.animFrame + 1) % 12;
    } else {
      this.animFrame = 0;
    }
    if(this.messageTimer > 0 && --this.messageTimer == 0) {
      this.message = null;
    }
  }

  /** Draws the player on the map (graphics translated by the camera). */
  public final void paint(Graphics g) {
    if(this.hidden) {
      return;
    }
    int s = ItemScreen.scale;
    draw(g, this.x * s, this.y * s, this.facing == 1);
    g.setColor(this == WorldScreen.selectedPlayer ? 0xFFFF00 : 0xFFFFFF);
    g.drawString(this.name, this.x * s, (this.y - 34) * s, Graphics.HCENTER | Graphics.BOTTOM);
    if(this.message != null) {
      int w = g.getFont().stringWidth(this.message) + 8;
      int h = g.getFont().getHeight() + 4;
      int bx = this.x * s - w / 2;
      int by = (this.y - 36) * s - g.getFont().getHeight() - h;
      g.setColor(0xFFFFFF);
      g.fillRoundRect(bx, by, w, h, 8, 8);
      g.setColor(0x000000);
      g.drawRoundRect(bx, by, w, h, 8, 8);
      g.drawString(this.message, bx + 4, by + 2, Graphics.LEFT | Graphics.TOP);
    }
  }

  /** Draws the player's body with its feet at (x, y) in screen pixels; flip looks left. */
  public final void draw(Graphics g, int x, int y, boolean flip) {
    drawBody(g, x, y, flip);
    drawOverlay(g, x, y);
  }

  public final void paint(Graphics g, int x, int y, boolean flip) {
    draw(g, x, y, flip);
  }

  public final void drawBody(Graphics g, int x, int y, boolean flip) {
    int s = ItemScreen.scale;
    int color = 0x3060C0 + ((this.id * 0x2F1B37) & 0x7F7F7F);
    int bob = (this.animFrame / 3) % 2;
    g.setColor(0x202020);
    g.fillArc(x - 8 * s, y - 3 * s, 16 * s, 6 * s, 0, 360);
    g.setColor(color & 0xFFFFFF);
    g.fillRoundRect(x - 6 * s, y - (22 + bob) * s, 12 * s, 20 * s, 6 * s, 6 * s);
    g.setColor(0xF2D2B0);
    g.fillArc(x - 5 * s, y - (31 + bob) * s, 10 * s, 10 * s, 0, 360);
    g.setColor(0x000000);
    g.fillRect(x + (flip ? -3 : 1) * s, y - (28 + bob) * s, 2 * s, 2 * s);
    if(this.action == 2 || this.action == 13) {
      g.setColor(0x8B5A2B);
      g.drawLine(x, y - 14 * s, x + (flip ? -14 : 14) * s, y - 30 * s);
    }
  }

  /** What is drawn over the body: the leader's mark and a busy dot. */
  public final void drawOverlay(Graphics g, int x, int y) {
    int s = ItemScreen.scale;
    if(this.leader) {
      g.setColor(0xFFD700);
      g.fillTriangle(x - 4 * s, y - 34 * s, x + 4 * s, y - 34 * s, x, y - 39 * s);
    }
    if(this.busy) {
      g.setColor(0xFF4040);
      g.fillArc(x + 5 * s, y - 34 * s, 4 * s, 4 * s, 0, 360);
    }
  }
}
