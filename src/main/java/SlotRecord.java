/** A room of a lobby game (FriendPacketHandler 6): its number, kind and level. */
final class SlotRecord {
    public byte slot;
    public byte kind;
    public byte level;
}
