/*
 * Carries a flat map of config keys to text values from the server to a client as a custom play
 * payload, encoded as a string-to-string map.
 */
package com.oblenix.fabric;

import com.oblenix.ObleNixMod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Pushes the server's config values to a joining player.
 */
public record ConfigSyncPayload(Map<String, String> values) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ConfigSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(ObleNixMod.id("server_config"));

    /**
     * Decoding builds a fresh HashMap and wraps it in the record, and encoding reads the map back
     * through values(), so key order follows the map's iteration.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ConfigSyncPayload> STREAM_CODEC =
            ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.STRING_UTF8)
                    .map(ConfigSyncPayload::new, ConfigSyncPayload::values);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
