/*
 * Declares the rendering calls the screens use: painting boxes, frames, panels, cards, buildings,
 * lists, markers and text onto an lcdui Graphics. It also declares state calls such as reset,
 * activate, show, hide, setAlpha, setScroll and setTarget. A class that implements it has to
 * define every method, including the second group that repeats earlier parameter lists.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public interface UiRenderer
{
	void reset();
	
	void activate();

	void clear();

	void drawCard(Graphics g, int x,int y, int width, int height, Card card, boolean focused);

	void drawBorder(Graphics g, int x, int y, int width, int height, int color, int borderColor, int style);

	/**
	 * Height comes before width here, unlike drawRect and drawGrid.
	 */
	void drawShape(Graphics g, int x, int y, int height, int width);

	void dispose();

	void bind(MenuItem left, MenuItem middle,MenuItem right);

	void drawForeground(Graphics g);

	void drawOverlay(Graphics g, int x, int y, int width, int height);

	void drawOverlayTop(Graphics g);

	void drawMenuRow(Graphics g, MenuItem left, MenuItem middle, MenuItem right);

	void drawMenuRowAlt(Graphics g, MenuItem left, MenuItem middle, MenuItem right);

	void drawStrings(Graphics g, String left, String right, String center);

	void drawGrid(Graphics g, int x, int y, int width, int height);

	void drawBackground(Graphics g);

	void drawRect(Graphics g, int x, int y, int width, int height);
	
	/**
	 * Takes start and end corners instead of a width and height.
	 */
	void drawLabeledBox(Graphics g, int startX, int startY, int endX, int endY, int circleSizeX, int circleSizeY, int color, String message, int className, int extra);
	void drawBar(Graphics g, int x, int y, int height, boolean topLine);

	void drawAt(Graphics g, int translateX, int translateY);

	void drawBuilding(Graphics g, Building card);

	void drawBuildingShadow(Graphics g, Building card);
	void drawBuildingLabel(Graphics g, Building card);
	void drawBuildingState(Graphics g, Building card,boolean highlighted);

	void layout();
	void setAlpha(int alpha);
	void flush();
	void setTarget(Target target);

	/**
	 * Height precedes width; the drawPanel and drawFrame overloads with these same fifteen
	 * parameters mirror this one.
	 */
	void drawTextBlock(Graphics g, int x, int y, int height, int width, int selected, int firstVisible, int itemSpacing, int itemWidth, int headerHeight, int maxItems,int visibleCount, int[] values, int[] hints, String text);

	/**
	 * The drawGrid overload that takes cellSize, columns and rows has this same parameter list.
	 */
	void drawList(Graphics g, int cellSize, int columns, int rows, boolean hideCursor, int focusIndex, int cellData[]);
	
	void setScroll(int i);

	void hide();
	void show();
	int getMode();
	/**
	 * drawHighlight with y, width and height has the same parameters.
	 */
	void drawMarker(Graphics g, int y, int width, int height);
	void drawMarkerAlt(Graphics g, int y, int width, int height);
	void drawPanel(Graphics g, int x, int y, int width, int height, int style);
	void drawIconAt(Graphics g, int key, int startX, int startY);
	void drawVector(Graphics g, Vector lines, int y, int x);
	/**
	 * drawScrollArrows repeats this parameter list.
	 */
	void drawPanelAlt(Graphics g, int x, int y, int width, int leftShift, int rightShift);
	void drawText(Graphics g, String text, int x,int y, int anchor);
	void update();
	void drawHighlight(Graphics g, int x, int y, int width, int height);

	// the methods above under the other names (and argument lists) the screens call them by
	void drawSoftKeys(Graphics g, MenuItem left, MenuItem middle, MenuItem right);
	void paintSoftKeys(Graphics g, MenuItem left, MenuItem middle, MenuItem right);
	/**
	 * Unlike drawSoftKeys and paintSoftKeys, it takes no Graphics.
	 */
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
	/**
	 * drawFrame is overloaded three ways, and Java picks one by argument count and types at
	 * compile time: five ints after Graphics, four ints, or the fifteen-parameter form.
	 */
	void drawFrame(Graphics g, int x, int y, int width, int height, int style);
	void drawFrame(Graphics g, int x, int y, int width, int height);
	void drawPanel(Graphics g, int x, int y, int width, int height);
	/**
	 * The four drawPanel overloads differ only in their arguments: four ints, five ints, this
	 * seven-int form matching drawBorder's, and the fifteen-parameter form.
	 */
	void drawPanel(Graphics g, int x, int y, int width, int height, int color, int borderColor, int style);
	void drawBorder(Graphics g, int x, int y, int width, int height);
	void drawSelection(Graphics g, int x, int y, int width, int height);
	/**
	 * A call with three ints after Graphics selects this overload; four ints select the other
	 * drawHighlight.
	 */
	void drawHighlight(Graphics g, int y, int width, int height);
	void drawScrollArrows(Graphics g, int x, int y, int width, int leftShift, int rightShift);
	void drawGrid(Graphics g, int cellSize, int columns, int rows, boolean hideCursor, int focusIndex, int[] cellData);
	void drawPanel(Graphics g, int x, int y, int height, int width, int selected, int firstVisible, int itemSpacing, int itemWidth, int headerHeight, int maxItems, int visibleCount, int[] values, int[] hints, String text);
	void drawFrame(Graphics g, int x, int y, int height, int width, int selected, int firstVisible, int itemSpacing, int itemWidth, int headerHeight, int maxItems, int visibleCount, int[] values, int[] hints, String text);
}
