/**
 * Sends command 4 with the stored address; while the session is not connected it first shows the
 * wait status, otherwise it closes dialogs.
 */
final class ReconnectAction implements Action
{
    private final String address;

    ReconnectAction(String address)
    {
        this.address = address;
    }

    public final void execute()
    {
        if (!Session.getInstance().connected) {
            Display2.setStatus(Strings.waitMessage);
            Display2.showStatus();
        }
        else
            Display2.closeDialogs();

        Messenger.getInstance().sendCommand((byte)4, address);
    }
}
