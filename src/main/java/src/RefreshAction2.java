final class RefreshAction2 implements Action {
   public final void execute() {
      Stats.getInstance().loadDetails(WorldScreen.currentId, WorldScreen.currentType);
   }

   RefreshAction2() {
   }
}
