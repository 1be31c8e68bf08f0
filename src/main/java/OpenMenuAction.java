/**
 * Shows a prompt whose confirmation applies the slot's item.
 */
final class OpenMenuAction implements Action {
    private WorldScreen owner;
    private final Slot target;

    OpenMenuAction(WorldScreen owner, Slot target) {
        this.owner = owner;
        this.target = target;
    }

    public final void execute() {
        WorldScreen owner = this.owner;
        Slot target = this.target;

        Display2.showPrompt(Strings.promptUse, new ApplyItemAction(target));
    }
}
