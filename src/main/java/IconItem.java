/*
 * A menu item with a command whose draw paints icon iconId from FighterHelper's shared sheet, one
 * pixel right and down of the given point.
 */
import javax.microedition.lcdui.Graphics;

final class IconItem extends MenuItem {
    private final int iconId;

    IconItem(String label, int command, int iconId) {
        super(label, 17, command);
        this.iconId = iconId;
    }

    public final void draw(Graphics g, int x, int y) {
        FighterHelper.iconSheet.drawIcon(iconId, x + 1, y + 1, 0, 3, g);
    }
}
