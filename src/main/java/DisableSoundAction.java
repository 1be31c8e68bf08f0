/** "Sound off" in MusicPlayer's sound dialog: stops the music and makes later requests play nothing, without a dialog. */
final class DisableSoundAction implements Action {
  private final MusicPlayer player;

  DisableSoundAction(MusicPlayer player) {
    this.player = player;
  }

  public final void execute() {
    this.player.state = 0;
    this.player.stop();
  }
}
