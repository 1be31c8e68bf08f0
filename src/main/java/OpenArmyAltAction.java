final class OpenArmyAltAction implements Action
{
    private final Army owner;
    OpenArmyAltAction(Army owner)
    {
        this.owner = owner;
    }
    public final void perform()
    {
        GameActions.openArmy(owner.id);
    }
}
