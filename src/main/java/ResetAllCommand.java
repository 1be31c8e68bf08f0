/**
 * Sets GameMidlet.state to 8 and drops cached content, session, target, the open dialog, music and
 * Lookup data.
 */
final class ResetAllCommand
  implements Action
{
  public final void execute()
  {
    GameMidlet.state = 8;
    DataCache.getInstance().content = null;
    Session.getInstance().clear();
    Target.getInstance().clear();
    Display2.activeDialog = null;
    MusicPlayer.instance.stop();
    Lookup.reset();
  }
}
