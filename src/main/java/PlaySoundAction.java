/** "Play" in MusicPlayer's sound dialog: plays the sound at the settings' volume and keeps that choice. */
final class PlaySoundAction implements Action {
  private final SoundRequest request;

  PlaySoundAction(SoundRequest request) {
    this.request = request;
  }

  public final void execute() {
    MusicPlayer.instance.state = 1;
    Settings.getInstance().setVolume(Settings.getInstance().volume / 10);
    this.request.start();
  }
}
