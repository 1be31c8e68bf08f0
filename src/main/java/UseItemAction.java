/**
 * Sends the chosen item action through the messenger.
 */
final class UseItemAction implements Action {
    private final int mode;
    private final int slot;
    private final EquipEntry item;

    UseItemAction(int mode, int slot, EquipEntry item) {
        this.mode = mode;
        this.slot = slot;
        this.item = item;
    }

    public final void execute() {
        // Modes 2 and 3 send a use with flag 1 and 0 for this slot. Every other mode goes out as a
        // byte command for the item.
        if (mode == 2) {
            Messenger.getInstance().sendUse(1, slot, item.id);
        } else if (mode == 3) {
            Messenger.getInstance().sendUse(0, slot, item.id);
        } else {
            Messenger.getInstance().sendCommand(item.id, (byte) mode);
        }

        // The dialog closes whichever message was sent.
        Display2.closeDialog();
    }
}
