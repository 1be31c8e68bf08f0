final class LaunchCommand implements Action {
 private final String message;
  
 LaunchCommand(String message) {
    this.message = message;
  }
  
  public final void execute() {
	  GameMidlet.launch(message);
  }
}
