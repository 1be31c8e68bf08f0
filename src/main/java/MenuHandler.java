/** The action of a PromptButton (an Action). */
public interface MenuHandler extends Action {
}
