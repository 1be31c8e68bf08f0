/** The snapshot of the table's background a new round starts with (BaseScreen2.createFadeImage). */
final class RoundState {
    private RoundState() {
    }

    public static void resetState() {
        BaseScreen2.createFadeImage();
    }
}
