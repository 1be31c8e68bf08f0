/*
 * A menu item that draws an icon from AnimationRegistry instead of text, picked by the source
 * label's scrollOffset and placed at the given point with anchor 3.
 */
import javax.microedition.lcdui.Graphics;

final class IconMenuItem extends MenuItem {
    private final ScrollingLabel source;

    IconMenuItem(String label, Action action, ScrollingLabel source) {
        super(label, action);
        this.source = source;
    }

    public final void draw(Graphics g, int x, int y) {
        AnimationRegistry.drawIcon(g, this.source.scrollOffset, x, y, 3);
    }
}
