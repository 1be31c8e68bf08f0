final class SetValueCommand
  implements Action
{
  private final byte mode;
  private final Slot source;
  
  SetValueCommand(byte m, Slot The) {
    mode = m;
    source = The;
  }
  
  public final void execute() {
    if (mode == 2) RoomSettings.selectedValue = source.value;
    else GameSettings.selectedValue = source.value;
  }
}
