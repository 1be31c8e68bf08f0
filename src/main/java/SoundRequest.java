import java.io.InputStream;

/**
 * One request to play a sound (MusicPlayer.showPlayDialog): start() brings the sound's bytes to
 * MusicPlayer.enqueue(data, soundId), or replays the bytes the player already keeps under that id.
 * The bytes are the MIDI file /sound/ID.mid shipped with the program.
 */
final class SoundRequest {
  private final MusicPlayer player;

  private final byte soundId;

  SoundRequest(MusicPlayer player, byte soundId) {
    this.player = player;
    this.soundId = soundId;
  }

  public final void start() {
    int index = this.player.indexOfName(String.valueOf(this.soundId));
    if(index != -1) {
      this.player.play((byte[])MusicPlayer.getDataQueue(this.player).elementAt(index));
      return;
    }

    byte[] data = load(this.soundId);
    if(data != null) {
      this.player.enqueue(data, this.soundId);
    }
  }

  /** Reads the sound's MIDI bytes from the resources, or null when there is none. */
  static byte[] load(byte soundId) {
    InputStream in = null;
    try {
      in = SoundRequest.class.getResourceAsStream("/sound/" + soundId + ".mid");
      if(in == null) {
        return null;
      }

      java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
      byte[] buffer = new byte[512];
      int count;
      while((count = in.read(buffer)) > 0) {
        out.write(buffer, 0, count);
      }

      return out.toByteArray();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      try {
        if(in != null) {
          in.close();
        }
      } catch (Exception ignored) {
      }
    }
  }
}
