/**
 * Action that passes its stored task to Server.sendTask with the value 2.
 */
final class SendTaskCommand implements Action
{
  private final Task task;
  
  SendTaskCommand(Task task) {
    this.task = task;
  }
  
  public final void execute() {
    Server.getInstance().sendTask(task, 2);
  }
}
