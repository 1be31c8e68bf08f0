/*
 * A menu entry like ArmyDetailMenuItem, except that update selects the army before clearing the
 * panel, adds no type prefix to the title, and labels the position line with positionLabel,
 * formatting it with false instead of true.
 */
import javax.microedition.lcdui.Graphics;

final class ArmyStatsMenuItem extends MenuItem
{
    private final Army army;
    private final byte actionType;
    
    ArmyStatsMenuItem(String title, Action action, Army army, byte actionType)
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
        // Does nothing unless the menu's current mode matches this entry.
        if (actionType != Menu.currentMode) return;
        GameActions.selectArmy(army);
        Menu.clearInfo();
        Menu.addInfoLine("" + AnimationRegistry.getArmyTitle(army));
        Menu.addInfoLine(Strings.positionLabel + Display2.formatPosition(army.position[0], army.position[1], false));
        Menu.addInfoLine(Strings.detailLabel + AnimationRegistry.getArmyDetail(army));
        Menu.addInfoLine(Strings.infoLabels[0] + GameActions.currentPlayer.displayValue);
    }
}
