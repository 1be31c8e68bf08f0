/**
 * Sends a request through the shared Messenger with the entry's scrollSpeed and the id of
 * GameActions.selected, or -1 when nothing is selected.
 */
final class ContinueAction implements Action {
    private final ScrollingLabel entry;

    ContinueAction(ScrollingLabel entry) {
        this.entry = entry;
    }

    public final void execute() {
        if (GameActions.selected != null) {
            Messenger.getInstance().sendRequest(this.entry.scrollSpeed, GameActions.selected.id);
        } else {
            Messenger.getInstance().sendRequest(this.entry.scrollSpeed, -1);
        }
    }
}
