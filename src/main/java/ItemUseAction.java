/**
 * Uses the stored item through Messenger, passing -1, then closes the selection menu.
 */
final class ItemUseAction implements Action {
	private final short itemId;
	
	ItemUseAction(short itemId) {
		this.itemId = itemId;
	}
	
	public final void execute() {
		Messenger.getInstance().useItem(itemId, -1);
		Menu.getInstance().selectionMenu.close();
	}
}
