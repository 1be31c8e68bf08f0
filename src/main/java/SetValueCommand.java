/**
 * When run, copies the linked Slot's current value into RoomSettings if mode is 2, and into
 * GameSettings otherwise.
 */
final class SetValueCommand
  implements Action
{
  private final byte mode;
  private final Slot source;
  
  SetValueCommand(byte mode, Slot source) {
    this.mode = mode;
    this.source = source;
  }
  
  public final void execute() {
    if (mode == 2) RoomSettings.selectedValue = source.value;
    else GameSettings.selectedValue = source.value;
  }
}
