/*
 * Draws a two-sided comparison panel: a title, two Fighter cards side by side, a centred region
 * image for the level and, when levelValue is positive, an "lvN+P%" caption with a bar filled to
 * percent, then a footer. Every update refreshes only the right card. All x positions sit 7 pixels
 * left of the panel's quarter, half and three-quarter points.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Menu item sub-class that renders an equipment slot panel.
 */
final class EquipSlotPanel extends MenuItem {
    private final String title;
    private final Fighter leftSlot;
    private final Fighter rightSlot;
    private final short level;
    private final byte levelValue;
    private final byte percent;
    private final String footer;

    EquipSlotPanel(String label, String title, Fighter leftSlot, Fighter rightSlot, short level, byte levelValue, byte percent, String footer) {
        super(label, null);
        this.title = title;
        this.leftSlot = leftSlot;
        this.rightSlot = rightSlot;
        this.level = level;
        this.levelValue = levelValue;
        this.percent = percent;
        this.footer = footer;
    }

    public final void draw(Graphics g, int x, int y) {
        int top = 15 * ItemScreen.scale;
        Display2.font.drawText(g, title, Menu.panelWidth / 2 - 7, top, 2);
        // The card row sits one card height plus one font line plus the scaled 15-pixel gap below
        // the title.
        int rowY = top + (leftSlot.cardHeight + Display2.font.getHeight()) + 15 * ItemScreen.scale;
        leftSlot.draw(g, Menu.panelWidth / 4 - 7, rowY, true);
        rightSlot.draw(g, Menu.panelWidth / 4 * 3 - 7, rowY, true);
        ImageRegion region;
        // An index of -1 means the level has no region, so neither the image nor the level caption
        // is drawn and rowY stays at the card row.
        if ((region = AnimationRegistry.getRegion(level)).index != -1) {
            g.drawImage(region.image, Menu.panelWidth / 2 - 7, rowY - leftSlot.cardHeight / 2, 3);
            if (levelValue > 0) {
                Display2.smallFont.drawText(
                        g,
                        new StringBuffer("lv").append(levelValue).append("+").append(percent).append("%").toString(),
                        Menu.panelWidth / 2 - 7, rowY, 2);

                rowY += Display2.smallFont.getHeight();
                GameActions.drawBar(g, "", Menu.panelWidth / 2 - 8, rowY, percent);
            }
        }

        // The footer goes two small-font lines below rowY, which has already moved down one line
        // when the level caption was drawn.
        int footerY = rowY + (Display2.smallFont.getHeight() << 1);
        Display2.font.drawText(g, footer, Menu.panelWidth / 2 - 7, footerY - 5, 2);
    }

    public final void update() {
        rightSlot.refresh();
    }
}
