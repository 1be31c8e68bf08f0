// Part of the stand-in for the game's server, which cannot be had: the client's login frame.
// Not part of the client; plain Java 8.

import java.io.DataInputStream;
import java.io.IOException;

final class StandInConnect {
    private StandInConnect() {
    }

    /**
     * Client 4: UTF "host:port", the server entry the user picked on the server list (ReconnectAction,
     * sent right after the key frame). The player was made when the key frame went out; the login
     * is logged with it.
     */
    static void login(StandInServer server, StandInConnection client, DataInputStream in) throws IOException {
        String address = in.readUTF();
        server.log(client, "login via " + address + " as player " + client.player);
    }
}
