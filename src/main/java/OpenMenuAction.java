/**
 * Shows a prompt whose confirmation applies the slot's item.
 */
final class OpenMenuAction implements Action {
    private GameActions owner;
    private final Slot target;

    OpenMenuAction(GameActions owner, Slot target) {
        this.owner = owner;
        this.target = target;
    }

    /**
     * Confirming the prompt applies the same slot's item.
     */
    public final void execute() {
        Display2.showPrompt(Strings.promptUse, new ApplyItemAction(this.target));
    }
}
