/**
 * Text label with a hint, a position from its base class and a marquee offset. advance() moves
 * scrollOffset by one step per call. Once the offset passes length minus the visible width, it
 * restarts at -20. Example: with length 100 and width 60, an offset of 41 becomes -20.
 */
public final class ScrollingLabel extends PositionedBase {
    public String text;
    public String hint;
    public int length;
    private int scrollStep;
    public int scrollOffset;
    public int scrollSpeed;
    /** A menu entry the server offers (WorldScreen.menuEntries / extraEntries): its id, sent back when chosen. */
    public int id;

    public ScrollingLabel() {
        this.scrollStep = 1;
        this.scrollOffset = 0;
        this.scrollSpeed = 0;
    }

    public ScrollingLabel(String text, int length) {
        this.scrollStep = 1;
        this.scrollOffset = 0;
        this.scrollSpeed = 0;
        this.text = text;
        this.length = length;
    }

    public ScrollingLabel(int x, int y, String text) {
        this.scrollStep = 1;
        this.scrollOffset = 0;
        this.scrollSpeed = 0;
        this.x = x;
        this.y = y;
        this.text = text;
    }

    public final void advance(int visibleWidth) {
        this.scrollOffset += this.scrollStep;
        if (this.scrollOffset > this.length - visibleWidth) {
            this.scrollOffset = -20;
        }

    }
}
