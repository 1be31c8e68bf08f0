/*
 * A shared header strip of selectable cells drawn over a panel. setup sizes the panel, centres it,
 * and resets the selection and the per-cell arrays. setSelection moves the selection and scrolls
 * the window of visible cells. findHit turns a tap into an offset from the selected cell. paint
 * hands the whole state to the panel renderer. Unselected cells are itemSpacing wide and the
 * selected one is itemWidth wide, so visibleCount is how many narrow cells fit beside it.
 */
import javax.microedition.lcdui.Graphics;

public final class SelectionMenu {
  public static SpriteSheet sectionSheet = SpriteSheet.load("ui/section", 8, 8), dragSheet = SpriteSheet.load("ui/drag", 16, 16);
  public static SelectionMenu instance;
  public static int[] palette;
  public int height;
  public int width;
  public int left;
  public int top;
  private int maxItems;
  public int itemWidth;
  public int itemSpacing = 10;
  public static String lastText;
  public int selected;
  private int firstVisible = 0;
  private int visibleCount;
  public int[] hints;
  public int[] values;
  private String text;
  public static byte headerHeight;

  static {
    // the panel colours: fill, edge, outline (drawFramedBox, the painter's boxes)
    palette = new int[] {0xEAF7DF, 0x579147, 0x203818};
  }
  
  public static SelectionMenu getInstance() { if (instance == null) instance = new SelectionMenu();
    return instance; }
  
  public SelectionMenu() {
    // The header is two font lines high. Cells are 10 pixels apart, or 17 on touch screens,
    // multiplied by zoom plus one, so touch at zoom 1 gives 34.
    headerHeight = (byte)(GameScene.fontHeight << 1);
    if (Display2.touchDevice != null && Display2.touchEnabled) itemSpacing = 17; else
      itemSpacing = 10;
    if (Display2.zoomLevel != 0) { itemSpacing *= (Display2.zoomLevel + 1);
    }
  }
  
  public final void setup(String text, int w, int h, int n) {
    width = w; height = h; maxItems = n;
    if (text != null) {
    	this.text = text;
    	// Long text is cut to its first ten characters only when it also fills more than half the
    	// width.
    	if (Display2.font.stringWidth(this.text) > width / 2 - 0 && this.text.length() > 10) this.text = this.text.substring(0, 10);
    	itemWidth = 10 + Display2.font.stringWidth(this.text) + (Display2.zoomLevel != 0 ? 35 * Display2.zoomLevel : 0);
    }
    // A null text keeps the previous itemWidth. The width never goes below 40, and 35 pixels are
    // added per zoom level.
    if (itemWidth < 40) itemWidth = 40;
    centerOnScreen();
    selected = 0;
    hints = new int[maxItems];
    values = new int[maxItems];
    // Example: a width of 200, an itemWidth of 60 and a spacing of 10 give 14 narrow cells.
    visibleCount = ((width - itemWidth) / itemSpacing);
    
    firstVisible = 0;
  }
  
  public final void centerOnScreen() {
	left = Display2.centerX - width / 2;
	// Vertical centring leaves out the softkey bar.
	top = (Display2.canvasHeight - Display2.softkeyBarHeight) / 2 - height / 2;
  }
  
  public final void setSlot(int value, int index) {
    // The selected cell is never changed here. Any other cell gets the hint and a fresh
    // MathUtil.random(20) value.
    if (index != selected) { hints[index] = value;values[index] = MathUtil.random(20); }
  }
  
  public final void setSelection(String text, int index) {
    if ((hints != null) && (index < hints.length)) hints[index] = 0;
    this.text = text;
    int w;
    // The selected cell only ever widens, and visibleCount is recomputed when it does.
    if ((w = 10 + Display2.font.stringWidth(this.text)) > itemWidth) {
      itemWidth = w;
      visibleCount = ((width - itemWidth) / itemSpacing);
    }
    
    selected = index;
    // Any selection at or past visibleCount becomes the last visible cell: with 5 visible,
    // selecting 7 sets firstVisible to 3.
    if (selected >= visibleCount) if (visibleCount > 0) firstVisible = (selected - (visibleCount - 1));
    if (selected < firstVisible) { firstVisible = selected;
    }
  }
  
  public static void initStrings() {
    GameMidlet.assetPrefix = "ig_,";
    lastText = "plg"; MapScreen.menuTitle = Display2.buildText(GameMidlet.assetPrefix, 5);
  }
  
  /**
   * Reallocates the per-cell arrays and drops their contents. visibleCount and the selection are
   * left unchanged.
   */
  public final void resize(int n) { hints = new int[n];
    values = new int[n];
    maxItems = n;
  }
  
  // Offset of the tapped item from the selected one, or 0 when nothing was hit.
  public final int findHit() {
    if (Display2.pointerPressed)
    {
      int n;
      // Cells left of the selection are checked nearest first, back to firstVisible, each
      // itemSpacing wide.
      for (int i = selected - 1; i >= firstVisible; i--)
      {
        if (Display2.isPointerInRect(left + 3 + (i - firstVisible) * itemSpacing, top + 3, itemSpacing, headerHeight))
        {
          return i - selected; }
      }
      n = maxItems;
      // Cells right of the selection sit after the wider selected cell. Once items fill or exceed
      // the window, the scan stops at the window's end. Tapping two cells left of selection 4
      // returns -2.
      if (maxItems >= visibleCount) n = visibleCount + firstVisible;
      
      for (int i = selected + 1; i < n; i++)
      {
        if (Display2.isPointerInRect(left + 3 + (i - firstVisible) * itemSpacing + (itemWidth - itemSpacing), top + 3, itemSpacing, headerHeight))
        {
          return i - selected; }
      }
    }
    return 0;
  }
  
  public final void paint(Graphics graphics) {
    Display2.panelRenderer.drawPanel(graphics, left, top, height, width, selected, firstVisible, itemSpacing, itemWidth, headerHeight, maxItems, visibleCount, values, hints, text);
    Display2.resetClip(graphics);
  }
  
  public static void drawFramedBox(Graphics graphics, int x, int y, int w, int h) {
    fillRect(x, y, w, h, palette[0], graphics);
    graphics.setColor(palette[2]);
    graphics.drawRect(x, y, w, h);
    graphics.setColor(12450472);
    graphics.drawRect(x + 1, y + 1, w - 2, h - 2);
    graphics.setColor(5738823);
    graphics.drawRect(x + 2, y + 2, w - 4, h - 4);
  }
  
  public static void fillRect(int x, int y, int w, int h, int color, Graphics g) { g.setColor(color);
    g.fillRect(x, y, w, h);
  }
}
