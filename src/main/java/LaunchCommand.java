/**
 * Action that hands its stored URL string to GameMidlet.launch.
 */
final class LaunchCommand implements Action {
 private final String url;
  
 LaunchCommand(String url) {
    this.url = url;
  }
  
  public final void execute() {
	  GameMidlet.launch(url);
  }
}
