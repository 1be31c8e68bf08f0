/*
 * Menu button for an equipment entry. draw shows the entry's icon over a wear gauge. update fills
 * the shared Menu info lines with wear, name, optional text and a stat or bonus line, but only
 * while the menu is visible and this button's index is the focused one.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Equipment slot button with wear gauge display.
 */
final class GaugeButton extends MenuItem {
    private final EquipEntry item;
    private final int index;
    private final int kind;

    GaugeButton(String label, Action action, EquipEntry item, int index, int kind) {
        super(label, action);
        this.item = item;
        this.index = index;
        this.kind = kind;
    }

    public final void draw(Graphics g, int x, int y) {
        AnimationRegistry.lookup(item.id).drawIcon(g, x + Menu.iconSize / 2, y + Menu.iconSize / 2, 3);
        // The full-width track is drawn first, then an overlay shortened by wearPercent; e.g.
        // iconSize 30 and wear 40 gives 25 - 40 * 25 / 100 = 15 pixels.
        SelectionMenu.fillRect(x + 3, y + Menu.iconSize - 3 * ItemScreen.scale, Menu.iconSize - 5, 2 * ItemScreen.scale, 1, g);
        SelectionMenu.fillRect(x + 3, y + Menu.iconSize - 3 * ItemScreen.scale, Menu.iconSize - 5 - item.wearPercent * (Menu.iconSize - 5) / 100,
                2 * ItemScreen.scale, 11907085, g);
    }

    public final void update() {
        if (!Menu.visible || index != Menu.focusedIndex) {
            return;
        }
        Army entityDef = AnimationRegistry.lookup(item.id);
        Menu.clear();
        // Shows the remaining share, 100 minus wearPercent.
        Menu.addLine(new StringBuffer().append(Strings.wearLabel).append(100 - item.wearPercent).append("%").toString());
        String prefix = "";
        // Only tiers 20 and 10 get a prefix; any other tier leaves it empty.
        if (entityDef.tier == 20) {
            prefix = Strings.prefixHigh;
        } else if (entityDef.tier == 10) {
            prefix = Strings.prefixMid;
        }
        Menu.addLine(prefix + AnimationRegistry.describe(entityDef));
        if (item.text != null && !item.text.equals("")) {
            Menu.addLine(item.text);
        }

        // Kind 0 shows the described stat and stops; other kinds show a bonus line instead.
        if (kind == 0) {
            Menu.addLine(Strings.labels[2] + ": " + AnimationRegistry.describeStat(entityDef));
            return;
        }

        // A parentId of -2 means no bonus line; a non-negative parentId takes the bonus from that
        // parent entry, and any other value uses this entry's own bonus.
        if (entityDef.parentId != -2) {
            byte bonusValue;
            if (entityDef.parentId >= 0) {
                bonusValue = AnimationRegistry.lookup(entityDef.parentId).bonus;
            } else {
                bonusValue = entityDef.bonus;
            }

            Menu.addLine(Strings.labels[2] + ": " + bonusValue);
        }
    }
}
