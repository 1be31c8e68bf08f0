final class CloseAllAction implements Action
{
    public final void execute()
    {
        WorldScreen.closeAll();
    }
}
