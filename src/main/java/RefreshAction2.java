final class RefreshAction2 implements Action {
   public final void execute() {
      Stats.getInstance().loadDetails(GameActions.currentId, GameActions.currentType);
   }

   RefreshAction2() {
   }
}
