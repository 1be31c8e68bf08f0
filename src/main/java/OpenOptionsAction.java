/**
 * Shows the confirmLeave prompt through Display2.showConfirm, with a LeaveAction attached to it.
 */
final class OpenOptionsAction implements Action {
   public final void execute() {
      Display2.showConfirm(Strings.confirmLeave, new LeaveAction());
   }

   OpenOptionsAction() {
   }
}
