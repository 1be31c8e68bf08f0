// Stand-in for the game's server, which cannot be had: one player the stand-in keeps
// (a connected client's character).
// Not part of the client; plain Java 8, no dependencies.

import java.io.DataOutputStream;
import java.io.IOException;

final class StandInPlayer {
    final int id;
    String name;
    /** Position in the unit of the client's Fighter.x / Fighter.y (the stand-in only keeps and relays it). */
    int x;
    int y;
    /** Last status byte the client sent (frame 57); 0 = none. */
    int status;
    int level = 1;
    /** Hit chance in percent; the client stores 100 - this as Fighter.dodge. */
    int hitChance = 90;
    int attack;
    int defense;
    short[] skills = { 0 };

    StandInPlayer(int id, String name, int x, int y) {
        this.id = id;
        this.name = name;
        this.x = x;
        this.y = y;
        this.attack = 10 + 2 * level;
        this.defense = 5 + level;
    }

    /** The character as NetworkHandler.readCharacter reads it (payload of frame 51). */
    void writeCharacter(DataOutputStream out) throws IOException {
        out.writeInt(id);
        out.writeUTF(name);
        out.writeByte(skills.length);
        for (int i = 0; i < skills.length; i++) {
            out.writeShort(skills[i]);
        }
        out.writeShort(x);
        out.writeShort(y);
        out.writeByte(level);
        out.writeByte(hitChance);
        out.writeShort(attack);
        out.writeShort(defense);
    }

    public String toString() {
        return "#" + id + " " + name + " at " + x + "," + y + " status " + status;
    }
}
