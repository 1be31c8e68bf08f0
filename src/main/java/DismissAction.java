/** The OK of a server notice (frame -69): closes it and returns to the world. */
final class DismissAction implements Action {
  public final void execute() {
    Display2.closeDialogs();
  }
}
