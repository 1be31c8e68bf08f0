final class MarchAction implements Action {
	private final Card[] cards;

	MarchAction(Card[] cards) {
		this.cards = cards;
	}

	public final void execute() {
		if (WorldScreen.canMarch(cards)) {
			Messenger.getInstance().sendMarch(cards[0].getId(), cards[1].getId());
			Display2.closeDialogs();
			Menu.refresh();
			Display2.activeList = null;
		}
	}
}
