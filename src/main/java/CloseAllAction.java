/**
 * Executing it only calls GameActions.closeAll.
 */
final class CloseAllAction implements Action
{
    public final void execute()
    {
        GameActions.closeAll();
    }
}
