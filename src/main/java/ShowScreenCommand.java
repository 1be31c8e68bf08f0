final class ShowScreenCommand implements Action
{
  private final Task screen;
  
  ShowScreenCommand(Task screen) {
    this.screen = screen;
  }
  
  public final void execute() {
    Server.getInstance().sendTask(screen, 2);
  }
}
