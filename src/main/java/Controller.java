/** Rebuilds the panel shown after an action changed what it lists (MarchAction). */
public final class Controller {
  private Controller() {
  }

  public static void refresh() {
    Menu.refresh();
  }
}
