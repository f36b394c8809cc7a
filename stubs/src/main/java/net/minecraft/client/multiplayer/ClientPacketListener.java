// Stand-in for the host's net.minecraft.client.multiplayer.ClientPacketListener, written from the mod's calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;

/** The client's end of the connection: packets sent to the server wait here until the host delivers them. */
public class ClientPacketListener {
    private final List<Packet<?>> sent = new ArrayList<>();

    public void send(Packet<?> packet) {
        sent.add(packet);
    }

    public List<Packet<?>> takeSent() {
        List<Packet<?>> taken = new ArrayList<>(sent);
        sent.clear();
        return taken;
    }
}
