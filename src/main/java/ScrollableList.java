/*
 * A modal dialog that lists icon-and-label rows in a centred panel and scrolls them by keys,
 * pointer drags and flings. Two offsets drive it. scrollOffset is where input wants the list to
 * be, and targetOffset is what paint translates by. handleInput eases targetOffset toward
 * scrollOffset each frame. Any command closes the dialog.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollableList
  extends ItemScreen
{
  private short[] icons;
  private String[] labels;
  private int maxWidth;
  private int height;
  private int rowHeight;
  private int scrollOffset;
  private int targetOffset;
  private int velocity;
  private int delta;
  private int maxScroll;
  private int dragStart = 0;
  private boolean dragging = false;
  private int flingSpeed;
  private int frameCount;
  private int dragFrame;
  private int dragY;
  
  /**
   * The panel width fits the widest label plus 40 scaled pixels for the icon column, which
   * overrides the earlier 200-pixel value. icons sets the row count, so labels needs at least as
   * many entries.
   */
  public ScrollableList(short[] icons, String[] labels) {
    this.icons = icons;
    this.labels = labels;
    rightItem = new MenuItem(Strings.back, null);
    height = 150 * ItemScreen.scale;
    maxWidth = 200 * ItemScreen.scale;
    maxWidth = 0;
    for (int i = 0; i < labels.length; i++) {
      int w = Display2.font.stringWidth(labels[i]) + 40 * ItemScreen.scale;
      if (w > maxWidth) maxWidth = w;
    }
    rowHeight = GameScene.lineHeight + 5 * ItemScreen.scale;
    // The scroll range is the list height minus the visible area. Example: at scale 1 with a line
    // height of 15, rows are 20 high, so ten rows need 200-140 = 60 pixels of scroll. A list that
    // fits gets 0.
    maxScroll = icons.length * rowHeight - (height - 10 * ItemScreen.scale);
    if (maxScroll < 0) maxScroll = 0;
  }
  
  public final void onCommand(int command, int argument) { Display2.closeDialog(); }

  public final void handleInput() {
    frameCount += 1;
    int s = 0;
    if (Display2.pointerPressed) {
    	boolean hit = (Display2.isPointerInRect((Display2.screenWidth - maxWidth) / 2, (Display2.screenHeight - height) / 2, maxWidth, height));
    	// A press inside the panel starts a drag from the currently drawn offset and cancels any
    	// fling.
    	if (hit && !dragging) { dragStart = targetOffset; dragging = true; flingSpeed = 0; }
    }
    if (dragging) {
      int delta = Display2.dragDelta();
      if (Display2.pointerDragged) {
        // Every third drag tick samples the pointer position and frame number, giving the fling a
        // recent reference point.
        if (Display2.dragTick % 3 == 0) { dragY = Display2.pointerY; dragFrame = frameCount; }
        scrollOffset = (dragStart + delta);
        flingSpeed = 0;
        // Past either end, the drag moves only half as far, which gives a rubber-band pull.
        if (scrollOffset < 0 || scrollOffset > maxScroll) scrollOffset = (dragStart + delta / 2);
        targetOffset = scrollOffset;
      }
      if (Display2.pointerReleased) {
        dragging = false;
        int frames = frameCount - dragFrame;
        int distance = dragY - Display2.pointerY;
        // A fling needs more than 40 pixels since the last sample, under 10 frames, and an offset
        // inside the range. A 60-pixel move over 3 frames gives a speed of 60/3*10 = 200.
        if (MathUtil.abs(distance) > 40) { if (frames < 10 && scrollOffset > 0 && scrollOffset < maxScroll) flingSpeed = (distance / frames * 10); }
        dragFrame = -1;
        if (Math.abs(delta) < 10) scrollOffset = (dragStart + delta);
      }
    }
    // Key state 2 moves one line back and key state 8 one line forward. Only these key moves are
    // clamped to the range straight away.
    if (Display2.keyStates[2]) {
      s = 1;
      scrollOffset -= GameScene.lineHeight;
    } else if (Display2.keyStates[8]) {
      s = 1;
      scrollOffset += GameScene.lineHeight;
    }

    if (s != 0) {
      if (scrollOffset < 0) scrollOffset = 0;
      if (scrollOffset > maxScroll) { scrollOffset = maxScroll; }}
    if (flingSpeed != 0) {
      // Beyond an end, the fling loses a quarter of its speed each frame and moves a further
      // speed/20. It halts once the target passes half a panel height beyond that end, and
      // scrollOffset is pinned to the end.
      if (targetOffset < 0 || targetOffset > maxScroll) {
        flingSpeed -= flingSpeed / 4;
        targetOffset += flingSpeed / 20;
        if (flingSpeed / 10 <= 1) flingSpeed = 0;
      }
      if (targetOffset < 0) { if (targetOffset < -height / 2) { targetOffset = -height / 2; scrollOffset = 0; flingSpeed = 0; }
      } else if (targetOffset > maxScroll) { if (targetOffset > maxScroll + height / 2) { targetOffset = (maxScroll + height / 2); scrollOffset = maxScroll; flingSpeed = 0; }
      } else { targetOffset += flingSpeed / 10; }
      // Inside the range, the fling moved the target by speed/10, which is 20 at speed 200.
      // scrollOffset follows it so easing adds nothing, and the speed then decays by a tenth each
      // frame until it falls under 10.
      scrollOffset = targetOffset;
      flingSpeed -= flingSpeed / 10;
      if (flingSpeed / 10 == 0) flingSpeed = 0;
    } else if (targetOffset < 0) { scrollOffset = 0;
    } else if (targetOffset > maxScroll) { scrollOffset = maxScroll; }
    // ease the drawn offset toward the requested one in 1/16 steps
    if (targetOffset != scrollOffset) { delta = (scrollOffset - targetOffset << 2);
      // delta is four times the gap, and velocity carries its low four bits between frames, so the
      // target moves about a quarter of the gap. A gap of 10 gives 40, which is a step of 2 with 8
      // carried over.
      velocity += delta; targetOffset += (velocity >> 4); velocity &= 0xF; }
    super.handleInput();
  }
  
  public final void paint(Graphics graphics) {
    // The frame reuses SelectionMenu's spacing, item width, values and hints for its header, with
    // one fixed title.
    Display2.panelRenderer.drawPanel(graphics, (Display2.screenWidth - maxWidth) / 2, (Display2.canvasHeight - height) / 2 - (SelectionMenu.headerHeight + 3 * ItemScreen.scale), height + SelectionMenu.headerHeight + 3 * ItemScreen.scale, maxWidth, 0, 0, SelectionMenu.getInstance().itemSpacing, SelectionMenu.getInstance().itemWidth, SelectionMenu.headerHeight, 1, 1, SelectionMenu.getInstance().values, SelectionMenu.getInstance().hints, "Lịch sử");
    Display2.resetClip(graphics);
    graphics.translate((Display2.screenWidth - maxWidth) / 2, (Display2.canvasHeight - height) / 2);
    graphics.setClip(0, 5 * ItemScreen.scale, maxWidth, height - 10 * ItemScreen.scale);
    // Shifting by -targetOffset scrolls the rows. The clip keeps them inside the panel, with a
    // 5-pixel scaled margin at the top and bottom.
    graphics.translate(0, -targetOffset);
    for (int i = 0; i < icons.length; i++) {
      AnimationRegistry.drawIcon(graphics, icons[i], 15 * ItemScreen.scale, 15 * ItemScreen.scale + i * rowHeight, Graphics.HCENTER | Graphics.VCENTER);
      // Rows are rowHeight apart. Each icon is centred 15 scaled pixels into its row, and each
      // label starts at 35, raised half a line to centre it on the icon.
      Display2.font.drawString(graphics, labels[i], 35 * ItemScreen.scale, 15 * ItemScreen.scale + i * rowHeight - GameScene.lineHeight / 2, 0);
    }
    super.paint(graphics);
  }
}
