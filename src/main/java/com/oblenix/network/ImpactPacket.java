/*
 * Forwards an impact speed measured on the client to the aircraft the sender rides, encoded as a
 * single float.
 */
package com.oblenix.network;

import com.oblenix.ObleNixMod;
import com.oblenix.entity.AircraftEntity;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** An impact speed reported by the client for the aircraft the player is riding. */
public record ImpactPacket(float impactSpeed) implements CustomPacketPayload {
    public static final Type<ImpactPacket> TYPE = new Type<>(ObleNixMod.id("impact"));

    /**
     * The packet is a bare four-byte float with no other fields.
     */
    public static final StreamCodec<ByteBuf, ImpactPacket> STREAM_CODEC =
        ByteBufCodecs.FLOAT.map(ImpactPacket::new, ImpactPacket::impactSpeed);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ImpactPacket packet, ServerPlayer player) {
        // Reports from a player who is not riding an aircraft are dropped; otherwise the jet
        // receives both the sender and the raw speed.
        if (player.getVehicle() instanceof AircraftEntity jet) {
            jet.receiveImpactReport(player, packet.impactSpeed);
        }
    }
}
