/**
 * Posts the cursor's id with this slot and value 1, then pops the screen.
 */
final class RefreshAction implements Action {
    private final int slot;

    RefreshAction(int slot) {
        this.slot = slot;
    }

    public final void execute() {
        EventBus.getInstance().post(Display2.cursor.getId(), slot, 1);
        Display2.popScreen();
    }
}
