/**
 * The player's settings: one table of option values (indexed as Navigator's levelIndices/slots,
 * which are this same array), the full-screen flag and the sound volume (0..1000).
 */
public final class Settings {
  private static Settings instance;

  /** True when the screen is used without the title/HUD (toggled by a tap in the top-left corner). */
  public static boolean fullScreen = false;

  /** Option values; index 4 is the layout/source index read by StageScreen, 1 the name-tag option. */
  public int[] values = new int[16];

  /** Sound volume, 0..1000 (MMAPI levels are volume / 10). */
  public int volume = 1000;

  public static Settings getInstance() {
    if (instance == null) {
      instance = new Settings();
    }
    return instance;
  }

  /** Hands a volume level (0..100) to the music player in its steps 0..5 (level 20 each; any sound is at least 1). */
  public void setVolume(int level) {
    if (MusicPlayer.instance != null) {
      MusicPlayer.instance.setVolume((level + 19) / 20);
    }
  }
}
