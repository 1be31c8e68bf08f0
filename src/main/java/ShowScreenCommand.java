final class ShowScreenCommand implements Action
{
  private final Task task;
  
  ShowScreenCommand(Task task) {
    this.task = task;
  }
  
  public final void execute() {
    Server.getInstance().sendTask(task, 2);
  }
}
