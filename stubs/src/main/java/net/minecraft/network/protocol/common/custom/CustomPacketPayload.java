// Stand-in for the host's net.minecraft.network.protocol.common.custom.CustomPacketPayload, written from the mod's calls.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

/** A mod's own packet body, named by its type. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The id a payload travels under. */
    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
