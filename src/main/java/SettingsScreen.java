import javax.microedition.lcdui.Graphics;

/**
 * The settings the program reads, opened from the main menu (MenuScreen case 5): full screen
 * (Settings.fullScreen, as the corner tap of ItemScreen:84-96 toggles it), the markers over the
 * players (Settings values[1], 1 hides them: NameTag), the music volume
 * (Settings.volume, 0..1000 in steps of 100, handed on as volume / 10 through Settings.setVolume) and the sound option
 * (ToggleSoundCommand, which the server keeps). Keys 2/8 choose a row, 4/6 or fire change it, back or a
 * tap outside the panel closes it.
 */
public final class SettingsScreen extends GameScreen {
  public static SettingsScreen instance;

  private static final int ROWS = 4;

  private GameScreen parentScreen;

  private int row;

  public static SettingsScreen getInstance() {
    return instance != null ? instance : (instance = new SettingsScreen());
  }

  public SettingsScreen() {
    this.rightItem = new MenuItem(Text.back, 0);
    this.middleItem = new MenuItem(Text.select, 1);
  }

  /** Shows the settings over the current screen (the main menu opens it with false). */
  public final void open(boolean fromLogin) {
    // Reopening while the settings are shown keeps the first parent; otherwise back would lead to
    // the settings themselves.
    if (Display2.currentScreen != this) {
      this.parentScreen = Display2.currentScreen;
    }
    // The settings always open on the first row.
    this.row = 0;
    this.show();
  }

  public final void onCommand(int command, int argument) {
    if (command == 0) {
      // With no parent, back does nothing.
      if (this.parentScreen != null) {
        this.parentScreen.show();
      }
    } else if (command == 1) {
      this.change(this.row, 1);
    }
  }

  public final void onUpdate() {
  }

  public static boolean soundOn() {
    // Any state but 0 counts as on, -1 included.
    return MusicPlayer.instance.state != 0;
  }

  /** Changes one setting: step is +1 or -1 (the volume's direction; the toggles ignore it). */
  public final void change(int row, int step) {
    switch (row) {
      case 0:
        // as the corner tap (ItemScreen): full screen hides the top lines
        Settings.fullScreen = !Settings.fullScreen;
        // The top lines follow full screen. sizeChanged is called so the canvas lays out again.
        Hud.visible = !Settings.fullScreen;
        Display2.canvas.sizeChanged(0, 0);
        break;
      case 1:
        // Toggles between 0 and 1; any other stored value becomes 1 (markers hidden).
        Settings.getInstance().values[1] = Settings.getInstance().values[1] == 1 ? 0 : 1;
        break;
      case 2: {
        // Moves in steps of 100 and is clamped to 0..1000. From 950 with step +1 you get 1050,
        // kept at 1000, and setVolume(100). From 50 with step -1 you get 0.
        int volume = Settings.getInstance().volume + 100 * step;
        if (volume < 0) {
          volume = 0;
        } else if (volume > 1000) {
          volume = 1000;
        }
        Settings.getInstance().volume = volume;
        // setVolume gets 0..100.
        Settings.getInstance().setVolume(volume / 10);
        break;
      }
      case 3:
        // Turning sound off sends 1 and sets state 0; turning it on sends 0 and sets state -1. The
        // local state changes without waiting for a reply.
        if (soundOn()) {
          new ToggleSoundCommand((byte)1).execute();
          MusicPlayer.instance.state = 0;
        } else {
          new ToggleSoundCommand((byte)0).execute();
          MusicPlayer.instance.state = -1;
        }
        break;
      default:
    }
  }

  private String rowText(int row) {
    switch (row) {
      case 0:
        return Strings.fullScreenLabel + (Settings.fullScreen ? Strings.onLabel : Strings.offLabel);
      case 1:
        return Strings.markersLabel + (Settings.getInstance().values[1] != 1 ? Strings.onLabel : Strings.offLabel);
      case 2:
        // Shown as 0..10.
        return Strings.volumeLabel + Settings.getInstance().volume / 100;
      default:
        return Strings.soundLabel + (soundOn() ? Strings.onLabel : Strings.offLabel);
    }
  }

  private int rowHeight() {
    return Display2.font.getLineHeight() + 8 * ItemScreen.scale;
  }

  private int top() {
    // The rows are centred on centerY. With h = 20, top is centerY - 40.
    return Display2.centerY - ROWS * this.rowHeight() / 2;
  }

  public final void handleInput() {
    if (Display2.pointerPressed) {
      int h = this.rowHeight();
      // The panel is ROWS + 2 rows high: one above the rows for the title and one below.
      if (!Display2.pointerIn(6, this.top() - h, Display2.width - 12, (ROWS + 2) * h)) {
        // a tap outside the panel closes it (touch layouts have no back key)
        Display2.pointerPressed = false;
        this.onCommand(0, 0);
        return;
      }
      // A tap on a row selects it and changes it as fire would (step +1). A tap inside the panel
      // but off the rows only takes the tap.
      for (int r = 0; r < ROWS; ++r) {
        if (Display2.pointerIn(10, this.top() + r * this.rowHeight(), Display2.width - 20, this.rowHeight())) {
          this.row = r;
          this.change(r, 1);
        }
      }
      // The tap is consumed so it is handled once.
      Display2.pointerPressed = false;
    }
    if (Display2.isKeyPressed(2)) {
      // Wraps around: up from row 0 goes to row 3.
      this.row = (this.row + ROWS - 1) % ROWS;
    } else if (Display2.isKeyPressed(8)) {
      this.row = (this.row + 1) % ROWS;
    } else if (Display2.isKeyPressed(4)) {
      this.change(this.row, -1);
    } else if (Display2.isKeyPressed(6)) {
      this.change(this.row, 1);
    }
    super.handleInput();
  }

  public final void paint(Graphics g) {
    if (this.parentScreen != null) {
      this.parentScreen.paintAsBackground(g);
    }
    Display2.prepareGraphics(g);
    int h = this.rowHeight();
    Display2.painter.drawGrid(g, 6, this.top() - h, Display2.width - 12, (ROWS + 2) * h);
    Display2.font.drawText(g, Text.settingsLabel, Display2.centerX, this.top() - h + 4 * ItemScreen.scale, Graphics.HCENTER | Graphics.TOP);
    for (int r = 0; r < ROWS; ++r) {
      int y = this.top() + r * h;
      // h - 2 leaves a 2-pixel gap between row panels.
      Display2.painter.drawPanel(g, 10, y, Display2.width - 20, h - 2, r == this.row ? 4 : 0);
      Display2.font.drawText(g, this.rowText(r), 16, y + 4 * ItemScreen.scale, Graphics.TOP | Graphics.LEFT);
    }
    super.paint(g);
  }
}
