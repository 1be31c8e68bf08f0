final class LaunchCommand implements Action {
 private final String message;
  
 LaunchCommand(String The) {
    message = The;
  }
  
  public final void execute() {
	  GameMidlet.launch(message);
  }
}
