final class CloseAllAction implements Action
{
    public final void perform()
    {
        GameActions.closeAll();
    }
}
