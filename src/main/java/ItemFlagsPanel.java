/*
 * Menu entry that draws six labelled ItemFlags values in one column just right of the panel
 * centre, with rows spaced evenly down the menu height.
 */
import javax.microedition.lcdui.Graphics;

final class ItemFlagsPanel extends MenuItem {
	private final ItemFlags statsData;
	
	ItemFlagsPanel(ItemFlags statsData) {
		super(null, null);
		this.statsData = statsData;
	}
	
	public final void draw(Graphics graphics, int centerX, int centerY) {
		int columnX = Menu.panelWidth / 2 + 7;
		// Example: Menu.height 300, spacing 20 and screenWidthUnit 10 give maxY 260 and step 37,
		// and the text is centred in the first half-slot. The height is cut into seven slots,
		// though only six rows are drawn.
		int maxY = Menu.height - GameScreen.spacing - (ItemScreen.screenWidthUnit << 1);

		// Calculate spacing
		int step = maxY / 7;
		int startY = step / 2 - WorldScreen.statFont.getHeight() / 2;

		// Draw each stat line
		WorldScreen.drawStat(graphics, new StringBuffer().append(Texts.statLabels[0]).append(statsData.layer).toString(), columnX, startY, statsData.ident);
		BattleScreen.drawStat(graphics, Texts.statLabels[1], columnX, startY + step, statsData.state);
		BattleScreen.drawStat(graphics, Texts.statLabels[2], columnX, startY + step + step, statsData.type);
		BattleScreen.drawStat(graphics, Texts.statLabels[3], columnX, startY + step + step + step, statsData.subtype);
		BattleScreen.drawStat(graphics, Texts.statLabels[4], columnX, startY + step + step + step + step, statsData.priority);
		BattleScreen.drawStat(graphics, Texts.statLabels[5], columnX, startY + step + step + step + step + step, statsData.alignment);
	}
}
