/*
 * Shows a list of text lines in a framed panel, as a singleton dialog with a close button in the
 * middle. onShow makes it the active dialog only when it has at least one line. Pressing option 0
 * closes the dialog and drops the singleton, so the next getInstance builds a fresh menu with no
 * lines. paint draws the frame, then each line, then the base screen's items on top.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChatMenu extends ItemScreen {
   public Vector lines;
   private static ChatMenu instance;
   public int y = 0;
   public int height;
   public int x;
   public int panelWidth;
   public int panelY;
   public String title = "";

   public static ChatMenu getInstance() {
      if(instance == null) {
         instance = new ChatMenu();
      }

      return instance;
   }

   public final void onKeyDown(int option) {
      switch(option) {
      case 0:
         Display2.closeDialog();
         // Clearing the instance discards the lines and title, so a menu opened again starts
         // empty.
         instance = null;
         break;
      default:
         break;
      }
   }

   public ChatMenu() {
      this.middleItem = new MenuItem(Strings.close, 0, this);
   }

   public final void noop() {
   }

   public final void onShow() {
      if(this.lines != null && this.lines.size() > 0) {
         Display2.activeDialog = this;
      }

   }

   public final void paint(Graphics g) {
      Display2.panelFrame.draw(g, this.x, this.y, this.panelWidth, this.height, 0);
      // The first line sits below the header, shifted down by five pixels plus one screen unit,
      // less half a font height.
      int lineY = this.y + SelectionMenu.headerHeight + (5 + ItemScreen.screenWidthUnit - ItemScreen.mainFontHeight / 2);

      String line;
      // index advances at the end of the body, while lineY grows by one font height for each line.
      for(int index = 0; index < this.lines.size(); lineY += ItemScreen.mainFontHeight) {
         // lines starting with "0" are centered headings
         if((line = (String)this.lines.elementAt(index)).substring(0, 1).equals("0")) {
            Display2.headerFont.drawString(g, line.substring(1), this.x + this.panelWidth / 2, lineY + 3 + ItemScreen.mainFontHeight / 2 - ItemScreen.labelFontHeight / 2, 2);
         } else {
            // All other lines are drawn with the body font, 15 pixels in from the panel's left
            // edge.
            Display2.bodyFont.drawString(g, line, this.x + 15, lineY + 3, 0);
         }

         ++index;
      }

      super.paint(g);
   }
}
