/**
 * When executed, calls Shop.refresh with the Shop it was created for.
 */
final class OwnerFinishRunner implements Action {
    private Shop owner;

    OwnerFinishRunner(Shop owner) {
        this.owner = owner;
    }

    public final void execute() {
        Shop.refresh(owner);
    }
}
