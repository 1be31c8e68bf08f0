final class ResetAction2 implements Action {
   public final void execute() {
      Display2.waiting = false;
      Display2.pendingScreen = null;
      Renderer.paused = false;
      WorldScreen.getInstance().viewMode = WorldScreen.getInstance().defaultViewMode;
      WorldScreen.getInstance().reset();
      SessionCache.getInstance().reset();
   }

   ResetAction2() {
   }
}
