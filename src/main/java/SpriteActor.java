/*
 * Actor whose constructors set its position and target, and which hands every update and paint to
 * its animation; the other public fields hold state for callers.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteActor extends BaseActor {
    public Animation animation;
    public int spriteX;
    public int spriteY;
    public int spriteWidth;
    public int spriteHeight;
    public int layer = 0;
    public int hitPoints;
    public int speed;
    public byte direction = 0;
    public short angle;
    public boolean visible;
    public boolean flipped;
    public short targetY;
    public short targetX;
    public short frameIndex;

    public SpriteActor() {
    }

    public SpriteActor(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Starts with its target at its own position; the casts to short keep only the low 16 bits.
     */
    public SpriteActor(int x, int y, int angle) {
        this.x = x;
        this.y = y;
        this.targetX = (short)x;
        this.targetY = (short)y;
        this.angle = (short)angle;
    }

    public final void update() {
        // animation must be assigned first, because no constructor sets it.
        this.animation.update();
    }

    public final void paint(Graphics graphics) {
        this.animation.paint(graphics);
    }
}
