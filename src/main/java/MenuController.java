/**
 * Runs the choice of a text panel: TextScreen's OK item (case 1) hands over the panel's mode, a
 * MenuScreen command (MenuScreen.onItemCommand), run after the panel closes.
 */
final class MenuController {
  private static MenuController instance;

  static MenuController getInstance() {
    if(instance == null) {
      instance = new MenuController();
    }

    return instance;
  }

  final void onSelect(byte mode) {
    if(TextScreen.instance != null) {
      TextScreen.instance.onCommand(0, 0);
    }

    MenuScreen.getInstance().onItemCommand(mode, 0);
  }
}
