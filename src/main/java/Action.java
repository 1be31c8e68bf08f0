/**
 * A no-argument callback, such as a dialog button or soft key, run when chosen.
 */
interface Action {
  void execute();
}
