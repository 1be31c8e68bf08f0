import javax.microedition.lcdui.Graphics;

/**
 * A soft-key command or an entry of a menu, list or panel: a label with a command and argument
 * handed to the screen, an action run instead, or a screen (handler) that takes the command.
 */
public class MenuItem {
  public String label;

  public int command;

  public int argument;

  public Action action;

  public ItemScreen handler;

  public MenuItem(String label, int command) {
    this.label = label;
    this.command = command;
  }

  public MenuItem(String label, Action action) {
    this.label = label;
    this.action = action;
  }

  public MenuItem(String label, int command, int argument) {
    this(label, command);
    this.argument = argument;
  }

  public MenuItem(String label, int command, ItemScreen handler) {
    this(label, command);
    this.handler = handler;
  }

  /** Draws the item's picture at (x, y); plain items have none. */
  public void draw(Graphics g, int x, int y) {
  }

  /** Called every frame while the item is shown, so the focused item can fill Menu's info lines. */
  public void update() {
  }

  /** Fires the item as the current screen does with its soft keys. */
  public final void press() {
    Display2.currentScreen.execute(this);
  }
}
