/*
 * Floating map label at a tile position. tick cycles an 8-step frame counter that starts at a
 * random value. paint raises the up-marker and the label by frame/2 tiles, so each tag bobs on its
 * own phase. Drawing happens only when the tile is in view and no popup, menu screen or level
 * index 1 is showing.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Floating name label drawn at a map tile position.
 */
public final class NameTag extends PositionedBase {
    private String label;

    private byte frame;

    public NameTag(String label, int tileX, int tileY) {
        this.tileSpan = 8;
        this.tileX = tileX;
        this.tileY = tileY;
        this.label = label;
        this.frame = (byte) MathUtil.random(8);
    }

    public final void tick() {
        frame++;
        if (frame >= 8) {
            frame = 0;
        }
    }

    public final void paint(Graphics g) {
        // The tile position times tileSize is compared with the camera box, whose bottom bound
        // gets 10 extra pixels beyond the screen height.
        if (Navigator.getInstance().levelIndices[1] != 1
                && Display2.popup == null
                && tileX * BaseActor.tileSize >= Renderer.getInstance().cameraX
                && tileX * BaseActor.tileSize <= Renderer.getInstance().cameraX + Display2.width
                && tileY * BaseActor.tileSize >= Renderer.getInstance().cameraY
                && tileY * BaseActor.tileSize <= Renderer.getInstance().cameraY + Display2.height + 10
                && Display2.keyHandler != MenuScreen.getInstance()) {
            g.drawImage(FighterHelper.shadow, tileX * BaseActor.tileSize,
                    tileY * BaseActor.tileSize, 3);

            if (MapScreen.getInstance().upImage != null) {
                MapScreen.getInstance().upImage.drawFrame(0,
                        tileX * BaseActor.tileSize,
                        (tileY - 10 + frame / 2) * BaseActor.tileSize,
                        0, 33, g);
            }

            Display2.nameFont.drawText(g, label,
                    tileX * BaseActor.tileSize,
                    (tileY - 32 + frame / 2) * BaseActor.tileSize, 2);
        }
    }
}
