/*
 * Shows a modal grid of cells, five columns and up to seven rows, drawn over a parent screen. open
 * records the parent and resets the focus, setCellData hands the cell array to the shared scroller
 * for layout, and select keeps focusIndex in step with the base class state. Back (command 0)
 * returns to the parent; Select (command 1) also returns and sends the focused cell index through
 * Actions for WorldScreen.selectionTarget.
 */
import javax.microedition.lcdui.Graphics;

public final class GridScreen extends GameScreen {
  public static GridScreen instance = null;
  private GameScreen child;
  private int columns = 5;
  private int rows = 7;
  private int cellSize;
  private int[] cellData;
  /** The focused cell: the screen base's state, copied at each select. */
  private int focusIndex;

  public static GridScreen getInstance() {
    return instance != null?instance:(instance = new GridScreen());
  }

  public final void open(GameScreen parent) {
    super.show();
    this.child = parent;
    this.focusIndex = 0;
    // Both the local focus and the base state go back to 0, so a reopened grid starts on its first
    // cell.
    this.state = 0;
  }

  /**
   * The commands come from the constructor's items: 0 is Back and 1 is Select. Both switch the
   * scroller off before the parent is shown again.
   */
  public final void onCommand(int command, int argument) {
    switch(command) {
      case 0: {
        Scroller scroller = Display2.scroller;
        scroller.active = false;
        this.child.show();
        return;
      }
      case 1: {
        Scroller scroller = Display2.scroller;
        scroller.active = false;
        this.child.show();
        Actions.getInstance().sendGridChoice(WorldScreen.selectionTarget, this.focusIndex);
        break;
      }
      default:
    }
  }

  public GridScreen() {
    this.rightItem = new MenuItem(Text.back, 0);
    this.middleItem = new MenuItem(Text.select, 1);
    this.cellSize = 20;
    // Cell size is 20 by default or 30 per touch level, and any screen narrower than 176 px forces
    // 15. Rows then shrink to fit above the soft keys. For example, height 220, softKeyHeight 20
    // and cellSize 30 give 7*30=210, which exceeds 200, so rows becomes 200/30=6.
    if(Display2.touchLevel > 0) {
      this.cellSize = Display2.touchLevel * 30;
    }

    if(Display2.width < 176) {
      this.cellSize = 15;
    }

    if(this.rows * this.cellSize > Display2.height - Display2.softKeyHeight) {
      this.rows = (Display2.height - Display2.softKeyHeight) / this.cellSize;
    }

  }

  public final void select(int index, boolean confirm) {
    // A confirming select on the cell that already has focus presses Select. focusIndex is
    // compared before super.select changes state, so the first tap only moves the focus and the
    // second tap sends the choice.
    if(confirm && this.focusIndex == index && this.middleItem != null) {
      this.middleItem.press();
    }

    super.select(index, confirm);
    this.focusIndex = this.state;
  }

  public final void setCellData(int[] cells) {
    this.cellData = cells;
    // The origin matches the panel that paint draws, shifted 4 px inward. The content height is
    // cells.length/columns rows of cellSize, so integer division drops a partial last row. The
    // visible height loses 30 px when touchLevel is 0.
    Display2.scroller.setup(Display2.centerX - (this.cellSize * this.columns + 10) / 2 + 4, Display2.centerY - this.cellSize * this.rows / 2, this.cellSize, this.cellSize, this.columns * this.cellSize, this.cellData.length / this.columns * this.cellSize, this.cellSize * this.columns, this.cellSize * this.rows - (Display2.touchLevel == 0?30:0), cells.length);
  }

  public final void handleInput() {
    super.handleInput();
  }

  public final void update() {
    this.child.update();
  }

  public final void paint(Graphics graphics) {
    graphics.translate(0, 0);
    graphics.setClip(0, 0, Display2.width, Display2.height);
    // The parent is painted first as the background. The panel is 10 px wider than the columns and
    // is centred on the display, and the grid is drawn inside it with the focus state.
    this.child.paintAsBackground(graphics);
    Display2.painter.drawPanel(graphics, Display2.centerX - (this.cellSize * this.columns + 10) / 2, Display2.centerY - this.cellSize * this.rows / 2, this.cellSize * this.columns + 10, this.cellSize * this.rows);
    Display2.painter.drawGrid(graphics, this.cellSize, this.columns, this.rows, this.focused, this.state, this.cellData);
    super.paint(graphics);
  }
}
