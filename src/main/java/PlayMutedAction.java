/** "Play muted" in MusicPlayer's sound dialog: loads the sound with volume 0, so the player stays stopped. */
final class PlayMutedAction implements Action {
  private final SoundRequest request;

  PlayMutedAction(SoundRequest request) {
    this.request = request;
  }

  public final void execute() {
    MusicPlayer.instance.state = 1;
    MusicPlayer.instance.setVolume(0);
    this.request.start();
  }
}
