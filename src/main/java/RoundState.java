/** The snapshot of the table's background a new round starts with (GameScreen.createFadeImage). */
final class RoundState {
    private RoundState() {
    }

    public static void resetState() {
        // Only delegates; the private constructor keeps the class from being created.
        GameScreen.createFadeImage();
    }
}
