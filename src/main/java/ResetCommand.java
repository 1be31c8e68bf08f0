/**
 * Action that calls GameActions.restart when run.
 */
final class ResetCommand implements Action {
  public final void execute() {
    GameActions.restart();
  }
}
