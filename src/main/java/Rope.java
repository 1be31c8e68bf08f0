/*
 * Simulates and draws one fighter's line as a chain of points hanging from one of two anchors
 * taken from the owner's sprite. attach places the anchors and starts a wind-up timer. release
 * stacks the points, so update can throw the free end out in an arc while distance passes drag the
 * chain after it, until a tick changes nothing (phase 1). After that, launched, hooked and
 * finished shorten the slack, stop the end and detect a nearly vertical line. update also flips
 * the owner between poses 2 and 13, grows ripples, drifts the end and mirrors points into
 * drawPoints for paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Rope {
    /**
     * Starting slack, the distance past which update pulls neighbouring points together. release
     * restores it, and phase 1 lowers it once to 7.
     */
    private static int baseSlack = 10;
    /**
     * 1 when the owner faces 0, else -1; it multiplies the x offsets from the owner when points
     * are mirrored.
     */
    private int direction = 1;
    /**
     * The constructor replaces 9 with 7 plus MathUtil.random(4). Every point array is sized from
     * this value, so it must not change afterwards.
     */
    public byte segmentCount = 9;

    public Fighter owner;
    /**
     * Unmirrored simulation points, with point 0 at an anchor and the last point as the free end.
     * drawPoints holds the mirrored copies used for painting and for placing the ripples.
     */
    Bubble[] points;
    Bubble[] drawPoints;
    /**
     * The two positions that attach sets for point 0; setAnchor picks one of them and sets the
     * matching pose.
     */
    private Bubble[] anchors;
    /**
     * Stays zero until release, and while it is zero update skips the chain simulation.
     */
    private int frameCount = 0;
    int currentSlack = baseSlack;
    /**
     * Vertical speed of the flying free end. Negative values move it up, and update adds 1 each
     * tick.
     */
    private int gravityVelocity = -8;
    /**
     * 0 while the chain still moves and 1 once a pass changes nothing. Phase 1 also trims the last
     * segment from the forward pass (when unhooked) and from painting.
     */
    int phase = 0;
    /**
     * Wind-up counter, set to 0 by attach and -1 when inactive. paint draws nothing while it runs.
     */
    int timer = -1;
    /**
     * Largest ripple size before a ripple restarts; launched lines allow 10 more.
     */
    private int hangLimit = 25;
    int targetId = -1;
    private int swingDelay;
    boolean launched = false;
    boolean hooked = false;
    /**
     * Set by addRope for an owner not yet in a line pose; update calls attach once the owner gets
     * there.
     */
    boolean pendingReset = false;
    /**
     * Set when a hooked line hangs nearly vertical; in phase 1 it enables the side-to-side shake.
     */
    private boolean finished = false;
    /**
     * Two ripple rings. tip, aimPoint and aimTarget below drive the drift of the free end.
     */
    private Bubble[] bubbles;
    private Bubble tip;
    private Bubble aimPoint;
    private Bubble aimTarget;
    /**
     * Ripple colours indexed by GameMap.theme.
     */
    public static int[] colors = new int[]{0xBFE9F2, 0x9DCCD7};
    /**
     * tickCounter and resetCountdown time the shake in update, and animFrame cycles from 0 to 5.
     */
    private int tickCounter = 0;
    private int resetCountdown = 0;
    private int animFrame = 0;

    /**
     * Every point object is created once here. The ripples start unplaced at x -10 with sizes 0
     * and 15, so they grow out of step with each other.
     */
    public Rope() {
        this.segmentCount = (byte)(7 + MathUtil.random(4));
        this.bubbles = new Bubble[2];
        int i = 0;
        while (i < 2) {
            this.bubbles[i] = new Bubble(-10, 0, i * 15);
            ++i;
        }
        this.anchors = new Bubble[2];
        this.anchors[0] = new Bubble();
        this.anchors[1] = new Bubble();
        this.points = new Bubble[this.segmentCount];
        this.drawPoints = new Bubble[this.segmentCount];
        i = 0;
        while (i < this.segmentCount) {
            this.points[i] = new Bubble();
            this.drawPoints[i] = new Bubble();
            ++i;
        }
        // tip starts with the -1 that update tests as tip.size to set up the drift on first use.
        this.tip = new Bubble(0, 0, -1);
        this.aimPoint = new Bubble(0, 0, -1);
        this.aimTarget = new Bubble();
    }

    /**
     * Simulation is off until release, phase is 0, the wind-up is off and the flags are cleared.
     * The launch speed becomes -10 minus MathUtil.random(4), which is upward.
     */
    public final void reset() {
        this.frameCount = 0;
        this.phase = 0;
        this.gravityVelocity = -(10 + MathUtil.random(4));
        this.timer = -1;
        this.launched = false;
        this.hooked = false;
        this.finished = false;
    }

    /**
     * reset runs first; then timer 0 starts the wind-up and targetId 0 clears any catch.
     */
    public final void attach(Fighter fighter) {
        this.owner = fighter;
        if (fighter.facing == 0) {
            this.direction = 1;
        } else {
            this.direction = -1;
        }
        this.reset();
        this.timer = 0;
        this.targetId = 0;
        // The anchors come from the owner's item found with bodyId and 70, or from its parent when
        // parentId is set. Each anchor is the right edge of sprite frame 3 or frame 14 at that
        // frame's offsets, scaled by IconScale.factor. It is raised 5 pixels per factor step above
        // 1, so factor 2 lifts it by 5.
        Army carriedItem = AnimationRegistry.find(fighter.bodyId, 70);
        if (carriedItem.parentId >= 0) {
            carriedItem = AnimationRegistry.get(carriedItem.parentId);
        }
        ArmyDetail army = (ArmyDetail)carriedItem;
        SpriteFrame frA = AnimationRegistry.frames[((ArmyDetail)army).frameIds[3]];
        SpriteFrame frB = AnimationRegistry.frames[((ArmyDetail)army).frameIds[14]];
        int ownerX = fighter.x;
        int ownerY = fighter.y + fighter.heightOffset;
        this.anchors[0].x = ownerX + ((ArmyDetail)army).offsetX[3] * IconScale.factor + frA.width * IconScale.factor;
        this.anchors[0].y = ownerY + ((ArmyDetail)army).offsetY[3] * IconScale.factor - 5 * (IconScale.factor - 1);
        this.anchors[1].x = ownerX + ((ArmyDetail)army).offsetX[14] * IconScale.factor + frB.width * IconScale.factor;
        this.anchors[1].y = ownerY + ((ArmyDetail)army).offsetY[14] * IconScale.factor - 5 * (IconScale.factor - 1);
        this.aimPoint.size = -1;
        // Sound 13 plays only for the local player.
        if (fighter.id == GameMidlet.localPlayer.id) {
            GameActions.getInstance();
            GameActions.playSound((byte)13);
        }
    }

    /**
     * Starts the simulation with base slack and every point on anchor 1; the passes in update then
     * spread the points behind the free end.
     */
    public final void release() {
        ++this.frameCount;
        this.currentSlack = baseSlack;
        int i = 0;
        while (i < this.segmentCount) {
            this.points[i].x = this.anchors[1].x;
            this.points[i].y = this.anchors[1].y;
            ++i;
        }
    }

    /**
     * Anchor 1 goes with pose 13 and anchor 0 with pose 2. Other code reads the pose back to tell
     * which anchor is in use.
     */
    public final void setAnchor(int index) {
        this.points[0].x = this.anchors[index].x;
        this.points[0].y = this.anchors[index].y;
        if (index == 1) {
            this.owner.action = 13;
        } else {
            this.owner.action = 2;
        }
    }

    public final void update() {
        if (this.owner == null) {
            return;
        }
        ++this.animFrame;
        if (this.animFrame >= 6) {
            this.animFrame = 0;
        }
        if (this.frameCount != 0) {
            int changed;
            int step;
            int prevTo;
            int angle;
            int dy;
            int dx;
            int excess;
            int dist;
            int i;
            // In phase 1 the inner points sink 6 pixels a tick and the passes below pull them back
            // up, so the line sags.
            if (this.phase == 1) {
                int i2 = 1;
                while (i2 < this.segmentCount - 2) {
                    this.points[i2].y = this.points[i2].y + 6;
                    ++i2;
                }
                // once the catch is landed, shake the line from side to side now and then
                if (this.finished && this.targetId > 0) {
                    // At count 1 every point but point 0 moves 6 left, and at counts 5, 6 and 7
                    // they move 6 right. Past 14, resetCountdown runs down and restarts the cycle
                    // after up to MathUtil.random(20) more ticks.
                    ++this.tickCounter;
                    if (this.tickCounter < 2) {
                        int i3 = 1;
                        while (i3 < this.segmentCount) {
                            this.points[i3].x = this.points[i3].x - 6;
                            ++i3;
                        }
                    } else if (this.tickCounter > 4 && this.tickCounter < 8) {
                        int i4 = 1;
                        while (i4 < this.segmentCount) {
                            this.points[i4].x = this.points[i4].x + 6;
                            ++i4;
                        }
                    } else if (this.tickCounter > 14) {
                        this.resetCountdown--;
                        if (this.resetCountdown < 0) {
                            this.tickCounter = 0;
                            this.resetCountdown = MathUtil.random(20);
                        }
                    }
                } else {
                    // Until the shake starts, the countdown is re-rolled each tick.
                    this.resetCountdown = MathUtil.random(20);
                }
                // On entering phase 1, the base slack of 10 is tightened to 7, once.
                if (this.currentSlack == baseSlack) {
                    this.currentSlack = 7;
                }
            }
            changed = 0;
            int last = this.segmentCount - 1;
            step = 1;
            // An unhooked line in phase 1 leaves the last point out of the forward pass, because
            // the drift moves it; a hooked line includes it.
            if (this.hooked) {
                step = 0;
            }
            // pull each segment back toward the previous one when it is stretched past the slack
            i = 1;
            while (i < this.segmentCount - this.phase * step) {
                if ((dist = MathUtil.distance(this.points[i].x, this.points[i].y, this.points[i - 1].x, this.points[i - 1].y)) > this.currentSlack + 1) {
                    changed = 1;
                    excess = dist - this.currentSlack;
                    int dir = this.points[i - 1].x - this.points[i].x;
                    angle = MathUtil.angle(dir, -(this.points[i - 1].y - this.points[i].y));
                    // cos and sin return values scaled by 1024, so the shift by 10 gives pixels.
                    // The y difference is negated before angle and the result negated back. Points
                    // 15 apart with slack 10 move the point 5 pixels along the line toward its
                    // neighbour.
                    dx = excess * MathUtil.cos(MathUtil.normalizeAngle(angle)) >> 10;
                    dy = -(excess * MathUtil.sin(MathUtil.normalizeAngle(angle))) >> 10;
                    this.points[i].x = this.points[i].x + dx;
                    Bubble bubble = this.points[i];
                    bubble.y = bubble.y + dy;
                }
                ++i;
            }
            // the free end flies out in an arc until it falls below the owner
            if (this.points[last].y < this.owner.y + this.owner.heightOffset + 5) {
                this.points[last].x = this.points[last].x + 10;
                this.points[last].y = this.points[last].y + this.gravityVelocity;
                ++this.gravityVelocity;
            }
            // An unhooked line also gets a backward pass, so the flying end drags the chain after
            // it. Neither pass moves point 0.
            if (!this.hooked) {
                int i4 = last - 1;
                while (i4 > 0) {
                    if ((dist = MathUtil.distance(this.points[i4].x, this.points[i4].y, this.points[i4 + 1].x, this.points[i4 + 1].y)) > this.currentSlack + 1) {
                        changed = 1;
                        prevTo = this.points[i4 + 1].x - this.points[i4].x;
                        int prevToY = -(this.points[i4 + 1].y - this.points[i4].y);
                        angle = MathUtil.angle(prevTo, prevToY);
                        dx = (excess = dist - this.currentSlack) * MathUtil.cos(MathUtil.normalizeAngle(angle)) >> 10;
                        dy = -(excess * MathUtil.sin(MathUtil.normalizeAngle(angle))) >> 10;
                        this.points[i4].x = this.points[i4].x + dx;
                        Bubble bubble2 = this.points[i4];
                        bubble2.y = bubble2.y + dy;
                    }
                    --i4;
                }
            }
            // A tick in which no segment needed correcting marks the line settled.
            if (changed == 0) {
                this.phase = 1;
            }
        }
        // During the wind-up the pose flips between 2 and 13 every fourth tick. The first flip
        // away from 2 after timer passes 16 releases the line and ends the wind-up.
        if (this.timer != -1) {
            ++this.timer;
            if (Display2.ticks % 4 == 2) {
                if (this.owner.action == 2) {
                    this.owner.action = 13;
                    if (this.timer > 16) {
                        this.release();
                        this.timer = -1;
                    }
                } else {
                    this.owner.action = 2;
                }
            }
        }
        if (this.launched) {
            // A launched line loses one slack step every 6 ticks, down to 4; from 7 that takes
            // three steps, about 18 ticks.
            if (this.currentSlack > 4 && Display2.ticks % 6 == 3) {
                this.currentSlack--;
            }
            // Other fighters' poses alternate here every 6 ticks, while the local player's pose
            // follows the inputs in MiniGameScreen.
            if (!this.hooked && Display2.ticks % 6 == 3 && this.owner != GameMidlet.localPlayer) {
                if (this.owner.action == 2) {
                    this.setAnchor(1);
                } else {
                    this.setAnchor(0);
                }
            }
            // A hooked line at minimum slack is pinned to 2. It is marked finished, with
            // aimPoint.size -2, once no neighbouring points differ by more than 1 pixel in x.
            if (this.hooked && this.currentSlack <= 4) {
                this.currentSlack = 2;
                int count = 0;
                if (!this.finished) {
                    for (int i5 = 0; i5 < this.segmentCount - 1; ++i5) {
                        Bubble point = this.points[i5];
                        int dx0 = this.points[i5 + 1].x - point.x;
                        int absDx = MathUtil.abs(dx0);
                        if (absDx > 1) {
                            ++count;
                        }
                    }
                }
                if (count == 0 && !this.finished) {
                    this.aimPoint.size = -2;
                    this.finished = true;
                }
            }
        }
        if (this.pendingReset && (this.owner.action == 2 || this.owner.action == 13)) {
            this.attach(this.owner);
            this.pendingReset = false;
        }
        // A ripple is re-placed at the second-to-last draw point when its size is 0 or it is still
        // unplaced. It grows 2 per tick when launched and 1 otherwise, and restarts at 0 past 25,
        // or past 35 when launched.
        if (this.phase != 0) {
            int i6 = 0;
            while (i6 < 2) {
                if (this.bubbles[i6].size == 0 || this.bubbles[i6].x == -10) {
                    this.bubbles[i6].x = this.drawPoints[this.segmentCount - 2].x;
                    this.bubbles[i6].y = this.drawPoints[this.segmentCount - 2].y;
                }
                if (this.launched) {
                    this.bubbles[i6].size = this.bubbles[i6].size + 2;
                } else {
                    this.bubbles[i6].size++;
                }
                if (this.bubbles[i6].size > this.hangLimit + (this.launched ? 10 : 0)) {
                    this.bubbles[i6].size = 0;
                }
                ++i6;
            }
        }
        // let the end of the line drift slowly around its resting point
        if (!this.hooked && this.phase == 1) {
            // On the first drift tick, tip, aimPoint and aimTarget all start on the free end, and
            // tip.size 0 marks them as set.
            if (this.tip.size == -1) {
                Bubble bubble = this.tip;
                Bubble aim = this.aimPoint;
                Bubble target = this.aimTarget;
                int nm2X = this.points[this.segmentCount - 1].x;
                target.x = nm2X;
                aim.x = nm2X;
                bubble.x = nm2X;
                Bubble bubble2 = this.tip;
                Bubble aim2 = this.aimPoint;
                Bubble target2 = this.aimTarget;
                int nm2Y = this.points[this.segmentCount - 1].y;
                target2.y = nm2Y;
                aim2.y = nm2Y;
                bubble2.y = nm2Y;
                this.tip.size = 0;
                this.swingDelay = -1;
            }
            // aimTarget is the moving position. Every second tick, once swingDelay has run out (or
            // at any time when launched), it steps 1 pixel per axis toward aimPoint, and the free
            // end follows it.
            int difX = this.aimTarget.x - this.aimPoint.x;
            int difY = this.aimTarget.y - this.aimPoint.y;
            if (this.swingDelay > 0) {
                --this.swingDelay;
            }
            if ((this.swingDelay <= 0 || this.launched) && Display2.ticks % 2 == 1) {
                if (MathUtil.abs(difX) > 0) {
                    if (difX > 0) {
                        this.aimTarget.x--;
                    } else {
                        this.aimTarget.x++;
                    }
                    this.points[this.segmentCount - 1].x = this.aimTarget.x;
                }
                if (MathUtil.abs(difY) > 0) {
                    if (difY > 0) {
                        this.aimTarget.y--;
                    } else {
                        this.aimTarget.y++;
                    }
                    this.points[this.segmentCount - 1].y = this.aimTarget.y;
                }
            }
            // The differences are measured before the step, so a new goal is picked on the tick
            // after arrival, and on the very first tick. It lies within 10 pixels of tip on either
            // side and up to MathUtil.random(6) lower, with a wait of 50 plus MathUtil.random(100)
            // ticks.
            if (MathUtil.abs(difX) <= 0 && MathUtil.abs(difY) <= 0) {
                this.swingDelay = 50 + MathUtil.random(100);
                this.aimPoint.x = this.tip.x + 10 - MathUtil.random(20);
                this.aimPoint.y = this.tip.y + MathUtil.random(6);
            }
        }
        if (this.owner.facing == 0) {
            this.direction = 1;
        } else {
            this.direction = -1;
        }
        // mirror the line to the side the owner is facing
        int index = 0;
        while (index < this.segmentCount) {
            int prevFrom = this.points[index].x - this.owner.x;
            // The second-to-last point, where the banner hangs, is only moved when it would shift
            // by more than 1 pixel.
            if (index != this.segmentCount - 2 || MathUtil.abs(this.drawPoints[index].x - (this.owner.x + this.direction * prevFrom)) > 1) {
                // x is mirrored around the owner: at factor 1, owner.x 100 and point x 130 with
                // direction -1 give 70.
                this.drawPoints[index].x = this.owner.x * IconScale.factor + this.direction * prevFrom;
            }
            this.drawPoints[index].y = this.points[index].y;
            ++index;
        }
    }

    public final void paint(Graphics g) {
        // Nothing is drawn while an attach is pending or the wind-up runs. Above factor 1, drawing
        // is shifted down by owner.y and shifted back at the end.
        if (this.pendingReset || this.timer != -1) {
            return;
        }
        if (IconScale.factor > 1) {
            g.translate(0, this.owner.y);
        }
        // Ripples are drawn only for a settled, unhooked line whose first ring lies inside the
        // visible width. Each ring is an ellipse size pixels wide and half as tall, centred on its
        // point.
        if (this.phase != 0 && !this.hooked && this.bubbles[0].x > 0 && this.bubbles[0].x > Renderer.getInstance().offsetX && this.bubbles[0].x < Renderer.getInstance().offsetX + Display2.width) {
            g.setColor(colors[GameMap.theme]);
            int i = 0;
            while (i < 2) {
                g.drawRoundRect(this.bubbles[i].x - this.bubbles[i].size / 2, this.bubbles[i].y - this.bubbles[i].size / 4, this.bubbles[i].size, this.bubbles[i].size / 2, this.bubbles[i].size, this.bubbles[i].size);
                ++i;
            }
        }
        g.setColor(0x848788);
        // The line is drawn when either end lies inside the visible width. Phase 1 skips the last
        // segment, and any segment whose far point is at or below owner.y + heightOffset + 20 is
        // left out.
        boolean show = this.drawPoints[0].x > Renderer.getInstance().offsetX && this.drawPoints[0].x < Renderer.getInstance().offsetX + Display2.width || this.drawPoints[this.segmentCount - 1].x > Renderer.getInstance().offsetX && this.drawPoints[this.segmentCount - 1].x < Renderer.getInstance().offsetX + Display2.width;
        if (show) {
            int i2 = 0;
            while (i2 < this.segmentCount - 1 - this.phase) {
                if (this.drawPoints[i2 + 1].y < this.owner.y + this.owner.heightOffset + 20) {
                    g.drawLine(this.drawPoints[i2].x, this.drawPoints[i2].y, this.drawPoints[i2 + 1].x, this.drawPoints[i2 + 1].y);
                }
                ++i2;
            }
            // While the end is still flying, a 2 by 2 box marks it, as long as it is above the
            // owner's base plus 10.
            if (this.phase == 0) {
                int bottom = this.segmentCount - 1;
                int tx = this.drawPoints[bottom].x;
                int ty = this.drawPoints[bottom].y;
                if (ty < this.owner.y + this.owner.heightOffset + 10) {
                    FontSet.drawBox(tx, ty, 2, 2, 0, g);
                }
            }
            int i3 = 0;
            int p2x = this.drawPoints[this.segmentCount - 2].x;
            int p2y = this.drawPoints[this.segmentCount - 2].y;
            Image banner = MiniGameScreen.getInstance().bannerImage;
            // Anchor 3 is Graphics.HCENTER | VCENTER, so the banner is centred on the
            // second-to-last point.
            g.drawImage(banner, p2x, p2y, 3);
            // A hooked line with a catch shows cursor frame animFrame/3 (0 or 1) next to the
            // banner. It also shows the catch item above the owner on 4 ticks out of every 10,
            // where ticks%10 is 6 to 9.
            if (this.hooked && this.targetId > 0) {
                i3 = i3 + this.animFrame / 3;
                SpriteSheet sprite = MiniGameScreen.getInstance().cursorSprite;
                int atX = this.drawPoints[this.segmentCount - 2].x + 2;
                int atY = this.drawPoints[this.segmentCount - 2].y + 4;
                sprite.drawFrame(i3, atX, atY, 0, 24, g);
                if (Display2.ticks % 10 > 5) {
                    Catch item = (Catch) AnimationRegistry.get((short)this.targetId);
                    if (item != null) {
                        item.drawAt(g, this.owner.x * IconScale.factor, this.owner.y - 55 * IconScale.factor, 3);
                    }
                }
            }
        }
        if (IconScale.factor > 1) {
            g.translate(0, -this.owner.y);
        }
    }
}
