/**
 * Clears waiting, pausing and any pending screen, restores the map's default view mode, then
 * resets game actions and the session cache.
 */
final class LeaveAction implements Action {
   public final void execute() {
      Display2.waiting = false;
      Display2.pendingScreen = null;
      Renderer.paused = false;
      MapScreen.getInstance().viewMode = MapScreen.getInstance().defaultViewMode;
      GameActions.getInstance().reset();
      SessionCache.getInstance().reset();
   }

   LeaveAction() {
   }
}
