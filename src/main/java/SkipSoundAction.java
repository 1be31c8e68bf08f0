/** "Skip" in MusicPlayer's sound dialog (which closes after it): the sound is not played and the next request asks again. */
final class SkipSoundAction implements Action {
  private final SoundRequest request;

  SkipSoundAction(SoundRequest request) {
    this.request = request;
  }

  public final void execute() {
  }
}
