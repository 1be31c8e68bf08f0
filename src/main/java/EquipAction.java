/**
 * Asks for confirmation of an action on an equipment entry.
 */
final class EquipAction implements Action {
    private final EquipEntry item;
    private final int playerId;
    private final int mode;
    private final int slotIndex;

    EquipAction(EquipEntry item, int playerId, int mode, int slotIndex) {
        this.item = item;
        this.playerId = playerId;
        this.mode = mode;
        this.slotIndex = slotIndex;
    }

    public final void execute() {
        Army entityDef = AnimationRegistry.lookup(item.id);
        if (playerId != GameMidlet.localPlayer.id
                || (AnimationRegistry.isUnlocked(entityDef.tier) && mode == 0)) {
            return;
        }
        Display2.showPrompt(Strings.actionLabels[mode], new UseItemAction(
                mode, slotIndex, item));
    }
}
