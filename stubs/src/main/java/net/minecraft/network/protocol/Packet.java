// Stand-in for the host's net.minecraft.network.protocol.Packet, written from the mod's calls.
package net.minecraft.network.protocol;

/** A message to the side whose listener type is T. */
public interface Packet<T> {
}
