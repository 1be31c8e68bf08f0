final class ContinueAction implements Action {
    private final ScrollingLabel screen;

    ContinueAction(ScrollingLabel screen) {
        this.screen = screen;
    }

    public final void execute() {
        if (WorldScreen.selectedPlayer != null) {
            Messenger.getInstance().sendRequest(this.screen.scrollSpeed, WorldScreen.selectedPlayer.id);
        } else {
            Messenger.getInstance().sendRequest(this.screen.scrollSpeed, -1);
        }
    }
}
