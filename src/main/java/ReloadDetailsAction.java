/**
 * Reloads the Stats details for the id and type currently held in GameActions.
 */
final class ReloadDetailsAction implements Action {
   public final void execute() {
      Stats.getInstance().loadDetails(GameActions.currentId, GameActions.currentType);
   }

   ReloadDetailsAction() {
   }
}
