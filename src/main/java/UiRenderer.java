import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public interface UiRenderer
{
	void reset();
	
	void activate();

	void clear();

	void drawCard(Graphics g, int x,int y, int width, int height, Card tower, boolean b);

	void drawBorder(Graphics g, int x, int y, int width, int height, int color, int borderColor, int style);

	void drawShape(Graphics g, int x, int y, int height, int width);

	void dispose();

	void bind(MenuItem item, MenuItem item2,MenuItem item3);

	void drawForeground(Graphics g);

	void drawOverlay(Graphics g, int x, int y, int endx, int endy);

	void drawOverlayTop(Graphics g);

	void drawMenuRow(Graphics g, MenuItem item, MenuItem item2, MenuItem item3);

	void drawMenuRowAlt(Graphics g, MenuItem item, MenuItem item2, MenuItem item3);

	void drawStrings(Graphics g, String left, String right, String center);

	void drawGrid(Graphics g, int startX, int startY, int endX, int endY);

	void drawBackground(Graphics g);

	void drawRect(Graphics g, int startX, int startY, int endX, int endY);
	
	void drawLabeledBox(Graphics g, int startX, int startY, int endX, int endY, int circleSizeX, int circleSizeY, int color, String message, int className, int extra);
	void drawBar(Graphics g, int x, int y, int height, boolean b);

	void drawAt(Graphics g, int mapTranslation, int mapTranslationX);

	void drawBuilding(Graphics g, Building b);

	void drawBuildingShadow(Graphics g2, Building b);
	void drawBuildingLabel(Graphics g2, Building c);
	void drawBuildingState(Graphics g, Building anl,boolean b);

	void layout();
	void setAlpha(int alpha);
	void flush();
	void setTarget(Target target);

	void drawTextBlock(Graphics g, int startX, int startY, int width, int height, int className, int method, int type, int adjust, int napis, int i,int timer, int[] textToDisp, int[] values, String width2);

	void drawList(Graphics g, int x, int y, int width, boolean b, int height, int len[]);
	
	void setScroll(int i);

	void hide();
	void show();
	int getMode();
	void drawMarker(Graphics gameGraphics, int w2, int h2, int i2);
	void drawMarkerAlt(Graphics gameGraphics, int w2, int h2, int i2);
	void drawPanel(Graphics g, int startX, int startY, int scrnX, int scrnY, int realPprice);
	void drawIconAt(Graphics g, int key, int startX, int startY);
	void drawVector(Graphics gameGraphics, Vector visibleCards, int mapMoveY, int mapMoveX);
	void drawPanelAlt(Graphics g, int width, int height, int i, int j, int k);
	void drawText(Graphics gameGraphics, String pack, int scrnX,int anlXadd, int xadd);
	void update();
	void drawHighlight(Graphics gameGraphics, int lastImpX, int lastImpY, int shiftX, int shiftY);

	// the methods above under the other names (and argument lists) the screens call them by
	void drawSoftKeys(Graphics g, MenuItem left, MenuItem middle, MenuItem right);
	void paintSoftKeys(Graphics g, MenuItem left, MenuItem middle, MenuItem right);
	void updateSoftKeys(MenuItem left, MenuItem middle, MenuItem right);
	void setCommands(MenuItem left, MenuItem middle, MenuItem right);
	int hitSoftKey();
	void drawSoftKeyBackground(Graphics g);
	void paint(Graphics g);
	void paintBackground(Graphics g);
	void paintForeground(Graphics g);
	void draw(Graphics g, int x, int y, int width, int height, int style);
	void drawCell(Graphics g, int x, int y, int width, int height, int style);
	void fillBox(Graphics g, int x, int y, int width, int height, int style);
	void drawFrame(Graphics g, int x, int y, int width, int height, int style);
	void drawFrame(Graphics g, int x, int y, int width, int height);
	void drawPanel(Graphics g, int x, int y, int width, int height);
	void drawPanel(Graphics g, int x, int y, int width, int height, int color, int borderColor, int style);
	void drawBorder(Graphics g, int x, int y, int width, int height);
	void drawSelection(Graphics g, int x, int y, int width, int height);
	void drawHighlight(Graphics g, int y, int width, int height);
	void drawScrollArrows(Graphics g, int x, int y, int width, int leftShift, int rightShift);
	void drawGrid(Graphics g, int cellSize, int columns, int rows, boolean hideCursor, int focusIndex, int[] cellData);
	void drawPanel(Graphics g, int x, int y, int height, int width, int selected, int firstVisible, int itemSpacing, int itemWidth, int headerHeight, int maxItems, int visibleCount, int[] values, int[] hints, String text);
	void drawFrame(Graphics g, int x, int y, int height, int width, int selected, int firstVisible, int itemSpacing, int itemWidth, int headerHeight, int maxItems, int visibleCount, int[] values, int[] hints, String text);
}
