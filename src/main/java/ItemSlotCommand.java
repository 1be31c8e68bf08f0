/*
 * Menu entry bound to one army. It draws the army's icon and, while the menu is visible in its
 * mode, fills the menu's info lines. When the stored army's typeId is -1, the army is looked up by
 * itemId instead.
 */
import javax.microedition.lcdui.Graphics;

final class ItemSlotCommand extends MenuItem
{

    public ItemSlotCommand(String s, CommandAction action, Army item, short itemId, int stateKey, int slot)
    {
        super(s, action);
        this.item = item;
        this.itemId = itemId;
        this.stateKey = stateKey;
        this.slot = slot;
    }

    /**
     * Runs only when the menu is visible and in stateKey's mode, and only for an army with a
     * typeId. Slot -1 adds a stats line, kind -1 adds a bonus line, and a resources line appears
     * when GameActions.showResources is set.
     */
    public final void update()
    {
        if(!Menu.visible || stateKey != Menu.currentMode)
            return;
        Army army = item;
        if(item.typeId == -1)
            army = AnimationRegistry.getArmy(itemId);
        if(army.typeId == -1)
            return;
        GameActions.selectArmy(army);
        Menu.clearLines();
        Menu.addLine(army.name);
        if(slot == -1)
            Menu.addLine(Display2.formatStats(army.stats[0], army.stats[1], false));
        if(army.kind == -1)
            Menu.addLine((new StringBuffer()).append(Strings.bonusLabels[0]).append(army.bonus).toString());
        Menu.addLine((new StringBuffer()).append(Strings.rankLabel).append(GameMidlet.localPlayer.rank).toString());
        if(GameActions.showResources)
            Menu.addLine((new StringBuffer()).append(Strings.resourceLabel).append(GameMidlet.localPlayer.resources[3]).append(" ").append(Strings.currencyUnit()).toString());
    }

    /**
     * Centres the icon in an iconSize cell whose top-left is (x, y).
     */
    public final void draw(Graphics g, int x, int y)
    {
        Army army = item;
        if(item.typeId == -1)
            army = AnimationRegistry.getArmy(itemId);
        if(army.typeId != -1)
            army.paint(g, x + Menu.iconSize / 2, y + Menu.iconSize / 2, 3);
    }

    private Army item;
    private short itemId;
    private int stateKey;
    private int slot;
}
