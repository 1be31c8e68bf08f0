/*
 * Menu button that draws a slot's sprite icon centred in the icon cell. When focused or in tap
 * mode, it rewrites the shared Menu info lines with the slot label, its first detail value and the
 * local player's first attribute.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Menu item showing a slot's icon and its details.
 */
final class ItemIconButton extends MenuItem {
    private final Slot slot;
    private final int index;

    ItemIconButton(String label, Action action, Slot slot, int index) {
        super(label, action);
        this.slot = slot;
        this.index = index;
    }

    public final void draw(Graphics g, int x, int y) {
        AnimationRegistry.icons[slot.spriteIndex].draw(g, x + Menu.iconSize / 2, y + Menu.iconSize / 2, 3);
    }

    public final void update() {
        if (index == Menu.focusedIndex || Menu.tapMode) {
            Menu.clear();
            Menu.addLine(slot.label);
            Menu.addLine(Strings.detailPrefix + slot.details[0] + Strings.unitSuffix);
            Menu.addLine(Strings.valuePrefix + Display2.formatValue(GameMidlet.localPlayer.attributes[0]) + Strings.unitSuffix);
        }
    }
}
