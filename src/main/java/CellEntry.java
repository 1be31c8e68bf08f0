/*
 * A menu entry that draws one cell of the shared menu font, looked up by a single flat cell index.
 */
import javax.microedition.lcdui.Graphics;

final class CellEntry extends MenuItem {
   private final int cellIndex;

   CellEntry(String label, int command, int cellIndex) {
      super(label, command);
      this.cellIndex = cellIndex;
   }

   public final void draw(Graphics g, int x, int y) {
      // The flat index is split by the font's column count. For example, index 7 with 5 columns
      // gives 1 and 2.
      ScrollableMenu.font.drawCell(this.cellIndex / ScrollableMenu.font.columns, this.cellIndex % ScrollableMenu.font.columns, x, y, 3, g);
   }
}
