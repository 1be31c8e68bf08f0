/**
 * An Action that forwards execute to the Action it was built with.
 */
final class DelegatingAction implements Action {
   private final Action action;

   DelegatingAction(Action action) {
      this.action = action;
   }

   public final void execute() {
      this.action.execute();
   }
}
