/*
 * Builds and sends messages: open(type) starts a new DataBuffer, and the write methods append
 * big-endian values to its stream. send() passes the buffer to the session fetched at
 * construction, then closes it.
 */
import java.io.IOException;

public class PacketWriter
{
    private Connection session = Session.getInstance();
    protected DataBuffer output;

    /**
     * open must have run first, since every write goes to output's stream; a failed write prints
     * its stack trace and is not rethrown.
     */
    protected final void writeInt(int val)
    {
        try {
            output.getOutput().writeInt(val);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected final void writeByte(int val)
    {
        try {
            output.getOutput().writeByte(val);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected final void writeShort(int val)
    {
        try {
            output.getOutput().writeShort(val);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void writeString(String val)
    {
        try {
            // writeUTF prefixes the text with a two-byte length.
            output.getOutput().writeUTF(val);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void send()
    {
        session.send(output);
        output.close();
    }

    /** Hands a finished frame to the session (the Connection side of the handlers). */
    public void send(DataBuffer message)
    {
        session.send(message);
    }

    public final void open(byte type)
    {
        output = new DataBuffer(type);
    }
}
