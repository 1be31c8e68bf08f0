/** The action of an ItemSlotCommand (an Action). */
public interface CommandAction extends Action {
}
