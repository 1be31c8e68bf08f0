/**
 * Asks for confirmation of an action on an equipment entry.
 */
final class EquipAction implements Action {
    private final EquipEntry item;
    private final int kind;
    private final int level;
    private final int slotIndex;

    EquipAction(EquipEntry item, int kind, int level, int slotIndex) {
        this.item = item;
        this.kind = kind;
        this.level = level;
        this.slotIndex = slotIndex;
    }

    public final void execute() {
        Army entityDef = AnimationRegistry.lookup(item.id);
        // Returns without a prompt when kind is not the local player's id, or when the entry's
        // tier is unlocked and level is 0.
        if (kind != GameMidlet.localPlayer.id
                || (AnimationRegistry.isUnlocked((int) entityDef.tier) && level == 0)) {
            return;
        }
        // level indexes the label array and becomes UseItemAction's mode, so confirming sends that
        // mode for this entry and slot.
        Display2.showPrompt(Strings.actionLabels[level], new UseItemAction(
                level, slotIndex, item));
    }
}
