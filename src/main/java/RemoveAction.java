/**
 * Sends a remove for the item id with -1, then presses the menu's refresh item.
 */
final class RemoveAction implements Action {
    private final short itemId;

    RemoveAction(short itemId) {
        this.itemId = itemId;
    }

    public final void execute() {
        Messenger.getInstance().sendRemove(itemId, -1);
        Menu.getInstance().refreshItem.press();
    }
}
