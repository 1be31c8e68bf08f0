/** Text input state: active while a text field takes the keys (dialogs then draw their own soft keys). */
public final class InputState {
  public static boolean active = false;

  private InputState() {
  }
}
