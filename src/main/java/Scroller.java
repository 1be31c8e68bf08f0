/**
 * Scrolls a grid or list of equal cells of the screen that set it up (GridScreen, FriendListScreen;
 * the screen current at the first frame after setup)
 * and picks cells: a drag scrolls, a tap selects (the screen's select(index, true)), the arrow keys
 * move the focus (select(index, false)). The scroll offset is the static scrollX/scrollY.
 * Display2.scroller (the grid's) and Display2.scrollView (the list's, a ScrollView) are two of them.
 */
public class Scroller {
  public static int scrollX;
  public static int scrollY;

  public boolean active = false;

  private GameScreen owner;
  private int x;
  private int y;
  private int cellWidth;
  private int cellHeight;
  private int contentWidth;
  private int contentHeight;
  private int viewWidth;
  private int viewHeight;
  private int count;
  private int columns = 1;
  private int maxScroll;
  private boolean touching;
  private int startScroll;
  private int focus;

  /** Sets up the grid for the current screen and makes the scroller active for it. */
  public void setup(int x, int y, int cellWidth, int cellHeight, int contentWidth, int contentHeight,
      int viewWidth, int viewHeight, int count) {
    // the screen is bound at the next frame: screens set up before they show themselves
    this.owner = null;
    // owner is cleared above; the next handleInput binds the screen it receives.
    this.x = x;
    this.y = y;
    // Sizes below 1 become 1, so columns and cell lookups never divide by zero.
    this.cellWidth = cellWidth > 0 ? cellWidth : 1;
    this.cellHeight = cellHeight > 0 ? cellHeight : 1;
    this.contentWidth = contentWidth;
    this.contentHeight = contentHeight;
    this.viewWidth = viewWidth;
    this.viewHeight = viewHeight;
    this.count = count;
    // A 200 px wide content with 48 px cells gives 4 columns, at least 1.
    this.columns = contentWidth / this.cellWidth;
    if (this.columns < 1) {
      this.columns = 1;
    }
    this.maxScroll = contentHeight - viewHeight;
    if (this.maxScroll < 0) {
      this.maxScroll = 0;
    }
    scrollX = 0;
    this.focus = 0;
    // scrollY is kept from before and only clamped to the new range; scrollX restarts at 0.
    clamp();
    this.touching = false;
    setOn(true);
  }

  /** Whether the scroller works (GridScreen turns it off with active = false). */
  protected boolean isOn() {
    return this.active;
  }

  protected void setOn(boolean on) {
    this.active = on;
  }

  private void clamp() {
    if (scrollY > this.maxScroll) {
      scrollY = this.maxScroll;
    }
    if (scrollY < 0) {
      scrollY = 0;
    }
  }

  /** The cell under the pointer, or -1. */
  private int cellAtPointer() {
    int px = Display2.pointerX - this.x;
    int py = Display2.pointerY - this.y + scrollY;
    if (px < 0 || px >= this.columns * this.cellWidth || py < 0) {
      return -1;
    }
    // Row times columns plus column: columns 4, 50 px rows, py 120, px 100, cellWidth 48 give cell
    // 10.
    int index = py / this.cellHeight * this.columns + px / this.cellWidth;
    return index < this.count ? index : -1;
  }

  /** Makes the focused cell visible. */
  private void reveal(int index) {
    // Scrolls only as far as needed to show the cell's whole row.
    int top = index / this.columns * this.cellHeight;
    if (top < scrollY) {
      scrollY = top;
    } else if (top + this.cellHeight > scrollY + this.viewHeight) {
      scrollY = top + this.cellHeight - this.viewHeight;
    }
    clamp();
  }

  /** Run by the frame loop before the screen's own input while the scroller is active for it. */
  public void handleInput(GameScreen screen) {
    if (isOn() && this.owner == null && screen != null) {
      this.owner = screen;
      // The focus starts at the screen's state when that is a valid cell.
      if (screen.state >= 0 && screen.state < this.count) {
        this.focus = screen.state;
      }
    }
    if (!isOn() || screen == null || screen != this.owner || this.count <= 0) {
      return;
    }
    if (Display2.pointerPressed && Display2.pointerIn(this.x, this.y, this.viewWidth, this.viewHeight)) {
      this.touching = true;
      this.startScroll = scrollY;
    }
    if (this.touching) {
      if (Display2.pointerDragged) {
        scrollY = this.startScroll + Display2.dragOffset();
        clamp();
      }
      if (Display2.pointerReleased) {
        this.touching = false;
        // A tap is a release that moved under 10 * scale on both axes; a longer drag only scrolls.
        if (Math.abs(Display2.dragOffset()) < 10 * ItemScreen.scale
            && Math.abs(Display2.dragX()) < 10 * ItemScreen.scale) {
          int index = cellAtPointer();
          if (index >= 0) {
            // Consumed so the screen does not handle the same release again.
            Display2.pointerReleased = false;
            this.focus = index;
            screen.select(index, true);
          }
        }
      }
    }
    int focus = this.focus;
    int next = focus;
    // 4 and 6 step one cell, crossing row ends; 2 and 8 step a whole row.
    if (Display2.isKeyPressed(4)) {
      next = focus - 1;
    } else if (Display2.isKeyPressed(6)) {
      next = focus + 1;
    } else if (Display2.isKeyPressed(2)) {
      next = focus - this.columns;
    } else if (Display2.isKeyPressed(8)) {
      next = focus + this.columns;
    }
    // A step outside 0 to count - 1 is ignored.
    if (next != focus && next >= 0 && next < this.count) {
      this.focus = next;
      screen.select(next, false);
      reveal(next);
    }
  }
}
