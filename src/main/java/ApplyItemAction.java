/**
 * Applies the target slot's item through the Stats singleton, then closes the current dialog.
 */
final class ApplyItemAction implements Action {
    private final Slot target;

    ApplyItemAction(Slot target) {
        this.target = target;
    }

    public final void execute() {
        Stats.getInstance().apply(target.itemId);
        Display2.closeDialog();
    }
}
