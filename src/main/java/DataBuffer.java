/*
 * Wraps an in-memory byte array as either a write buffer or a read buffer, tagged with a one-byte
 * type. The one-argument constructor prepares only the output side, and the two-argument
 * constructor prepares only the input side. Callers write through getOutput or getStream and then
 * take the bytes with toByteArray, or they read through getInput or reader, and call close when
 * finished.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DataBuffer {

  public byte type;

  private ByteArrayOutputStream byteOut = null;

  private DataOutputStream dataOut = null;

  private ByteArrayInputStream byteIn = null;

  private DataInputStream dataIn = null;

  public DataBuffer() {}

  public DataBuffer(byte type) {
    this.type = type;
    this.byteOut = new ByteArrayOutputStream();
    this.dataOut = new DataOutputStream(this.byteOut);
  }

  public DataBuffer(byte type, byte[] data) {
    this.type = type;
    this.byteIn = new ByteArrayInputStream(data);
    this.dataIn = new DataInputStream(this.byteIn);
  }

  /**
   * Works only on a buffer built with the one-argument constructor; on the other constructors
   * byteOut is null and this call throws NullPointerException.
   */
  public final byte[] toByteArray() {
    return this.byteOut.toByteArray();
  }

  public final DataInputStream getInput() {
    return this.dataIn;
  }

  public final DataOutputStream getOutput() {
    return this.dataOut;
  }

  /** The output stream under the name NetworkSender uses. */
  public final DataOutputStream getStream() {
    return this.dataOut;
  }

  /** The input stream under the name PacketReader uses. */
  public final DataInputStream reader() {
    return this.dataIn;
  }

  /**
   * Closes whichever side was created and swallows any IOException, so callers never see a failure
   * from closing.
   */
  public final void close() {
    try {
      if(this.dataIn != null) {
        this.dataIn.close();
      }

      if(this.dataOut == null) {
        return;
      }

      this.dataOut.close();
    } catch (IOException ignored) {
      return;
    }

  }

}
