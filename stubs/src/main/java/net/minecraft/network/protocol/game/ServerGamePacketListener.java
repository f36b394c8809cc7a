// Stand-in for the host's net.minecraft.network.protocol.game.ServerGamePacketListener, written from the mod's calls.
package net.minecraft.network.protocol.game;

/** The server's side of the game connection (the receiver of serverbound packets). */
public interface ServerGamePacketListener {
}
