/**
 * When executed, sends the owning ActionEntry's kind and code through the shared Messenger
 * instance.
 */
final class ActionEntryRunner implements Action {
    private ActionEntry owner;

    ActionEntryRunner(ActionEntry owner) {
        this.owner = owner;
    }

    public final void execute() {
        Messenger.getInstance().sendAction(owner.kind, owner.code);
    }
}
