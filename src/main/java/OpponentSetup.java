/** Readies an opponent's fighter for the match-three board (MatchBoard.layoutPlayers): it stands
 *  on the right side facing the local player, idle, with its bars full. */
final class OpponentSetup {
    private OpponentSetup() {
    }

    public static void prepare(Fighter actor) {
        actor.reset();
        actor.facing = 1;
    }
}
