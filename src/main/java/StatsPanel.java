/*
 * Stats panel drawn as a menu item. It shows a Fighter card centred at the top, with an HP bar
 * beside it when an icon is given, then a left-aligned column of small-font lines. Each line sits
 * lineStep below the previous one drawn, and attack and armour lines are skipped when their values
 * are zero. The local player's attack line comes from the shared GameMidlet.bonus; other owners
 * use the card's weapon fields. A scrolling label line and an optional bonus line follow.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Menu item sub-class that renders a stats summary panel.
 */
final class StatsPanel extends MenuItem {
    private final Fighter card;
    private final MonsterSprite icon;
    private final ScrollingLabel bar;

    StatsPanel(Fighter card, MonsterSprite icon, ScrollingLabel bar) {
        super(null, null);
        this.card = card;
        this.icon = icon;
        this.bar = bar;
    }

    public final void draw(Graphics g, int x, int y) {
        card.draw(g, Menu.panelWidth / 2, 37 * ItemScreen.scale, true);
        if (icon != null) {
            icon.drawHpBar(g, Menu.panelWidth / 2 + 15 * ItemScreen.scale, 37 * ItemScreen.scale, card.maxHp);
        }
        int lineY = 40 * ItemScreen.scale;
        int lineStep = 15 * ItemScreen.scale;
        Display2.smallFont.drawText(g, new StringBuffer().append(Strings.levelPrefix).append(card.displayName).toString(), 0,
                lineY, 0);

        // The attack line's source depends on ownership. For other owners, the percent part is
        // left out when weaponPercent is 0.
        if (card.owner == GameMidlet.localPlayer.id) {
            if (GameMidlet.bonus.attackBonus > 0 || GameMidlet.bonus.defenseBonus > 0) {
                Display2.smallFont.drawText(
                        g,
                        new StringBuffer(String.valueOf(Strings.labels[0])).append(GameMidlet.bonus.attackBonus).append(
                                " + ").append(GameMidlet.bonus.defenseBonus).append("%").toString(), 0, lineY += lineStep, 0);
            }
        } else if (card.weaponBonus > 0 || card.weaponPercent > 0) {
            Display2.smallFont.drawText(
                    g,
                    new StringBuffer(String.valueOf(Strings.labels[0])).append(card.weaponBonus).append(" + ").append(
                            card.weaponPercent > 0 ? new StringBuffer().append(card.weaponPercent).append("%").toString() : "").toString(),
                    0, lineY += lineStep, 0);
        }

        if (card.armorBonus > 0 || card.armorPercent > 0) {
            Display2.smallFont.drawText(
                    g,
                    new StringBuffer().append(Strings.labels[1]).append(card.armorBonus).append(" + ").append(
                            card.armorPercent > 0 ? new StringBuffer().append(card.armorPercent).append("%").toString() : "").toString(),
                    0, lineY += lineStep, 0);
        }

        int scrollShift = 0;

        // Only labels wider than 125 scaled pixels scroll; advance gets 100 scaled pixels, and a
        // negative scrollOffset leaves the text unshifted.
        if (bar.length > 125 * ItemScreen.scale) {
            bar.advance(100 * ItemScreen.scale);
            if (bar.scrollOffset >= 0) {
                scrollShift = bar.scrollOffset;
            }
        }

        // Each lineY += lineStep inside a call both moves down and passes the new position, so
        // lines that are skipped leave no gap.
        Display2.smallFont.drawText(g, bar.text, 0 - scrollShift, lineY += lineStep, 0);

        if (GameActions.hasBonus) {
            Display2.smallFont.drawText(
                    g,
                    new StringBuffer().append(Strings.bonusPrefix).append(card.attributes[3]).append(Strings.getSuffix()).toString(),
                    0, lineY += lineStep, 0);
        }
    }
}
