/**
 * Action whose execute method returns at once without doing anything.
 */
final class NoOpCommand implements Action {
	 
	  public final void execute() {}
	}
