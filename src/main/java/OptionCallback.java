/** One of the four option buttons of the main menu (MenuScreen case 1): hands its index to the world screen. */
public final class OptionCallback implements Action {
  private final int index;

  public OptionCallback(int index) {
    this.index = index;
  }

  public final void execute() {
    WorldScreen.applyOption(this.index);
  }
}
