/**
 * Executing shows a dialog with the stored label and hands it an ActionEntryRunner that sends this
 * entry's kind and code.
 */
final class ActionEntry implements Action {
    byte kind;
    short code;
    private String label;

    public ActionEntry(byte kind, short code, String label) {
        this.kind = kind;
        this.code = code;
        this.label = label;
    }

    public final void execute() {
        Display2.showDialog(label, new ActionEntryRunner(this));
    }
}
