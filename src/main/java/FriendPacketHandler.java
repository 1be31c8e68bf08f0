/*
 * Dispatches incoming DataBuffer packets by type: room, lobby, shop and inventory messages are
 * decoded here, and any other type goes to listener. install makes the shared instance the
 * NetworkClient handler. Room packets (types 8, 12 and 14) act on tableScene, which must be
 * assigned first. Every exception during decoding is caught and printed, so a malformed packet
 * only abandons its own handling.
 */
import java.util.Vector;

public final class FriendPacketHandler extends PacketWriter implements Connection
{

    public FriendPacketHandler()
    {
    }

    /**
     * Routes all NetworkClient packets to the shared instance.
     */
    public static void install()
    {
        NetworkClient.getInstance().handler = instance;
    }

    public final void handlePacket(DataBuffer databuffer)
    {
    	
        try{
        switch(databuffer.type)
        {
        case 61: // '='
        {
            // An unknown subtype returns before the wait message and sendStart. Known subtypes
            // start their launcher and then fall through to both.
            byte subType = databuffer.getInput().readByte();
            switch(subType)
            {
            case 3: // '\003'
                ArenaLauncher.start();
                break;

            case 7: // '\007'
                TournamentLauncher.start();
                break;

            case 21: // '\025'
                EventLauncher.start();
                break;

            // Opens the inventory with the current shop data and makes a ShopPacketHandler,
            // created on first use, the listener for unhandled packet types.
            case 22: // '\026'
                GameScene.state = 5;
                ShopScreen.mode = ShopScreen.defaultMode;
                InventoryScreen.open(3, ShopData.current());
                if(ShopPacketHandler.instance == null)
                    ShopPacketHandler.instance = new ShopPacketHandler();
                instance.listener = ShopPacketHandler.instance;
                break;

            default:
                return;
            }
            Display2.showMessage(Strings.pleaseWait);
            NetworkSender.getInstance().sendStart();
            break;
        }

        case 6: // '\006'
        {
            // Reads 4-byte records until the input is exhausted: slot, kind, one skipped byte,
            // then level.
            Vector entries = new Vector();
            while(databuffer.getInput().available() > 0) 
            {
                SlotRecord record;
                (record = new SlotRecord()).slot = databuffer.getInput().readByte();
                record.kind = databuffer.getInput().readByte();
                databuffer.getInput().readByte();
                record.level = databuffer.getInput().readByte();
                entries.addElement(record);
            }
            InventoryScreen.getInstance().setEntries(entries);
            InventoryScreen.getInstance().show();
            Display2.hideLoading();
            return;
        }

        case 7: // '\007'
        {
            Vector weaponlist = new Vector();
            // The leading byte becomes the shop category. Records of 7 bytes follow until the
            // input ends.
            byte count = databuffer.getInput().readByte();
            while(databuffer.getInput().available() > 0) 
            {
                DataRecord record;
                (record = new DataRecord()).kind = databuffer.getInput().readByte();
                // The low 4 bits give the group and the high 4 bits the level. For 53 that is
                // group 53 % 16 = 5 and level 53 / 16 = 3.
                int levelgroup = databuffer.getInput().readUnsignedByte();
                record.group = (byte)(levelgroup % 16);
                record.level = (byte)(levelgroup / 16);
                // Bit 0 sets flagged and bit 1 sets locked.
                int flags = databuffer.getInput().readUnsignedByte();
                record.flagged = (flags & 1) != 0;
                record.locked = (flags & 2) != 0;
                record.count = databuffer.getInput().readInt();
                record.label = (new StringBuffer()).append(Display2.formatNumber(record.count)).append(Strings.currencyUnit()).toString();
                weaponlist.addElement(record);
            }
            ShopScreen.getInstance().category = count;
            ShopScreen.getInstance().records = weaponlist;
            ShopScreen.getInstance().show();
            ShopScreen.getInstance().layout();
            Display2.hideLoading();
            return;
        }

        case 8: // '\b'
        {
            // Rebuilds the room. readyState is 0 while the slots are read and set to 1 at the end.
            Display2.readyState = 0;
            byte roomType = databuffer.getInput().readByte();
            byte roomIndex = databuffer.getInput().readByte();
            int leaderId = databuffer.getInput().readInt();
            int stateVersion = databuffer.getInput().readInt();
            Vector member = new Vector();
            while(databuffer.getInput().available() > 0) 
            {
                Fighter friend;
                (friend = new Fighter()).id = databuffer.getInput().readInt();
                // Id -1 marks an empty slot: it gets a blank name and has no further bytes.
                if(friend.id == -1)
                {
                    friend.setName("");
                } else
                {
                    // The local player's slot reuses the localPlayer object. Its equipment shorts
                    // are still read to keep the stream aligned, but they are not added.
                    if(friend.id == GameMidlet.localPlayer.id)
                        friend = GameMidlet.localPlayer;
                    friend.setName(databuffer.getInput().readUTF());
                    friend.setScore(databuffer.getInput().readInt());
                    byte pri = databuffer.getInput().readByte();
                    for(int q = 0; q < pri; q++)
                    {
                        Equipment eq = new Equipment(databuffer.getInput().readShort());
                        if(friend.id != GameMidlet.localPlayer.id)
                            friend.addEquipment(eq);
                    }

                    int bornCity = databuffer.getInput().readInt();
                    friend.setRating(bornCity);
                    friend.leader = databuffer.getInput().readBoolean();
                    friend.setRating(bornCity);
                    friend.setScore(friend.getScore());
                    friend.iconId = databuffer.getInput().readShort();
                }
                member.addElement(friend);
            }
            tableScene.setRoom(roomType, roomIndex, leaderId, stateVersion, member);
            MapView.getInstance().dirty = true;
            GameScene.waiting = false;
            // Marks the leader by id and copies the local player's slot score to localPlayer.
            int sz = member.size();
            for(int i = 0; i < sz; i++)
            {
                Fighter homeSlot;
                if((homeSlot = (Fighter)member.elementAt(i)).id == leaderId)
                    homeSlot.leader = true;
                if(homeSlot.id == GameMidlet.localPlayer.id)
                    GameMidlet.localPlayer.setScore(homeSlot.getScore());
            }

            if(ShopScreen.mode != 0)
            {
                byte expIdx = ShopScreen.mode;
                byte equipIdx = ShopScreen.subMode;
            }
            tableScene.refreshSlots();
            tableScene.show();
            MapView.getInstance();
            MapView.refresh();
            Display2.hideLoading();
            Display2.readyState = 1;
            return;
        }

        // The sender's ready flag. The loading indicator is hidden only when it is the local
        // player's own flag.
        case 16: // '\020'
        {
            int memberId = databuffer.getInput().readInt();
            boolean flag = databuffer.getInput().readBoolean();
            if(memberId == GameMidlet.localPlayer.id)
                Display2.hideLoading();
            GameScene.setReady(memberId, flag);
            break;
        }

        // A member message, shown only when the room type and index match the current room.
        case 9: // '\t'
        {
            byte subType = databuffer.getInput().readByte();
            byte friendGroupSlot = databuffer.getInput().readByte();
            int memberId = databuffer.getInput().readInt();
            String friendStatus = databuffer.getInput().readUTF();
            if(GameScene.isCurrentRoom(subType, friendGroupSlot))
                GameScene.showMessage(memberId, friendStatus);
            break;
        }

        // Score change: two leading bytes are skipped. A zero amount or an unknown member leaves
        // everything unchanged. The local player's copy is kept in sync.
        case 52: // '4'
        {
            databuffer.getInput().readByte();
            databuffer.getInput().readByte();
            int memberId = databuffer.getInput().readInt();
            int amount = databuffer.getInput().readInt();
            String sourceName = databuffer.getInput().readUTF();
            Fighter member = GameScene.findPlayer(memberId);
            if(amount != 0 && member != null)
            {
                member.setScore(member.getScore() + amount);
                if(GameMidlet.localPlayer.id == memberId)
                    GameMidlet.localPlayer.setScore(member.getScore());
                GameScene.showMessage(memberId, sourceName);
                GameScene.showScoreChange(memberId, amount);
            }
            break;
        }

        // A member left: the leave notice appears only in an active scene in state 2. The member
        // is removed and the host id from the packet is applied.
        case 14: // '\016'
        {
            int memberId = databuffer.getInput().readInt();
            int hostId = databuffer.getInput().readInt();
            if(GameScene.active && GameScene.state == 2)
                tableScene.showNotice(Strings.leaveNotice);
            MapView.getInstance().dirty = true;
            GameScene.roster.removeMember(memberId);
            GameScene.setHost(hostId);
            break;
        }

        // A player joins at the given slot. The fighter fields arrive in this order: id, name,
        // score, equipment count and items, rating, icon. slot must index an existing element of
        // players.
        case 12: // '\f'
        {
            Fighter fighter = new Fighter();
            byte slot = databuffer.getInput().readByte();
            fighter.id = databuffer.getInput().readInt();
            fighter.setName(databuffer.getInput().readUTF());
            fighter.setScore(databuffer.getInput().readInt());
            byte colors = databuffer.getInput().readByte();
            for(int i = 0; i < colors; i++)
                fighter.addEquipment(new Equipment(databuffer.getInput().readShort()));

            fighter.animState = 0;
            fighter.setRating(databuffer.getInput().readInt());
            fighter.iconId = databuffer.getInput().readShort();
            fighter.leader = false;
            MapView.getInstance().dirty = true;
            fighter.leader = false;
            GameScene.players.setElementAt(fighter, slot);
            tableScene.updateSlots();
            tableScene.refreshSlots();
            break;
        }

        case 19: // '\023'
        {
            byte subType = databuffer.getInput().readByte();
            byte friendGroupSlot = databuffer.getInput().readByte();
            int memberId = databuffer.getInput().readInt();
            if(GameScene.isCurrentRoom(subType, friendGroupSlot))
                GameScene.removePlayer(memberId);
            break;
        }

        // A member was kicked from the matching room. For the local player an alert is shown and
        // nothing is removed.
        case 11: // '\013'
        {
            byte subType = databuffer.getInput().readByte();
            byte friendGroupSlot = databuffer.getInput().readByte();
            int memberId = databuffer.getInput().readInt();
            Display2.dialog = null;
            if(GameScene.isCurrentRoom(subType, friendGroupSlot))
            {
                if(memberId == GameMidlet.localPlayer.id)
                {
                    Display2.showAlert(Strings.kickedNotice, new AlertCallback());
                    return;
                }
                GameScene.roster.removeMember(memberId);
            }
            break;
        }

        // Every type not decoded here is forwarded, so listener must be set before such packets
        // arrive.
        default:
            listener.handlePacket(databuffer);
            break;
        }
        }catch (Exception e){
        	e.printStackTrace();
        }
        
    }

    /**
     * Created eagerly so that install and subtype 22 can use it without a null check.
     */
    public static FriendPacketHandler instance = new FriendPacketHandler();


    /**
     * Receives the packet types this handler does not decode. Subtype 22 replaces it with the shop
     * handler.
     */
    public Connection listener;
    /**
     * The room scene that packet types 8, 12 and 14 update.
     */
    public static GameScene tableScene; 
}
