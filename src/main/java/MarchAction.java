/**
 * Sends a march built from the first two cards' ids when canMarch accepts the cards, then closes
 * dialogs.
 */
final class MarchAction implements Action {
	private final Card[] cards;

	MarchAction(Card[] cards) {
		this.cards = cards;
	}

	public final void execute() {
		if (GameActions.canMarch(cards)) {
			Messenger.getInstance().sendMarch(cards[0].getId(), cards[1].getId());
			Display2.closeDialogs();
			Controller.refresh();
			Display2.activeList = null;
		}
	}
}
