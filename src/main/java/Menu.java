import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The item panel (the same object is the TabScreen of MenuScreen.openStore): tabs of item entries drawn as a grid of
 * cells, with an info area under the grid that the focused entry fills from its update() hook
 * (Menu.clear / addLine). A tab holding one entry without action or command is a whole-panel view
 * (StatsPanel, EquipSlotPanel, a result).
 * Fire or a tap on the focused cell runs the entry (its action, else its command goes to the screen
 * the panel was opened over); back or a tap outside the panel closes it.
 */
public class Menu extends GameScreen {

  public static Menu instance;

  /** Side of an entry's cell; entries draw their picture inside (x, y, iconSize, iconSize). */
  public static int iconSize = 30;

  /** Size of the panel's content area (whole-panel entries draw relative to its top left). */
  public static int panelWidth;
  public static int height;

  /** Index of the focused entry in the current tab. */
  public static int focusedIndex;

  /** The kind of list shown: the index of the tab shown (a builder may set it after setContent); army and slot entries fill the info only for their own mode. */
  public static int currentMode;

  /** True while the panel is the current screen (entries fill the info only then). */
  public static boolean visible;

  /** Touch layout: the focus follows taps. */
  public static boolean tapMode;

  /** Info lines under the grid. */
  private static Vector lines = new Vector();

  /** The entries' option list (a popup opened over the panel). */
  public ScrollableMenu selectionMenu;

  /** Item whose press rebuilds the panel after a change (set by the panel's builder; none: a no-op). */
  public MenuItem refreshItem;

  /** Shows the store tabs (MenuScreen.openStore) / the status panel (MenuScreen.showStatus): what a new status rebuilds. */
  public boolean fromMenu;

  public boolean statusShown;

  private String[] titles;
  private Vector[] tabs;
  private int currentTab;
  private GameScreen previousScreen;
  private int panelX;
  private int panelY;
  private int columns = 1;
  private int gridTop;
  private int scrollRow;

  /** The one panel; it is a TabScreen, the name MenuScreen.openStore uses for it. */
  public static Menu getInstance() {
    // Created on first use as a TabScreen, so the item panel and the store are the same object.
    return instance != null ? instance : (instance = new TabScreen());
  }

  public Menu() {
    this.rightItem = new MenuItem(Text.back, 0);
    this.middleItem = new MenuItem(Text.select, 1);
    this.selectionMenu = ScrollableMenu.getInstance();
    // Never null, so refresh can press it without a check.
    this.refreshItem = new MenuItem("", new NoOpCommand());
  }

  /** Sets the tab titles and each tab's entries; entries, when given, fill the first tab that has none. */
  public final void setContent(String[] titles, Vector[] tabs, Vector entries) {
    this.titles = titles;
    this.tabs = tabs;
    // Keeps at least one tab slot, so tabs[0] below is always valid.
    if (this.tabs == null || this.tabs.length == 0) {
      this.tabs = new Vector[1];
    }
    // Only tab 0 is filled, and only when it holds nothing.
    if (entries != null && this.tabs[0] == null) {
      this.tabs[0] = entries;
    }
    // Focus, scroll and mode start again at 0. A builder that wants another currentMode must set
    // it after this call.
    this.currentTab = 0;
    currentMode = 0;
    focusedIndex = 0;
    this.scrollRow = 0;
    this.statusShown = false;
    this.refreshItem = new MenuItem("", new NoOpCommand());
    this.updateTabItem();
    clear();
  }

  /** Replaces the entries of one tab. */
  public final void setTabContent(Vector entries, int tab) {
    if (this.tabs == null || tab >= this.tabs.length) {
      return;
    }
    this.tabs[tab] = entries;
    // If the shown tab shrank below the focus, the focus goes back to the first entry.
    if (tab == this.currentTab && focusedIndex >= this.entryCount()) {
      focusedIndex = 0;
    }
  }

  public final void show() {
    // The panel being shown again over itself keeps the screen it was first opened over, so close
    // still returns there.
    if (Display2.currentScreen != this) {
      this.previousScreen = Display2.currentScreen;
    }
    this.layout();
    visible = true;
    super.show();
  }

  /** Closes the panel and returns to the screen it was opened over. */
  public final void close() {
    visible = false;
    this.fromMenu = false;
    this.statusShown = false;
    clear();
    // With no earlier screen, close only hides the panel's state and shows nothing new.
    if (this.previousScreen != null && this.previousScreen != this) {
      this.previousScreen.show();
    }
  }

  /** Presses the refresh item when the builder set one (after a change the server made). */
  public static void refresh() {
    if (instance != null) {
      instance.refreshItem.press();
    }
  }

  public static void clear() {
    lines.removeAllElements();
  }

  public static void clearInfo() {
    clear();
  }

  public static void clearLines() {
    clear();
  }

  public static void addLine(String line) {
    if (line != null) {
      lines.addElement(line);
    }
  }

  public static void addInfoLine(String line) {
    addLine(line);
  }

  public static void addInfo(String line) {
    addLine(line);
  }

  /** The info lines as the focused entry left them (for tests and the painter). */
  public static Vector getLines() {
    return lines;
  }

  private void layout() {
    // With scale 1, touch, and a 240-wide display: cells 40, panelWidth 232, columns = 228 / 44 =
    // 5.
    int margin = 4 * ItemScreen.scale;
    iconSize = 30 * ItemScreen.scale;
    if (Display2.touchLevel > 0) {
      iconSize += 10 * ItemScreen.scale;
    }
    this.panelX = margin;
    this.panelY = margin;
    panelWidth = Display2.width - 2 * margin;
    height = Display2.height - Display2.softKeyHeight - 2 * margin;
    // A title row is reserved only when there are titles.
    this.gridTop = this.titles != null && this.titles.length > 0 ? Display2.font.getLineHeight() + 2 * margin : margin;
    // At least one column, so the index arithmetic never divides by zero.
    this.columns = Math.max(1, (panelWidth - margin) / (iconSize + margin));
    tapMode = Display2.touchLevel > 0;
  }

  private Vector entries() {
    if (this.tabs == null || this.currentTab >= this.tabs.length) {
      return null;
    }
    return this.tabs[this.currentTab];
  }

  private int entryCount() {
    Vector entries = this.entries();
    return entries == null ? 0 : entries.size();
  }

  /** Whether the panel shows these entries (a list that a new status rebuilds). */
  public final boolean shows(Vector items) {
    Vector entries = this.entries();
    // The panel is taken to show a list when its current tab holds that list's first element. An
    // empty or null list never matches.
    return visible && entries != null && items != null && items.size() > 0 && entries.contains(items.elementAt(0));
  }

  /** The focused entry, or null. */
  public final MenuItem focusedItem() {
    Vector entries = this.entries();
    if (entries == null || focusedIndex < 0 || focusedIndex >= entries.size()) {
      return null;
    }
    return (MenuItem)entries.elementAt(focusedIndex);
  }

  private int rowsVisible() {
    // At least one row, so scrolling still moves the focused row into view.
    int rows = (height - this.gridTop - this.infoHeight()) / (iconSize + 4 * ItemScreen.scale);
    return rows < 1 ? 1 : rows;
  }

  private int infoHeight() {
    // Room for four info lines; paint draws no more than four.
    return 4 * (Display2.font.getLineHeight() + 2);
  }

  private int cellX(int index) {
    return this.panelX + 4 * ItemScreen.scale + index % this.columns * (iconSize + 4 * ItemScreen.scale);
  }

  private int cellY(int index) {
    // Rows above scrollRow get negative offsets; only rows in view are drawn and hit-tested.
    return this.panelY + this.gridTop + (index / this.columns - this.scrollRow) * (iconSize + 4 * ItemScreen.scale);
  }

  public final int getTab() {
    return this.currentTab;
  }

  /** Shows another tab (kept when a panel is rebuilt). */
  public final void setTab(int tab) {
    if (this.tabs != null && tab >= 0 && tab < this.tabs.length) {
      this.currentTab = tab;
      currentMode = tab;
      this.scrollRow = 0;
      this.updateTabItem();
    }
  }

  /** The left soft key shows the next tab's title when there are several tabs. */
  private void updateTabItem() {
    // The soft key appears only when every tab has a title. From the last tab it names the first.
    this.leftItem = this.tabs != null && this.tabs.length > 1 && this.titles != null && this.titles.length == this.tabs.length
        ? new MenuItem(this.titles[(this.currentTab + 1) % this.tabs.length], 2) : null;
  }

  /** A tab holding one entry with neither action nor command is drawn as a whole panel (StatsPanel, EquipSlotPanel, a result). */
  private boolean isPanel() {
    if (this.entryCount() != 1) {
      return false;
    }
    MenuItem item = (MenuItem)this.entries().elementAt(0);
    return item.action == null && item.handler == null && item.command == 0;
  }

  private void switchTab(int tab) {
    if (this.tabs == null || this.tabs.length < 2) {
      return;
    }
    // Adding the length first wraps -1 to the last tab.
    this.currentTab = (tab + this.tabs.length) % this.tabs.length;
    currentMode = this.currentTab;
    focusedIndex = 0;
    this.scrollRow = 0;
    this.updateTabItem();
    clear();
  }

  /** Runs the focused entry: its action, its handler, else its command goes to the screen below. */
  private void runFocused() {
    MenuItem item = this.focusedItem();
    if (item == null) {
      return;
    }
    // Order matters: an action wins over a handler, and a handler over the command.
    if (item.action != null) {
      item.action.execute();
    } else if (item.handler != null) {
      item.handler.onKeyDown(item.command);
    } else if (item instanceof WidgetEntry) {
      // a product of the store (command 6, argument its id): asks to confirm the purchase
      MapConfig.setMode(MapConfig.getInstance(), (byte)1, item.argument);
    } else if (this.previousScreen != null) {
      this.previousScreen.onItemCommand(item.command, item.argument);
    }
  }

  public final void onCommand(int command, int argument) {
    switch (command) {
      case 0:
        this.close();
        return;
      case 1:
        this.runFocused();
        return;
      case 2:
        this.switchTab(this.currentTab + 1);
        return;
      default:
    }
  }

  public final void onUpdate() {
  }

  public final void update() {
    if (this.previousScreen != null) {
      // The screen underneath keeps updating while the panel is open.
      this.previousScreen.update();
    }
    // Recomputed each frame, so it is false whenever another screen is current.
    visible = Display2.currentScreen == this;
    tapMode = Display2.touchLevel > 0;
    int count = this.entryCount();
    // Clamps the focus to the last entry if the list shrank, or to 0 when it is empty.
    if (focusedIndex >= count) {
      focusedIndex = count > 0 ? count - 1 : 0;
    }
    // The info is rebuilt every frame: the label first, then whatever the entry's update adds.
    clear();
    MenuItem item = this.focusedItem();
    if (item != null) {
      addLine(item.label);
      item.update();
    }
  }

  public final void handleInput() {
    int count = this.entryCount();
    if (Display2.pointerPressed) {
      // A press outside the panel closes it and is consumed, so the screen below does not see it.
      if (!Display2.pointerIn(this.panelX, this.panelY, panelWidth, height)) {
        Display2.pointerPressed = false;
        this.close();
        return;
      }
      if (this.titles != null && this.titles.length > 1
          && Display2.pointerIn(this.panelX, this.panelY, panelWidth, this.gridTop)) {
        // Each title gets an equal share of the title row's width.
        int tabWidth = panelWidth / this.titles.length;
        for (int t = 0; t < this.titles.length; ++t) {
          if (Display2.pointerIn(this.panelX + t * tabWidth, this.panelY, tabWidth, this.gridTop)) {
            this.switchTab(t);
          }
        }
      } else {
        // Only cells in view are hit-tested.
        for (int index = this.scrollRow * this.columns; index < count && index < (this.scrollRow + this.rowsVisible()) * this.columns; ++index) {
          if (Display2.pointerIn(this.cellX(index), this.cellY(index), iconSize, iconSize)) {
            // The first tap focuses a cell; a second tap on the focused cell runs it.
            if (index == focusedIndex) {
              Display2.pointerPressed = false;
              this.runFocused();
              return;
            }
            focusedIndex = index;
            break;
          }
        }
      }
      // The press is consumed even when it hit no cell.
      Display2.pointerPressed = false;
    }

    if (count > 0) {
      if (Display2.isKeyPressed(4)) {
        // Left and right wrap through the whole list. Up and down move one row; past the top they
        // jump to the last entry, past the bottom to the first.
        focusedIndex = focusedIndex > 0 ? focusedIndex - 1 : count - 1;
      } else if (Display2.isKeyPressed(6)) {
        focusedIndex = focusedIndex < count - 1 ? focusedIndex + 1 : 0;
      } else if (Display2.isKeyPressed(2)) {
        focusedIndex -= this.columns;
        if (focusedIndex < 0) {
          focusedIndex = count - 1;
        }
      } else if (Display2.isKeyPressed(8)) {
        focusedIndex += this.columns;
        if (focusedIndex >= count) {
          focusedIndex = 0;
        }
      }
      // Scrolls just enough to keep the focused row in view.
      int row = focusedIndex / this.columns;
      if (row < this.scrollRow) {
        this.scrollRow = row;
      } else if (row >= this.scrollRow + this.rowsVisible()) {
        this.scrollRow = row - this.rowsVisible() + 1;
      }
    }
    super.handleInput();
  }

  public final void paint(Graphics g) {
    if (this.previousScreen != null) {
      // The panel is drawn over the screen it was opened on.
      this.previousScreen.paintAsBackground(g);
    }
    Display2.prepareGraphics(g);
    Display2.painter.drawGrid(g, this.panelX, this.panelY, panelWidth, height);
    int lineHeight = Display2.font.getLineHeight() + 2;
    if (this.titles != null) {
      int tabWidth = panelWidth / Math.max(1, this.titles.length);
      for (int t = 0; t < this.titles.length; ++t) {
        if (this.titles[t] != null) {
          if (t == this.currentTab && this.titles.length > 1) {
            Display2.painter.drawPanel(g, this.panelX + t * tabWidth, this.panelY, tabWidth, this.gridTop, 4);
          }
          Display2.font.drawText(g, this.titles[t], this.panelX + t * tabWidth + tabWidth / 2, this.panelY + 4 * ItemScreen.scale, Graphics.HCENTER | Graphics.TOP);
        }
      }
    }

    Vector entries = this.entries();
    int count = this.entryCount();
    if (this.isPanel()) {
      int margin = 4 * ItemScreen.scale;
      // Whole-panel entries draw relative to the content's top left; the translation is undone
      // right after.
      g.translate(this.panelX + margin, this.panelY + this.gridTop);
      ((MenuItem)entries.elementAt(0)).draw(g, 0, 0);
      g.translate(-this.panelX - margin, -(this.panelY + this.gridTop));
    } else {
      int firstShown = this.scrollRow * this.columns;
      // The last row in view may be partial.
      int lastShown = Math.min(count, firstShown + this.rowsVisible() * this.columns);
      for (int index = firstShown; index < lastShown; ++index) {
        MenuItem item = (MenuItem)entries.elementAt(index);
        Display2.painter.drawPanel(g, this.cellX(index), this.cellY(index), iconSize, iconSize, index == focusedIndex ? 4 : 0);
        item.draw(g, this.cellX(index), this.cellY(index));
      }
      int infoY = this.panelY + height - this.infoHeight();
      g.setColor(0x808080);
      g.drawLine(this.panelX + 4, infoY - 2, this.panelX + panelWidth - 4, infoY - 2);
      for (int i = 0; i < lines.size() && i < 4; ++i) {
        Display2.font.drawText(g, (String)lines.elementAt(i), this.panelX + 6 * ItemScreen.scale, infoY + i * lineHeight, Graphics.TOP | Graphics.LEFT);
      }
    }
    super.paint(g);
  }

  /** Opens the focused entry's options (use, equip, drop ...) in the option list over the panel. */
  public static final class ShowOptions implements Action {
    private final Vector options;

    public ShowOptions(Vector options) {
      this.options = options;
    }

    public final void execute() {
      getInstance().selectionMenu.show(this.options, 0);
    }
  }

  /** Asks the server for the player's status again (the panel is rebuilt from the answer). */
  public static final class RequestStatus implements Action {
    public final void execute() {
      Network.getInstance().requestStatus(GameMidlet.localPlayer.id);
    }
  }
}
