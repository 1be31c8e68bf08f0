import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The painter of the program: the one UiRenderer that Display2.painter, ui, panelRenderer, frameRenderer,
 * panelFrame, theme, overlayLayer and scene hold. It draws the soft-key row, boxes, frames, highlights,
 * the tabbed text panel, the room grid, the cards of the card game and the backdrop of the server list,
 * with plain MIDP drawing in the colours of SelectionMenu.palette. It also keeps the little state these
 * need: the backdrop's clock (update), the fade over the screen (setAlpha), the scroll of the grid.
 * Rectangles are (x, y, width, height) as the callers pass them.
 */
public final class UiPainter implements UiRenderer {
  private static final int BAR = 0x203818;
  private static final int BAR_LINE = 0x579147;
  private static final int BAR_TEXT = 0xFFFFFF;
  private static final int HIGHLIGHT = 0xA0E2BA;
  private static final int HIGHLIGHT_EDGE = 0x3E8E5E;

  /** Frames counted by update() (the backdrop's clouds and the blinking marks move with it). */
  private int ticks;

  /** Darkness of the fade over the whole screen, 0 (none) .. 255. */
  private int alpha;

  /** Whether the soft-key row is drawn. */
  private boolean visible = true;

  /** First row of the room grid shown (drawList). */
  private int scroll;

  /** The server the backdrop belongs to (setTarget). */
  private Target target;

  /**
   * Made once by the canvas; loads the UI sprite sheets nothing else loads (the placeholders under
   * src/main/resources/ui): the menu icons (ScrollableMenu.font: IconEntry, CellEntry), the wait spinner
   * (ItemPopup.font) and the shop button (MapConfig.buttonSprite).
   */
  public UiPainter() {
    if (ScrollableMenu.font == null) {
      ScrollableMenu.font = SpriteSheet.load("ui/menu", 24, 24);
    }
    if (ItemPopup.font == null) {
      ItemPopup.font = SpriteSheet.load("ui/busy", 16, 16);
    }
    if (MapConfig.buttonSprite == null) {
      MapConfig.buttonSprite = SpriteSheet.load("ui/button", 16, 16);
    }
  }

  public void reset() {
    this.alpha = 0;
    this.scroll = 0;
    this.visible = true;
  }

  public void activate() {
    this.show();
  }

  public void clear() {
    this.alpha = 0;
    this.target = null;
  }

  public void dispose() {
    this.clear();
    this.scroll = 0;
  }

  public void layout() {
    this.scroll = 0;
  }

  public void setAlpha(int alpha) {
    this.alpha = alpha < 0 ? 0 : (alpha > 255 ? 255 : alpha);
  }

  /** Paints the screen now. */
  public void flush() {
    Display2.flushDisplay();
  }

  public void setTarget(Target target) {
    this.target = target;
  }

  public void setScroll(int row) {
    this.scroll = row < 0 ? 0 : row;
  }

  public void hide() {
    this.visible = false;
  }

  public void show() {
    this.visible = true;
  }

  public void update() {
    this.ticks++;
  }

  // ------------------------------------------------------------------ soft keys

  /** The soft-key bar with the three items' labels. */
  public void drawMenuRow(Graphics g, MenuItem left, MenuItem middle, MenuItem right) {
    if (!this.visible) {
      return;
    }
    this.drawBar(g, 0, Display2.height - Display2.softKeyHeight, Display2.softKeyHeight, true);
    this.drawStrings(g, label(left), label(right), label(middle));
  }

  /** The three items as buttons on the soft-key row (the touch layout draws them over a bar of its own). */
  public void drawMenuRowAlt(Graphics g, MenuItem left, MenuItem middle, MenuItem right) {
    int third = Display2.width / 3;
    int top = Display2.height - Display2.softKeyHeight;
    MenuItem[] items = {left, middle, right};
    for (int i = 0; i < 3; i++) {
      if (items[i] != null) {
        g.setColor(BAR_LINE);
        g.fillRoundRect(i * third + 2, top + 2, third - 4, Display2.softKeyHeight - 4, 8, 8);
        g.setColor(BAR_TEXT);
        g.drawRoundRect(i * third + 2, top + 2, third - 5, Display2.softKeyHeight - 5, 8, 8);
        this.text(g, items[i].label, i * third + third / 2, top + (Display2.softKeyHeight - lineHeight()) / 2, 2, BAR_TEXT);
      }
    }
  }

  /** Labels of the soft-key bar: left, right and centre. */
  public void drawStrings(Graphics g, String left, String right, String center) {
    int y = Display2.height - Display2.softKeyHeight + (Display2.softKeyHeight - lineHeight()) / 2;
    this.text(g, left, 4, y, 0, BAR_TEXT);
    this.text(g, center, Display2.width / 2, y, 2, BAR_TEXT);
    this.text(g, right, Display2.width - 4, y, 1, BAR_TEXT);
  }

  /** A bar across the screen from x at y (the soft-key bar's background), with a top line if asked. */
  public void drawBar(Graphics g, int x, int y, int height, boolean topLine) {
    g.setColor(BAR);
    g.fillRect(x, y, Display2.width - x, height);
    if (topLine) {
      g.setColor(BAR_LINE);
      g.drawLine(x, y, Display2.width, y);
    }
  }

  /** The soft key under the released pointer: 0 left, 1 middle, 2 right. */
  public int getMode() {
    int third = Display2.width / 3;
    if (third <= 0 || Display2.pointerX < third) {
      return 0;
    }
    return Display2.pointerX < 2 * third ? 1 : 2;
  }

  /** Touch input of a soft-key row of these items: a release on the row fires the item under it. */
  public void bind(MenuItem left, MenuItem middle, MenuItem right) {
    if (!Display2.pointerReleased
        || !Display2.releasedIn(0, Display2.height - Display2.softKeyHeight, Display2.width, Display2.softKeyHeight)) {
      return;
    }
    int key = this.getMode();
    MenuItem item = key == 0 ? left : (key == 1 ? middle : right);
    if (item != null) {
      ItemScreen owner = Display2.topOverlay();
      if (owner == null) {
        owner = Display2.currentScreen;
      }
      Display2.pointerReleased = false;
      if (owner != null) {
        owner.execute(item);
      }
    }
  }

  // ------------------------------------------------------------------ boxes and frames

  /** A framed box: the plain frame (style 0) or, with style 4, the highlighted one of a selected cell. */
  public void drawPanel(Graphics g, int x, int y, int width, int height, int style) {
    int[] p = SelectionMenu.palette;
    g.setColor(style == 4 ? HIGHLIGHT : p[0]);
    g.fillRoundRect(x, y, width, height, 8, 8);
    g.setColor(style == 4 ? HIGHLIGHT_EDGE : p[1]);
    g.drawRoundRect(x, y, width - 1, height - 1, 8, 8);
    g.setColor(p[2]);
    g.drawRoundRect(x + 1, y + 1, width - 3, height - 3, 8, 8);
  }

  /** A box filled with color, edged with borderColor (style 1: a second edge inside). */
  public void drawBorder(Graphics g, int x, int y, int width, int height, int color, int borderColor, int style) {
    g.setColor(color);
    g.fillRect(x, y, width, height);
    g.setColor(borderColor);
    g.drawRect(x, y, width - 1, height - 1);
    if (style != 0) {
      g.drawRect(x + 2, y + 2, width - 5, height - 5);
    }
  }

  /** A list's frame (SelectionMenu's framed box). */
  public void drawRect(Graphics g, int x, int y, int width, int height) {
    SelectionMenu.drawFramedBox(g, x, y, width, height);
  }

  /** A list's frame on a wide screen: the framed box with a shadow. */
  public void drawOverlay(Graphics g, int x, int y, int width, int height) {
    g.setColor(0x101010);
    g.fillRect(x + 3, y + 3, width, height);
    SelectionMenu.drawFramedBox(g, x, y, width, height);
  }

  /** The panel behind the room grid. */
  public void drawGrid(Graphics g, int x, int y, int width, int height) {
    this.drawPanel(g, x, y, width, height, 0);
  }

  /** A rounded filled shape. */
  public void drawShape(Graphics g, int x, int y, int height, int width) {
    g.setColor(SelectionMenu.palette[1]);
    g.fillRoundRect(x, y, width, height, 10, 10);
  }

  /** The selection bar of a list row. */
  public void drawHighlight(Graphics g, int x, int y, int width, int height) {
    g.setColor(HIGHLIGHT);
    g.fillRoundRect(x, y, width, height, 6, 6);
    g.setColor(HIGHLIGHT_EDGE);
    g.drawRoundRect(x, y, width - 1, height - 1, 6, 6);
  }

  /** The selection bar of a row at y (x 0). */
  public void drawMarker(Graphics g, int y, int width, int height) {
    this.drawHighlight(g, 0, y, width, height);
  }

  /** A lighter selection bar of a row at y (x 0). */
  public void drawMarkerAlt(Graphics g, int y, int width, int height) {
    g.setColor(SelectionMenu.palette[0]);
    g.fillRect(0, y, width, height);
    g.setColor(HIGHLIGHT_EDGE);
    g.drawRect(0, y, width - 1, height - 1);
  }

  /** A box from (startX, startY) of size (endX, endY) with a message and a round badge of size circleSize. */
  public void drawLabeledBox(Graphics g, int startX, int startY, int endX, int endY, int circleSizeX, int circleSizeY, int color,
      String message, int className, int extra) {
    this.drawPanel(g, startX, startY, endX, endY, 0);
    g.setColor(color);
    g.fillArc(startX + 4, startY + (endY - circleSizeY) / 2, circleSizeX, circleSizeY, 0, 360);
    this.text(g, message, startX + circleSizeX + 8, startY + (endY - lineHeight()) / 2, 0, SelectionMenu.palette[2]);
  }

  /** Arrows left of x and right of x + width at y, pushed outward by leftShift / rightShift while pressed. */
  public void drawPanelAlt(Graphics g, int x, int y, int width, int leftShift, int rightShift) {
    int size = 4 * Math.max(1, ItemScreen.scale);
    g.setColor(SelectionMenu.palette[2]);
    int lx = x - leftShift;
    g.fillTriangle(lx, y, lx + size, y - size, lx + size, y + size);
    int rx = x + width + rightShift;
    g.fillTriangle(rx, y, rx - size, y - size, rx - size, y + size);
  }

  // ------------------------------------------------------------------ text and icons

  public void drawText(Graphics g, String text, int x, int y, int anchor) {
    this.text(g, text, x, y, anchor, -1);
  }

  /** The icon (AnimationRegistry frame) with this id centred on (x, y). */
  public void drawIconAt(Graphics g, int key, int x, int y) {
    AnimationRegistry.drawIcon(g, key, x, y, Graphics.HCENTER | Graphics.VCENTER);
  }

  /** The elements of a Vector as lines of text from (x, y). */
  public void drawVector(Graphics g, Vector lines, int y, int x) {
    for (int i = 0; i < lines.size(); i++) {
      this.text(g, String.valueOf(lines.elementAt(i)), x, y + i * lineHeight(), 0, -1);
    }
  }

  /**
   * The tabbed text panel (SelectionMenu, TextScreen, ScrollableList): a framed box at (x, y) of the
   * given height and width, a row of tabs inside its top (headerHeight high), the selected tab itemWidth
   * wide showing text, the others itemSpacing wide; tabs firstVisible .. of maxItems, visibleCount fit.
   * A tab with a hint blinks (values holds each tab's blink phase).
   */
  public void drawTextBlock(Graphics g, int x, int y, int height, int width, int selected, int firstVisible, int itemSpacing,
      int itemWidth, int headerHeight, int maxItems, int visibleCount, int[] values, int[] hints, String text) {
    int[] p = SelectionMenu.palette;
    SelectionMenu.drawFramedBox(g, x, y, width, height);
    int last = maxItems;
    if (maxItems >= visibleCount) {
      last = visibleCount + firstVisible;
    }
    if (last > maxItems) {
      last = maxItems;
    }
    int tabTop = y + 3;
    int tabHeight = headerHeight - 3;
    for (int i = firstVisible; i < last; i++) {
      int tx = x + 3 + (i - firstVisible) * itemSpacing + (i > selected ? itemWidth - itemSpacing : 0);
      int tw = i == selected ? itemWidth : itemSpacing;
      if (tx + tw > x + width - 3) {
        tw = x + width - 3 - tx;
      }
      if (tw <= 0) {
        continue;
      }
      g.setColor(i == selected ? p[0] : p[1]);
      g.fillRect(tx, tabTop, tw - 1, tabHeight);
      g.setColor(p[2]);
      g.drawRect(tx, tabTop, tw - 1, tabHeight);
      boolean blink = hints != null && i < hints.length && hints[i] != 0
          && (this.ticks + (values != null && i < values.length ? values[i] : 0)) % 10 < 5;
      if (blink) {
        g.setColor(0xF0D020);
        g.fillRect(tx + 2, tabTop + 2, tw - 5, 3);
      }
      if (i == selected && text != null) {
        g.setClip(tx, tabTop, tw, tabHeight);
        this.text(g, text, tx + tw / 2, tabTop + (tabHeight - lineHeight()) / 2, 2, p[2]);
        g.setClip(0, 0, Display2.width, Display2.height);
      }
    }
    g.setColor(p[2]);
    g.drawLine(x + 3, y + headerHeight, x + width - 4, y + headerHeight);
  }

  /**
   * The room grid (GridScreen): cells of cellSize in columns, rows of them shown from the scrolled row,
   * centred on the screen like GridScreen's panel; each cell shows its number, filled by its state in
   * cellData (0 free); the focused one is highlighted unless hideCursor.
   */
  public void drawList(Graphics g, int cellSize, int columns, int rows, boolean hideCursor, int focusIndex, int[] cellData) {
    if (cellData == null || columns <= 0) {
      return;
    }
    int left = Display2.centerX - (cellSize * columns + 10) / 2 + 5;
    int top = Display2.centerY - cellSize * rows / 2;
    int firstRow = focusIndex / columns - rows + 1;
    if (firstRow < this.scroll) {
      firstRow = this.scroll;
    }
    if (firstRow > focusIndex / columns) {
      firstRow = focusIndex / columns;
    }
    if (firstRow < 0) {
      firstRow = 0;
    }
    for (int i = firstRow * columns; i < cellData.length && i < (firstRow + rows) * columns; i++) {
      int cx = left + i % columns * cellSize;
      int cy = top + (i / columns - firstRow) * cellSize;
      g.setColor(cellData[i] == 0 ? 0xD8F0C8 : 0xE0A060);
      g.fillRect(cx + 1, cy + 1, cellSize - 2, cellSize - 2);
      g.setColor(SelectionMenu.palette[2]);
      g.drawRect(cx + 1, cy + 1, cellSize - 3, cellSize - 3);
      if (i == focusIndex && !hideCursor) {
        g.setColor(0xFF3030);
        g.drawRect(cx, cy, cellSize - 1, cellSize - 1);
        g.drawRect(cx + 1, cy + 1, cellSize - 3, cellSize - 3);
      }
      this.text(g, String.valueOf(i + 1), cx + cellSize / 2, cy + (cellSize - lineHeight()) / 2, 2, SelectionMenu.palette[2]);
    }
  }

  /** An input box (Card): white, edged, its text and, when focused, the cursor. */
  public void drawCard(Graphics g, int x, int y, int width, int height, Card card, boolean focused) {
    g.setColor(0xFFFFFF);
    g.fillRect(x, y, width, height);
    g.setColor(SelectionMenu.palette[2]);
    g.drawRect(x, y, width - 1, height - 1);
    String text = card.getText();
    int ty = y + (height - lineHeight()) / 2;
    this.text(g, text, x + 3, ty, 0, 0);
    if (focused) {
      int cx = x + 3 + measure(text.substring(0, card.getCursor()));
      g.setColor(0);
      g.drawLine(cx, ty, cx, ty + lineHeight() - 1);
    }
  }

  // ------------------------------------------------------------------ the cards of the card game

  /** A card mostly covered by the next one: its face (or back) with the label in the corner. */
  public void drawBuilding(Graphics g, Building card) {
    this.card(g, card, cardWidth(), cardHeight(), false, false);
  }

  /** A card in motion or with room for its corner: with a shadow. */
  public void drawBuildingShadow(Graphics g, Building card) {
    this.card(g, card, cardWidth(), cardHeight(), true, false);
  }

  /** A whole card: corner label and the label large in the middle. */
  public void drawBuildingLabel(Graphics g, Building card) {
    this.card(g, card, cardWidth(), cardHeight(), true, true);
  }

  /** The small card of a small screen, edged in red when highlighted. */
  public void drawBuildingState(Graphics g, Building card, boolean highlighted) {
    this.card(g, card, 26, 32, false, false);
    if (highlighted) {
      g.setColor(0xFF0000);
      g.drawRect(card.x - 13, card.y - 16, 25, 31);
    }
  }

  // ------------------------------------------------------------------ layers of the whole screen

  /** The backdrop of the server list: a sky from blue to pale blue. */
  public void drawBackground(Graphics g) {
    Display2.prepareGraphics(g);
    int bands = 16;
    for (int i = 0; i < bands; i++) {
      int top = Display2.height * i / bands;
      int bottom = Display2.height * (i + 1) / bands;
      int r = 0x7F + (0xD8 - 0x7F) * i / bands;
      int gr = 0xB2 + (0xEE - 0xB2) * i / bands;
      int b = 0xE0 + (0xFA - 0xE0) * i / bands;
      g.setColor(r, gr, b);
      g.fillRect(0, top, Display2.width, bottom - top);
    }
  }

  /** In front of the backdrop: drifting clouds and the hills above the soft-key bar. */
  public void drawForeground(Graphics g) {
    Display2.prepareGraphics(g);
    int w = Display2.width;
    int ground = Display2.height - Display2.softKeyHeight;
    g.setColor(0xFFFFFF);
    for (int i = 0; i < 3; i++) {
      int cw = w / 4 + i * 10;
      int cx = (this.ticks / (2 + i) + i * w / 3) % (w + cw) - cw;
      int cy = Display2.height / 8 + i * Display2.height / 10;
      g.fillArc(cx, cy, cw, cw / 3, 0, 360);
      g.fillArc(cx + cw / 4, cy - cw / 8, cw / 2, cw / 3, 0, 360);
    }
    g.setColor(0x3E7A3A);
    g.fillArc(-w / 4, ground - Display2.height / 8, w, Display2.height / 4, 0, 180);
    g.setColor(0x4F9A48);
    g.fillArc(w / 3, ground - Display2.height / 10, w, Display2.height / 5, 0, 180);
  }

  /** Over everything: the fade (setAlpha); nothing while it is 0. */
  public void drawOverlayTop(Graphics g) {
    if (this.alpha <= 0) {
      return;
    }
    Display2.prepareGraphics(g);
    int[] row = new int[Display2.width];
    for (int i = 0; i < row.length; i++) {
      row[i] = this.alpha << 24;
    }
    g.drawRGB(row, 0, 0, 0, 0, Display2.width, Display2.height, true);
  }

  /** Shifts what follows by the map translation (x, y). */
  public void drawAt(Graphics g, int translateX, int translateY) {
    g.translate(translateX, translateY);
  }

  // ------------------------------------------------------------------ the names the screens also call these by

  public void drawSoftKeys(Graphics g, MenuItem left, MenuItem middle, MenuItem right) {
    this.drawMenuRow(g, left, middle, right);
  }

  public void paintSoftKeys(Graphics g, MenuItem left, MenuItem middle, MenuItem right) {
    this.drawMenuRowAlt(g, left, middle, right);
  }

  public void updateSoftKeys(MenuItem left, MenuItem middle, MenuItem right) {
    this.bind(left, middle, right);
  }

  public void setCommands(MenuItem left, MenuItem middle, MenuItem right) {
    this.bind(left, middle, right);
  }

  public int hitSoftKey() {
    return this.getMode();
  }

  /** The soft-key bar's background (the touch layout draws its buttons over it). */
  public void drawSoftKeyBackground(Graphics g) {
    this.drawBar(g, 0, Display2.height - Display2.softKeyHeight, Display2.softKeyHeight, true);
  }

  public void paint(Graphics g) {
    this.drawOverlayTop(g);
  }

  public void paintBackground(Graphics g) {
    this.drawBackground(g);
  }

  public void paintForeground(Graphics g) {
    this.drawForeground(g);
  }

  public void draw(Graphics g, int x, int y, int width, int height, int style) {
    this.drawPanel(g, x, y, width, height, style);
  }

  public void drawCell(Graphics g, int x, int y, int width, int height, int style) {
    this.drawPanel(g, x, y, width, height, style);
  }

  public void fillBox(Graphics g, int x, int y, int width, int height, int style) {
    this.drawPanel(g, x, y, width, height, style);
  }

  public void drawFrame(Graphics g, int x, int y, int width, int height, int style) {
    this.drawPanel(g, x, y, width, height, style);
  }

  public void drawFrame(Graphics g, int x, int y, int width, int height) {
    this.drawRect(g, x, y, width, height);
  }

  public void drawPanel(Graphics g, int x, int y, int width, int height) {
    this.drawGrid(g, x, y, width, height);
  }

  public void drawPanel(Graphics g, int x, int y, int width, int height, int color, int borderColor, int style) {
    this.drawBorder(g, x, y, width, height, color, borderColor, style);
  }

  public void drawBorder(Graphics g, int x, int y, int width, int height) {
    this.drawOverlay(g, x, y, width, height);
  }

  public void drawSelection(Graphics g, int x, int y, int width, int height) {
    this.drawHighlight(g, x, y, width, height);
  }

  public void drawHighlight(Graphics g, int y, int width, int height) {
    this.drawMarker(g, y, width, height);
  }

  public void drawScrollArrows(Graphics g, int x, int y, int width, int leftShift, int rightShift) {
    this.drawPanelAlt(g, x, y, width, leftShift, rightShift);
  }

  public void drawGrid(Graphics g, int cellSize, int columns, int rows, boolean hideCursor, int focusIndex, int[] cellData) {
    this.drawList(g, cellSize, columns, rows, hideCursor, focusIndex, cellData);
  }

  public void drawPanel(Graphics g, int x, int y, int height, int width, int selected, int firstVisible, int itemSpacing,
      int itemWidth, int headerHeight, int maxItems, int visibleCount, int[] values, int[] hints, String text) {
    this.drawTextBlock(g, x, y, height, width, selected, firstVisible, itemSpacing, itemWidth, headerHeight, maxItems, visibleCount,
        values, hints, text);
  }

  public void drawFrame(Graphics g, int x, int y, int height, int width, int selected, int firstVisible, int itemSpacing,
      int itemWidth, int headerHeight, int maxItems, int visibleCount, int[] values, int[] hints, String text) {
    this.drawTextBlock(g, x, y, height, width, selected, firstVisible, itemSpacing, itemWidth, headerHeight, maxItems, visibleCount,
        values, hints, text);
  }

  // ------------------------------------------------------------------ helpers

  private void card(Graphics g, Building card, int w, int h, boolean shadow, boolean whole) {
    int x = card.x - w / 2;
    int y = card.y - h / 2;
    if (shadow) {
      g.setColor(0x202020);
      g.fillRoundRect(x + 2, y + 2, w, h, 6, 6);
    }
    boolean face = card.faceUp && card.kind >= 0;
    g.setColor(face ? 0xFFFFFF : 0x2050A0);
    g.fillRoundRect(x, y, w, h, 6, 6);
    g.setColor(0x000000);
    g.drawRoundRect(x, y, w - 1, h - 1, 6, 6);
    if (!face) {
      g.setColor(0x6080C0);
      g.drawRoundRect(x + 3, y + 3, w - 7, h - 7, 4, 4);
      return;
    }
    int color = card.kind % 4 >= 2 ? 0xC00000 : 0x000000;
    String label = card.getLabel();
    this.text(g, label, x + 3, y + 2, 0, color);
    if (whole) {
      this.text(g, label, x + w / 2, y + (h - lineHeight()) / 2, 2, color);
    }
    if (card.selected) {
      g.setColor(HIGHLIGHT_EDGE);
      g.drawRoundRect(x + 1, y + 1, w - 3, h - 3, 6, 6);
    }
  }

  private static int cardWidth() {
    return ItemScreen.scale == 2 ? 144 : (Display2.screenWidth < 150 ? 26 : 54);
  }

  private static int cardHeight() {
    return ItemScreen.scale == 2 ? 194 : (Display2.screenWidth < 150 ? 32 : 72);
  }

  private static String label(MenuItem item) {
    return item == null ? null : item.label;
  }

  /** Text in the program's font (Display2.font), in a colour (-1: the colour set on g); align 0 left, 1 right, 2 centre. */
  private void text(Graphics g, String text, int x, int y, int align, int color) {
    if (text == null || text.length() == 0) {
      return;
    }
    if (color >= 0) {
      g.setColor(color);
    }
    g.setFont(font());
    int anchor = align == 1 ? Graphics.TOP | Graphics.RIGHT : (align == 2 ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT);
    g.drawString(text, x, y, anchor);
  }

  private static Font font() {
    return Display2.font instanceof BitmapFont ? ((BitmapFont) Display2.font).font : Font.getDefaultFont();
  }

  private static int lineHeight() {
    return font().getHeight();
  }

  private static int measure(String text) {
    return font().stringWidth(text);
  }
}
