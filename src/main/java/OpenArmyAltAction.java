/**
 * Does the same as OpenArmyAction: calls GameActions.openArmy with the army's id.
 */
final class OpenArmyAltAction implements Action
{
    private final Army owner;
    OpenArmyAltAction(Army owner)
    {
        this.owner = owner;
    }
    public final void execute()
    {
        GameActions.openArmy(owner.id);
    }
}
