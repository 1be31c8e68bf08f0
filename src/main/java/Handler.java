/**
 * Callback contract: receive an event buffer, run, or cancel.
 */
public interface Handler
{
		void handleEvent(DataBuffer event);
		void execute();
		void cancel();
}
