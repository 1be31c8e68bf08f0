import javax.microedition.lcdui.Graphics;

/** The vertical scroll bar of a scrolled list or panel: range, position, and a thumb drawn at x. */
public final class ScrollBar {
  private static ScrollBar instance;

  private int total;
  private int view;
  private int position;

  public static ScrollBar getInstance() {
    if (instance == null) {
      instance = new ScrollBar();
    }
    return instance;
  }

  public void setRange(int total, int view) {
    this.total = total;
    this.view = view;
  }

  /** The scroll position (the second value, a target or other axis, is not drawn). */
  public void update(int position, int target) {
    this.position = position;
  }

  /** Draws the bar at x from the top of the current translation over the view height. */
  public void paint(Graphics g, int x) {
    if (this.total <= this.view || this.view <= 0) {
      return;
    }
    int thumb = this.view * this.view / this.total;
    if (thumb < 8) {
      thumb = 8;
    }
    int max = this.total - this.view;
    int pos = this.position < 0 ? 0 : (this.position > max ? max : this.position);
    int top = (this.view - thumb) * pos / max;
    g.setColor(0x404040);
    g.fillRect(x, 0, 4, this.view);
    g.setColor(0xE0E0E0);
    g.fillRect(x, top, 4, thumb);
  }
}
