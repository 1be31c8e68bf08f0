/** Closes the notice MenuScreen.buildMainMenu shows instead of the menu (target fighter -100). */
public final class NoticeHandler implements Action {
  public final void execute() {
    Display2.closeDialog();
  }
}
