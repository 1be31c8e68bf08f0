/*
 * A menu item bound to an Action that delegates all drawing to its Product, painted at the given
 * position.
 */
import javax.microedition.lcdui.Graphics;

final class LayerItem extends MenuItem {
    private final Product layer;

    LayerItem(String label, Action action, Product layer) {
        super(label, action);
        this.layer = layer;
    }

    public final void draw(Graphics g, int x, int y) {
        layer.paint(g, x, y);
    }
}
