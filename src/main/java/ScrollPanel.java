/*
 * A scrolling text log, used for chat tabs, that wraps added text, keeps up to 100 lines and draws
 * only the lines in view. The scroll fields are static, so all panels share one position, target
 * and limit. addText and updateScrollRange keep the view pinned to the bottom when it was within
 * one line of it. update turns keys, drags and flings into targetScroll, then eases scrollY toward
 * it each tick. A drag can overshoot either end by half the view before springing back.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollPanel {
   public boolean initialized;
   public String title;
   public MenuItem leftItem;
   public MenuItem rightItem;
   public Vector lines = new Vector();
   public String inputText = "";
   public int type;
   public boolean showInput;
   public int viewHeight;
   /**
    * The height of one wrapped line, used to convert between line indices and scroll pixels.
    */
   private static int lineHeight = Display2.textFont.getHeight();
   /**
    * targetScroll is where the view is heading, and scrollY is where it is drawn. scrollAccum
    * carries the sixteenths left over from easing.
    */
   public static int targetScroll;
   private static int scrollY;
   private static int scrollAccum;
   private static int scrollStep;
   /**
    * The total text height minus the view height, kept at 0 or more.
    */
   public static int maxScroll;
   private int dragStartScroll = 0;
   /**
    * The fling speed. scrollY moves by a tenth of it each tick while in range.
    */
   private int velocity;
   private int dragStartY;
   private boolean dragging = false;
   private long tickCount;
   private long dragStartTick;

   public ScrollPanel(String title, int type, MenuItem leftItem, MenuItem rightItem, boolean showInput) {
      this.title = title;
      this.type = type;
      this.leftItem = leftItem;
      this.showInput = showInput;
      // With no right item given, the active chat tab's back item is used instead.
      if(rightItem == null && ChatScreen.activeTab != null) {
         this.rightItem = ChatScreen.activeTab.backItem;
      } else {
         this.rightItem = rightItem;
      }

      // reset needs viewHeight, and it recomputes viewHeight again itself.
      this.updateViewHeight();
      this.reset();
      this.initialized = true;
   }

   private void updateViewHeight() {
      // The view is the selection menu height, less the header, two screen units, 7 pixels, and
      // the input field when it is shown.
      this.viewHeight = SelectionMenu.getInstance().height - SelectionMenu.headerHeight - (ItemScreen.screenWidthUnit << 1) - 7 - (this.showInput?ChatScreen.inputField.height:0);
   }

   public final void addText(String text) {
      // Text wraps to the screen width, less both margins, 30 pixels, and 10 more for each scale
      // step above 1.
      Vector wrapped = Display2.textFont.splitLines(text, Display2.screenWidth - ((ChatScreen.margin << 1) + 30 + 10 * (ItemScreen.scale - 1)));
      int count = wrapped.size();
      // This is checked before adding, so a reader at the bottom keeps following new text while
      // one scrolled up stays put.
      boolean atBottom = MathUtil.abs(targetScroll - maxScroll) <= lineHeight;

      for(int index = 0; index < count; ++index) {
         this.lines.addElement(wrapped.elementAt(index));
         // keep at most 100 lines
         if(this.lines.size() > 100) {
            this.lines.removeElementAt(0);
         }
      }

      // Only the selected tab's panel updates the shared scroll state. Other panels just collect
      // lines.
      if(ChatScreen.getInstance().getPanel(ChatScreen.getInstance().selectedTab) == this) {
         this.updateScrollRange();
         if(atBottom) {
            targetScroll = maxScroll;
         }
      }

   }

   public final void updateScrollRange() {
      int count = this.lines.size();
      ScrollBar.getInstance().setRange(count * lineHeight, this.viewHeight);
      // For example, 30 lines of 12 pixels in a 200-pixel view give 360 - 200 = 160.
      maxScroll = count * lineHeight - this.viewHeight;
      if(maxScroll < 0) {
         maxScroll = 0;
      }

      // stay at the bottom when already close to it
      if(MathUtil.abs(targetScroll - maxScroll) <= lineHeight) {
         targetScroll = maxScroll;
      }

   }

   public final void paint(Graphics g) {
      ScrollBar.getInstance().paint(g, Display2.screenWidth - 50);
      // The clip is set before the shift by scrollY, so lines scrolled outside the view are cut
      // off.
      g.setClip(0, 0, Display2.screenWidth - (ChatScreen.margin << 1), this.viewHeight + 4);
      g.translate(0, -scrollY);
      int first = scrollY / lineHeight;
      if(first < 0) {
         first = 0;
      }

      int last = first + this.viewHeight / lineHeight + 1;
      if(last > this.lines.size()) {
         last = this.lines.size();
      }

      for(int index = first; index < last; ++index) {
         String line = (String)this.lines.elementAt(index);
         Display2.textFont.drawString(g, line, 10 * ItemScreen.scale, index * lineHeight + 5, 0);
      }

   }

   public final void update() {
      ++this.tickCount;
      boolean keyScrolled = false;
      // Held keys 2 and 8 move the target one line per tick. Such key moves are clamped to
      // 0..maxScroll further down.
      if(Display2.keyHeld[2]) {
         keyScrolled = true;
         targetScroll -= lineHeight;
      } else if(Display2.keyHeld[8]) {
         targetScroll += lineHeight;
         keyScrolled = true;
      }

      // A press starts a drag from the current position and stops any fling. The flag is consumed
      // here.
      if(Display2.pointerPressed) {
         Display2.pointerPressed = false;
         this.dragStartScroll = scrollY;
         this.dragging = true;
         this.velocity = 0;
      }

      if(this.dragging) {
         if(Display2.pointerDragged) {
            // Every third tick, the pointer y and the tick are sampled as the reference for
            // measuring a fling.
            if(Display2.tick % 3 == 0) {
               this.dragStartY = Display2.pointerY;
               this.dragStartTick = this.tickCount;
            }

            this.velocity = 0;
            // Past either end, the view follows only half the drag distance.
            if((targetScroll = this.dragStartScroll + Display2.dragOffset()) < 0 || targetScroll > maxScroll) {
               targetScroll = this.dragStartScroll + Display2.dragOffset() / 2;
            }

            scrollY = targetScroll;
         }

         if(Display2.pointerReleased) {
            int elapsed = (int)(this.tickCount - this.dragStartTick);
            int distance;
            // A release more than 40 pixels from the last sample, within 10 ticks and away from
            // both ends, starts a fling. For example, 60 pixels in 3 ticks gives velocity 200.
            if(MathUtil.abs(distance = this.dragStartY - Display2.pointerY) > 40 && elapsed < 10 && targetScroll > 0 && targetScroll < maxScroll) {
               this.velocity = distance / elapsed * 10;
            }

            this.dragStartTick = -1L;
         }
      }

      if(keyScrolled) {
         if(targetScroll < 0) {
            targetScroll = 0;
         }

         if(targetScroll > maxScroll) {
            targetScroll = maxScroll;
         }
      }

      if(this.velocity != 0) {
         // Outside the range, a fling loses a quarter of its speed each tick and stops once a
         // tenth of it is 1 or less.
         if(scrollY < 0 || scrollY > maxScroll) {
            this.velocity -= this.velocity / 4;
            scrollY += this.velocity / 20;
            if(this.velocity / 10 <= 1) {
               this.velocity = 0;
            }
         }

         // Overshoot is capped at half the view height. There the fling stops and the target snaps
         // to the nearest end.
         if(scrollY < 0) {
            if(scrollY < -this.viewHeight / 2) {
               scrollY = -this.viewHeight / 2;
               targetScroll = 0;
               this.velocity = 0;
            }
         } else if(scrollY > maxScroll) {
            if(scrollY > maxScroll + this.viewHeight / 2) {
               scrollY = maxScroll + this.viewHeight / 2;
               targetScroll = maxScroll;
               this.velocity = 0;
            }
         } else {
            scrollY += this.velocity / 10;
         }

         targetScroll = scrollY;
         // Friction removes a tenth of the speed each tick until under 10 remains.
         this.velocity -= this.velocity / 10;
         if(this.velocity / 10 == 0) {
            this.velocity = 0;
         }
      } else if(scrollY < 0) {
         targetScroll = 0;
      } else if(scrollY > maxScroll) {
         targetScroll = maxScroll;
      }

      // ease the scroll position towards the target
      if(scrollY != targetScroll) {
         // Each tick closes a quarter of the gap, carrying the fraction in scrollAccum. A gap of
         // 10 adds 40 sixteenths, moves 2 pixels and keeps 8.
         scrollStep = targetScroll - scrollY << 2;
         scrollAccum += scrollStep;
         scrollY += scrollAccum >> 4;
         scrollAccum &= 15;
      }

      ScrollBar.getInstance().update(scrollY, targetScroll);
   }

   public final void reset() {
      this.updateViewHeight();
      scrollY = 0;
      targetScroll = 0;
      this.updateScrollRange();
      // This puts the target back at scrollY, undoing any bottom-pinning that updateScrollRange
      // just applied, so the panel starts at the top.
      targetScroll = scrollY;
   }
}
