// Stand-in for the host's net.minecraft.network.protocol.game.ClientGamePacketListener, written from the mod's calls.
package net.minecraft.network.protocol.game;

/** The client's side of the game connection (the receiver of clientbound packets). */
public interface ClientGamePacketListener {
}
