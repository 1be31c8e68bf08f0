import javax.microedition.lcdui.Graphics;

/**
 * Floating name label drawn at a map tile position.
 */
public final class NameTag extends PositionedBase {
    private String label;

    private byte frame;

    public NameTag(String label, int tileX, int tileY) {
        this.tileSpan = 8;
        this.x = tileX;
        this.y = tileY;
        this.label = label;
        this.frame = (byte) MathUtil.random(8);
    }

    public final void update() {
        frame++;
        if (frame >= 8) {
            frame = 0;
        }
    }

    public final void paint(Graphics g) {
        if (Navigator.getInstance().levelIndices[1] != 1
                && Display2.activePopup == null
                && x * ItemScreen.scale >= Renderer.getInstance().cameraX
                && x * ItemScreen.scale <= Renderer.getInstance().cameraX + Display2.width
                && y * ItemScreen.scale >= Renderer.getInstance().cameraY
                && y * ItemScreen.scale <= Renderer.getInstance().cameraY + Display2.height + 10
                && Display2.keyHandler != MenuScreen.getInstance()) {
            g.drawImage(FighterHelper.shadow, x * ItemScreen.scale,
                    y * ItemScreen.scale, 3);

            if (WorldScreen.getInstance().upImage != null) {
                WorldScreen.getInstance().upImage.drawFrame(0,
                        x * ItemScreen.scale,
                        (y - 10 + frame / 2) * ItemScreen.scale,
                        0, 33, g);
            }

            Display2.nameFont.drawText(g, label,
                    x * ItemScreen.scale,
                    (y - 32 + frame / 2) * ItemScreen.scale, 2);
        }
    }
}
