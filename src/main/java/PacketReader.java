/*
 * A Runnable loop that reads framed messages from the session's input while session.running holds.
 * Each frame is a command byte and a 16-bit big-endian length, followed by that many payload
 * bytes. Once a key has arrived, every byte passes through Session.decodeByte. Messages go to the
 * session listener, except the key message, which turns on decoding. If reading ends while running
 * is still set, the listener hears of a failed connect (within 500 ms of connecting) or a
 * disconnect (otherwise), and the connection is closed.
 */
import java.io.IOException;

final class PacketReader implements Runnable {
   private Session session;

   PacketReader(Session session) {
      this.session = session;
   }

   public final void run() {
      try {
         while(this.session.running) {
            byte command = this.session.input.readByte();
            if(this.session.encrypted) {
               command = Session.decodeByte(this.session, command);
            }

            int length;
            if(this.session.encrypted) {
               byte high = this.session.input.readByte();
               byte low = this.session.input.readByte();
               // Each length byte is decoded before combining. For example, decoded bytes 0x01 and
               // 0x2C give 300.
               length = (Session.decodeByte(this.session, high) & 255) << 8 | Session.decodeByte(this.session, low) & 255;
            } else {
               length = this.session.input.readUnsignedShort();
            }

            byte[] data = new byte[length];
            int read = 0;
            int offset = 0;

            // The loop keeps reading until the payload is full or read returns -1.
            while(read != -1 && offset < length) {
               if((read = this.session.input.read(data, offset, length - offset)) > 0) {
                  offset += read;
                  // The counter and status text are refreshed after each chunk. The text shows
                  // kilobytes with one decimal, so 2560 bytes gives 2.5Kb.
                  this.session.bytesReceived += offset + 5;
                  int total = Session.getInstance().bytesReceived + Session.getInstance().bytesSent;
                  this.session.statusText = (new StringBuffer()).append(total / 1024).append(".").append(total % 1024 / 102).append("Kb").toString();
               }
            }

            if(this.session.encrypted) {
               for(int index = 0; index < data.length; ++index) {
                  data[index] = Session.decodeByte(this.session, data[index]);
               }
            }

            DataBuffer message = new DataBuffer(command, data);

            try {
               // command -27 carries the session key
               if(message.type == -27) {
                  this.readKey(message);
                  continue;
               }

               this.session.listener.onMessage(message);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      } catch (Exception e) {
         // the connection was closed or a read failed
      }

      // If running is still set here, reading stopped because of an exception rather than a stop
      // request.
      if(this.session.running) {
         if(this.session.listener != null) {
            if(System.currentTimeMillis() - this.session.connectTime > 500L) {
               this.session.listener.onDisconnected();
            } else {
               this.session.listener.onConnectFailed();
            }
         }

         if(Session.getConnection(this.session) != null) {
            Session.close(this.session);
         }
      }
   }

   /**
    * Reads a length byte and that many key bytes. It then XORs each byte with the already-combined
    * byte before it, so key[i] holds the XOR of received bytes 0 through i. For example, 3, 5, 6
    * become 3, 6, 0.
    */
   private void readKey(DataBuffer message) {
      try {
         byte length = message.reader().readByte();
         this.session.key = new byte[length];

         for(int index = 0; index < length; ++index) {
            this.session.key[index] = message.reader().readByte();
         }

         for(int index = 0; index < this.session.key.length - 1; ++index) {
            this.session.key[index + 1] = (byte)(this.session.key[index + 1] ^ this.session.key[index]);
         }

         // Decoding is switched on only after the key is complete, so the next frame read is
         // decoded.
         this.session.encrypted = true;
         this.session.keyReceived();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }
}
