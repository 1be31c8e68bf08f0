import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/**
 * Music and the sound option. This machine has no sound device: MicroEmulator's MIDI player
 * cannot open its synthesizer, so the tests read the player's state as MMAPI reports it.
 */
public class MusicTest {
  private static final MusicPlayer music = MusicPlayer.instance;

  @Before
  public void phone() throws Exception {
    Phone.start();
    WorldScreen.getInstance().show();
  }

  @Test
  public void playASoundTheDialogOffersFourChoicesAndEachDoesWhatItSays() throws Exception {
    // State -1 means no sound choice is made yet, so a request opens the dialog.
    music.state = -1;
    Settings.getInstance().volume = 1000;
    String labels = "";
    GameActions.playSound((byte)13); // the line is cast
    for(int i = 0; i < 4; ++i) {
      labels += Display2.topOverlay().middleItem.label + "|";
      // 54 is '6': it steps to the next choice. Four steps cycle choices 1, 2, off, 0 and come
      // back.
      Phone.key(54);
    }
    assertEquals(Text.soundChoices[1] + "|" + Text.soundChoices[2] + "|" + Text.soundOffLabel + "|" + Text.soundChoices[0] + "|", labels);

    Player before = player();
    // 52 is '4' and 53 is '5'.
    Phone.key(52); // back to the last, skip: nothing is played and the next request asks again
    Phone.key(53);
    assertSame(before, player());
    assertEquals(-1, music.state);
    GameActions.playSound((byte)13);
    Phone.key(54); // play muted: the player is made but stays silent; the choice is kept
    Phone.key(53);
    assertNotSame(before, player());
    assertTrue(player().getState() != Player.STARTED);
    assertEquals(1, music.state);

    music.state = -1;
    GameActions.playSound((byte)13);
    Phone.key(53); // play: started with the stored volume, from the bytes kept for sound 13
    assertEquals(Player.STARTED, player().getState());
    GameActions.playSound((byte)13);
    assertNull("the choice is made: no dialog", Display2.topOverlay());
    // After a repeated request for sound 13, the data queue holds one entry.
    assertEquals(1, MusicPlayer.getDataQueue(music).size());

    music.state = -1;
    GameActions.playSound((byte)13);
    Phone.key(54);
    Phone.key(54);
    Phone.key(53); // sound off: the music stops and later requests play nothing, without a dialog
    assertEquals(Player.CLOSED, player().getState());
    GameActions.playSound((byte)13);
    assertNull(Display2.topOverlay());
    assertEquals(Player.CLOSED, player().getState());
  }

  @Test
  public void theSoundOptionToggledInTheSettingsReachesTheStandIn() throws Exception {
    final StandInServer server = FishingTest.connect();
    music.state = -1;
    SettingsScreen.getInstance().open(false);
    // 56 is '8'. Three steps down reach the sound row.
    Phone.key(56);
    Phone.key(56);
    Phone.key(56); // the sound row
    Phone.key(53);
    assertEquals("off: no sound, no dialog", 0, music.state);
    soundOptionKept(server, Boolean.FALSE);
    Phone.key(53);
    assertEquals(-1, music.state);
    soundOptionKept(server, Boolean.TRUE);
  }

  @Test
  public void theSettingsVolumeReachesThePlayingPlayer() throws Exception {
    // State 1 skips the dialog, and volume 1 lets the player start.
    music.state = 1;
    Settings.getInstance().volume = 100;
    music.setVolume(1);
    GameActions.playSound((byte)13);
    assertEquals(Player.STARTED, player().getState());
    SettingsScreen.getInstance().open(false);
    Phone.key(56);
    Phone.key(56); // the volume row
    Phone.key(52); // 100 -> 0: the player stops
    assertEquals(0, Settings.getInstance().volume);
    // Volume 0 stops the player but keeps it prefetched rather than closed.
    assertEquals(Player.PREFETCHED, player().getState());
    Phone.key(54); // up again: it plays
    assertEquals(Player.STARTED, player().getState());
    SettingsScreen.getInstance().onCommand(0, 0);
  }

  @Test
  public void volumeZeroDoesNotStartThePlayer() throws Exception {
    music.setVolume(0);
    music.play(SoundRequest.load((byte)13));
    assertNotNull(player());
    assertTrue(player().getState() != Player.STARTED);
  }

  private static void soundOptionKept(final StandInServer server, final Boolean on) throws Exception {
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        java.util.Map options = server.fishing.options.get(new Integer(GameMidlet.localPlayer.id));
        return options != null && on.equals(options.get(new Integer(1)));
      }
    });
  }

  private static Player player() throws Exception {
    Field field = MusicPlayer.class.getDeclaredField("player");
    field.setAccessible(true);
    return (Player)field.get(music);
  }

}
