import javax.microedition.lcdui.Graphics;

/** The table of a lobby game without a board of its own (EventLauncher, sub-command 22): the seats,
 *  their names and ready flags, the table messages, ready and leave. */
final class ArenaScreen extends GameScene {
    public static ArenaScreen instance;

    public static ArenaScreen getInstance() {
        if (instance == null) {
            instance = new ArenaScreen();
        }
        return instance;
    }

    public void update() {
        super.update();
        if (!GameScene.active) {
            dismiss();
        }
    }

    public void paint(Graphics g) {
        paintContent(g);
        drawSideBars(g);
        super.paint(g);
    }
}
