/**
 * The yes of the prompt a player's invitation opens (frame -68 result 0): accepts it, the server
 * is told with request 10 and that player's id.
 */
final class ConfirmFighterAction implements Action {
  private final int fighterId;

  ConfirmFighterAction(int fighterId) {
    this.fighterId = fighterId;
  }

  public final void execute() {
    WorldScreen.pendingFighterId = this.fighterId;
    Messenger.getInstance().sendRequest(10, this.fighterId);
    Display2.closeDialogs();
  }
}
