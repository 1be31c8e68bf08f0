final class ContinueAction implements Action {
    private final ScrollingLabel screen;

    ContinueAction(ScrollingLabel screen) {
        this.screen = screen;
    }

    public final void execute() {
        if (GameActions.selected != null) {
            Messenger.getInstance().sendRequest(this.screen.scrollSpeed, GameActions.selected.id);
        } else {
            Messenger.getInstance().sendRequest(this.screen.scrollSpeed, -1);
        }
    }
}
