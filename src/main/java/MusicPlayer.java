/*
 * Plays MIDI through a single shared Player. showPlayDialog decides from state whether to start a
 * SoundRequest at once, start it after adjusting the volume when autoSound is on, or offer four
 * choices first. enqueue records each sound's bytes and id and plays them. play replaces any
 * current Player and starts the new one only while the volume is above 0. setVolume starts or
 * stops the current Player and remembers the level for the next play.
 */
import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {

  private Player player;

  private int volume;

  private Vector dataQueue;

  private Vector nameQueue;

  public static MusicPlayer instance = new MusicPlayer();

  /**
   * Starts at -1. showPlayDialog ignores requests when it is 0, starts them at once when it is 1,
   * and otherwise auto-starts or asks.
   */
  int state = -1;

  public final void showPlayDialog(String title, byte soundId) {
    if(this.state != 0) {
      SoundRequest request = new SoundRequest(this, soundId);
      if(this.state == 1) {
        request.start();
      } else {
        Vector options = new Vector();
        if(WorldScreen.autoSound) {
          // With autoSound on, the stored settings volume is divided by 10 before the request
          // starts; for example, 30 becomes 3.
          Settings.getInstance().setVolume(Settings.getInstance().volume / 10);
          request.start();
        } else {
          options.addElement(new MenuItem(Text.soundChoices[1], new PlaySoundAction(request)));
          options.addElement(new MenuItem(Text.soundChoices[2], new PlayMutedAction(request)));
          options.addElement(new MenuItem(Text.soundOffLabel, new DisableSoundAction(this)));
          options.addElement(new MenuItem(Text.soundChoices[0], new SkipSoundAction(request)));
          Display2.showOptions(title, options);
        }
      }
    }
  }

  /**
   * Linear search over the stored names. Because enqueue stores each sound id as a string,
   * indexOfName("7") finds sound 7. Returns -1 when the name is absent, including on the first
   * call, which creates an empty name list.
   */
  public final int indexOfName(String name) {
    if(this.nameQueue == null) {
      this.nameQueue = new Vector();
    }

    for(int index = 0; index < this.nameQueue.size(); ++index) {
      if(((String)this.nameQueue.elementAt(index)).equals(name)) {
        return index;
      }
    }

    return -1;
  }

  public final void enqueue(byte[] data, byte soundId) {
    if(this.dataQueue == null) {
      this.dataQueue = new Vector();
      this.nameQueue = new Vector();
    }

    try {
      // The name and the data are appended at the same position, so an index from indexOfName
      // selects the matching bytes in dataQueue. Both are appended before play, so the entry is
      // kept even if playing fails.
      this.nameQueue.addElement(String.valueOf(soundId));
      this.dataQueue.addElement(data);
      instance.play(data);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Only a started Player is stopped, but the Player is closed in any state. The field keeps the
   * closed Player, which is why setVolume checks for CLOSED.
   */
  public final void stop() {
    if(this.player != null) {
      if(this.player.getState() == Player.STARTED) {
        try {
          this.player.stop();
        } catch (MediaException e) {
          e.printStackTrace();
        }
      }

      this.player.close();
      this.log("stopped");
    }

  }

  public final void play(byte[] data) {
    this.stop();

    try {
      ByteArrayInputStream stream = new ByteArrayInputStream(data);
      this.player = Manager.createPlayer(stream, "audio/midi");
      this.player.setLoopCount(1);
      stream.close();
      // At volume 0 the Player is created but not started. A later setVolume above 0 starts it.
      if(this.volume <= 0) {
        this.log("loaded, not started");
        return;
      }

      this.player.start();
      ((VolumeControl)this.player.getControl("VolumeControl")).setLevel(this.volume * 20);
      this.log("started");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void setVolume(int volume) {
    // Only a Player that has not been closed is started or stopped here. The level is stored in
    // every case and applies to the next play.
    if(this.player != null && this.player.getState() != Player.CLOSED) {
      try {
        if(volume > 0) {
          this.player.start();
          ((VolumeControl)this.player.getControl("VolumeControl")).setLevel(volume * 20);
        } else {
          this.player.stop();
        }
      } catch (MediaException e) {
        e.printStackTrace();
      }
    }

    this.volume = volume;
    this.log("volume set");
  }

  /** One line in MicroEmulator's log: what the player did, the volume (0..5) and the player's MMAPI state. */
  private void log(String what) {
    System.out.println("MusicPlayer: " + what + ", volume " + this.volume + ", player state " + (this.player == null ? -1 : this.player.getState()));
  }

  /**
   * Returns the given player's data list, which is null until the first enqueue.
   */
  static Vector getDataQueue(MusicPlayer musicPlayer) {
    return musicPlayer.dataQueue;
  }
}
