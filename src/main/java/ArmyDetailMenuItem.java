/*
 * A menu entry that draws an army icon and, when the menu is in this entry's mode, selects the
 * army and refills the info panel with its type-prefixed title, position, detail, and the current
 * player's displayValue.
 */
import javax.microedition.lcdui.Graphics;

final class ArmyDetailMenuItem extends MenuItem
{
    private final Army army;
    private final byte actionType;
    
    ArmyDetailMenuItem(String title, Action action, Army army, byte actionType)
    {
        super(title, action);
        this.army = army;
        this.actionType = actionType;
    }
    public final void draw(Graphics g, int x, int y)
    {
        army.draw(g, x + Menu.iconSize / 2, y + Menu.iconSize / 2, 3);
    }

    public final void update()
    {
        // Entries built for another mode leave the info panel unchanged.
        if (actionType != Menu.currentMode) return;
        Menu.clearInfo();
        GameActions.selectArmy(army);
        String sub = "";
        // Only kinds 20, 10, 40 and 50 get a prefix; any other kind gets an empty one.
        if (army.kind == 20)
            sub = Strings.armyTypeLabel20;
        else if (army.kind == 10)
            sub = Strings.armyTypeLabel10;
        else if (army.kind == 40)
            sub = Strings.armyTypeLabel40;
        else if (army.kind == 50)
            sub = Strings.armyTypeLabel50;
        Menu.addInfoLine(sub + AnimationRegistry.getArmyTitle(army));
        Menu.addInfoLine(Display2.formatPosition(army.position[0], army.position[1], true));
        Menu.addInfoLine(Strings.detailLabel + AnimationRegistry.getArmyDetail(army));
        Menu.addInfoLine(Strings.infoLabels[0] + GameActions.currentPlayer.displayValue);
    }
}
