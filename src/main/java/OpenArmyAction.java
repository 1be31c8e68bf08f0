/**
 * Executing it opens the army with the held Army's id.
 */
final class OpenArmyAction implements Action
{
    private final Army owner;
    OpenArmyAction(Army owner)
    {
        this.owner = owner;
    }
    public final void execute()
    {
        GameActions.openArmy(owner.id);
    }
}
