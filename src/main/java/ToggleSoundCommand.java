/**
 * Mode 0 enables Messenger option 1, and any other mode disables it. The screen is then repainted.
 */
final class ToggleSoundCommand implements Action {
  private final byte mode;
  
  ToggleSoundCommand(byte m) { mode = m; }
  
  public final void execute() 
  {
    if (mode == 0) Messenger.getInstance().enableOption(1);
    else Messenger.getInstance().disableOption(1);
    Display2.repaintScreen();
  }
}
