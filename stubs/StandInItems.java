// Part of the stand-in for the game's server, which cannot be had: the gold, bag, worn equipment and
// armies it keeps per player, the server's store (shop 0) and the players' shops, and the client's
// item, shop and army frames. Every answer is made from this state and from what the client sent.
//   80 status (int playerId)                       -> 80 (layout of MenuScreen.receiveStatus)
//   74 byte wear(1)/take off(0), byte slot, int id  -> 80        75 int id, byte mode (0 use, 1 drop) -> 80
//   76 drop: int id, int target -> 80   77 use: int id, int target -> 80   97 apply: int id -> 80
//   99 purchase: int shopId (0 the store), byte slot, int productId -> 80 (and 103 of a player's shop),
//      or -69 + 80 when the gold does not reach
//   103 shop: int ownerId -> 103 int ownerId; byte n, n x (short id, UTF name, int price, short icon)
//   73 march: int armyId, int armyId -> the first army goes where the second stands, 80

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class StandInItems {
    /** An item kind: what the stand-in sells and players carry. */
    static final class Kind {
        final short id;
        final String name;
        final short icon;
        final int price;
        final boolean wearable;

        Kind(int id, String name, int icon, int price, boolean wearable) {
            this.id = (short) id;
            this.name = name;
            this.icon = (short) icon;
            this.price = price;
            this.wearable = wearable;
        }
    }

    static final Kind[] CATALOG = {
        new Kind(11, "Potion", 1, 20, false), new Kind(12, "Gold pouch", 2, 40, false),
        new Kind(13, "Repair kit", 3, 30, false), new Kind(14, "Helmet", 4, 60, true),
        new Kind(15, "Sword", 5, 120, true), new Kind(16, "Shield", 6, 90, true),
    };

    /** One army of a player. */
    static final class Army {
        int id;
        String name;
        int kind;
        int x;
        int y;
        int attack;
        int defence;
    }

    private static final Map<Integer, StandInItems> PLAYERS = new HashMap<Integer, StandInItems>();
    /** Players' shops by owner id: the kinds still for sale (one of each). */
    private static final Map<Integer, List<Kind>> SHOPS = new HashMap<Integer, List<Kind>>();

    int gold = 100;
    /** Bag: kind id -> count, in the order first got. */
    final Map<Short, Integer> bag = new java.util.LinkedHashMap<Short, Integer>();
    /** Worn: kind id -> wear percent. */
    final Map<Short, Integer> worn = new java.util.LinkedHashMap<Short, Integer>();
    final List<Army> armies = new ArrayList<Army>();

    private StandInItems(int playerId) {
        bag.put((short) 11, 3);
        bag.put((short) 12, 1);
        bag.put((short) 16, 1);
        worn.put((short) 14, 30);
        String[] names = { "Guards", "Riders", "Archers" };
        for (int i = 0; i < names.length; i++) {
            Army a = new Army();
            a.id = playerId * 100 + i;
            a.name = names[i];
            a.kind = 10 * (i + 1);
            a.x = 2 + 3 * i;
            a.y = 3 + 2 * i;
            a.attack = 5 + 3 * i;
            a.defence = 8 - 2 * i;
            armies.add(a);
        }
    }

    static StandInItems of(StandInConnection client) {
        StandInItems items = PLAYERS.get(client.player.id);
        if (items == null) {
            PLAYERS.put(client.player.id, items = new StandInItems(client.player.id));
        }
        return items;
    }

    static Kind kind(int id) {
        for (Kind k : CATALOG) {
            if (k.id == id) {
                return k;
            }
        }
        return null;
    }

    /** A player's shop: made on the first visit from the owner's id, then kept. */
    static List<Kind> shop(int ownerId) {
        List<Kind> stock = SHOPS.get(ownerId);
        if (stock == null) {
            stock = new ArrayList<Kind>();
            for (int i = 0; i < 3; i++) {
                stock.add(CATALOG[(Math.abs(ownerId) + 2 * i) % CATALOG.length]);
            }
            SHOPS.put(ownerId, stock);
        }
        return stock;
    }

    // ---- frames

    static void status(StandInConnection client) throws IOException {
        of(client).sendStatus(client);
    }

    /** 74: wear (1) moves the item from the bag to the worn ones, take off (0) moves it back. */
    static void wear(StandInConnection client, DataInputStream in) throws IOException {
        boolean wear = in.readByte() == 1;
        in.readByte();
        short id = (short) in.readInt();
        StandInItems items = of(client);
        Kind kind = kind(id);
        if (wear && kind != null && kind.wearable && items.take(id)) {
            items.worn.put(id, 0);
        } else if (!wear && items.worn.remove(id) != null) {
            items.add(id);
        } else {
            refuse(client, wear ? "That cannot be worn." : "You do not wear that.");
        }
        items.sendStatus(client);
    }

    /** 75: int id, byte mode: 0 use, 1 drop. */
    static void command(StandInConnection client, DataInputStream in) throws IOException {
        int id = in.readInt();
        if (in.readByte() == 1) {
            drop(client, id);
        } else {
            use(client, id);
        }
    }

    /** 76: int id, int target. */
    static void drop(StandInConnection client, DataInputStream in) throws IOException {
        drop(client, in.readInt());
    }

    /** 77: int id, int target; 97: int id. */
    static void use(StandInConnection client, DataInputStream in) throws IOException {
        use(client, in.readInt());
    }

    static void drop(StandInConnection client, int id) throws IOException {
        StandInItems items = of(client);
        if (!items.take((short) id)) {
            refuse(client, "You do not have that.");
        }
        items.sendStatus(client);
    }

    /** Using an item: a gold pouch gives 40 gold, a repair kit mends what is worn, a potion is drunk. */
    static void use(StandInConnection client, int id) throws IOException {
        StandInItems items = of(client);
        Kind kind = kind(id);
        if (kind == null || kind.wearable || !items.take((short) id)) {
            refuse(client, "That cannot be used.");
        } else if (id == 12) {
            items.gold += 40;
        } else if (id == 13) {
            for (Map.Entry<Short, Integer> e : items.worn.entrySet()) {
                e.setValue(Math.max(0, e.getValue() - 30));
            }
        }
        items.sendStatus(client);
    }

    /** 99: the price comes off the buyer's gold (and goes to the shop's owner), the item goes to the bag. */
    static void purchase(StandInConnection client, DataInputStream in) throws IOException {
        int shopId = in.readInt();
        in.readByte();
        int productId = in.readInt();
        StandInItems items = of(client);
        Kind kind = kind(productId);
        List<Kind> stock = shopId == 0 ? null : shop(shopId);
        if (kind == null || stock != null && !stock.contains(kind)) {
            refuse(client, "That is not for sale here.");
        } else if (items.gold < kind.price) {
            refuse(client, "You need " + kind.price + " gold, you have " + items.gold + ".");
        } else {
            items.gold -= kind.price;
            items.add(kind.id);
            if (stock != null) {
                stock.remove(kind);
                StandInItems owner = PLAYERS.get(shopId);
                if (owner != null) {
                    owner.gold += kind.price;
                }
            }
        }
        items.sendStatus(client);
        if (stock != null) {
            sendShop(client, shopId);
        }
    }

    static void shop(StandInConnection client, DataInputStream in) throws IOException {
        sendShop(client, in.readInt());
    }

    /** 73: the first army marches to where the second stands. */
    static void march(StandInConnection client, DataInputStream in) throws IOException {
        StandInItems items = of(client);
        Army from = items.army(in.readInt());
        Army to = items.army(in.readInt());
        if (from == null || to == null || from == to) {
            refuse(client, "Those armies cannot march.");
        } else {
            from.x = to.x;
            from.y = to.y;
        }
        items.sendStatus(client);
    }

    // ---- state and answers

    private boolean take(short id) {
        Integer count = bag.get(id);
        if (count == null) {
            return false;
        }
        if (count > 1) {
            bag.put(id, count - 1);
        } else {
            bag.remove(id);
        }
        return true;
    }

    private void add(short id) {
        Integer count = bag.get(id);
        bag.put(id, count == null ? 1 : count + 1);
    }

    private Army army(int id) {
        for (Army a : armies) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    private static void refuse(StandInConnection client, String why) throws IOException {
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeUTF(why);
        client.send(-69, p.bytes());
    }

    private static void sendShop(StandInConnection client, int ownerId) throws IOException {
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeInt(ownerId);
        writeProducts(p.out, shop(ownerId));
        client.send(103, p.bytes());
    }

    private static void writeProducts(DataOutputStream out, List<Kind> kinds) throws IOException {
        out.writeByte(kinds.size());
        for (Kind k : kinds) {
            out.writeShort(k.id);
            out.writeUTF(k.name);
            out.writeInt(k.price);
            out.writeShort(k.icon);
        }
    }

    /** 80: int gold; the bag; the worn; the store; the armies. */
    private void sendStatus(StandInConnection client) throws IOException {
        StandInConnection.Payload p = new StandInConnection.Payload();
        DataOutputStream out = p.out;
        out.writeInt(gold);
        out.writeByte(bag.size());
        for (Map.Entry<Short, Integer> e : bag.entrySet()) {
            Kind k = kind(e.getKey());
            out.writeShort(k.id);
            out.writeUTF(k.name + " x" + e.getValue());
            out.writeShort(k.icon);
            out.writeInt(k.price / 2);
            out.writeShort(e.getValue());
        }
        out.writeByte(worn.size());
        for (Map.Entry<Short, Integer> e : worn.entrySet()) {
            out.writeShort(e.getKey());
            out.writeByte(e.getValue());
            out.writeUTF(kind(e.getKey()).name.equals("Sword") ? "Attack +5" : "Defence +3");
        }
        List<Kind> store = new ArrayList<Kind>();
        for (Kind k : CATALOG) {
            store.add(k);
        }
        writeProducts(out, store);
        out.writeByte(armies.size());
        for (Army a : armies) {
            out.writeInt(a.id);
            out.writeUTF(a.name);
            out.writeByte(a.kind);
            out.writeShort(a.x);
            out.writeShort(a.y);
            out.writeShort(a.attack);
            out.writeShort(a.defence);
            out.writeShort(a.kind / 10);
        }
        client.send(80, p.bytes());
    }
}
