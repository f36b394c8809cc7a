/*
 * Sends arcade-mode status from the server to one player as a kind code plus two length-prefixed
 * arrays, which a client hook interprets according to the kind.
 */
package com.oblenix.network;

import com.oblenix.ObleNixMod;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Everything the arcade modes say to one player: one payload, a kind byte, and two small
 * arrays whose meaning depends on the kind.
 */
public record ArcadePacket(int kind, int[] ints, float[] floats) implements CustomPacketPayload {
    public static final int RACE = 0;
    public static final int RACE_END = 1;
    public static final int WAVE = 2;          // ints: {wave, hostilesLeft, score, breakTicks}
    public static final int WAVE_END = 3;      // ints: {}
    public static final int KILL_CAM = 4;
    public static final int TEAMS = 5;
    public static final int TEAMS_END = 6;
    public static final int RADAR = 7;

    public static final Type<ArcadePacket> TYPE = new Type<>(ObleNixMod.id("arcade"));
    private static final int MAX = 256;

    /**
     * Layout: one byte of kind, an unsigned short count followed by that many ints, then a count
     * followed by that many floats; the reader mirrors this order exactly.
     */
    public static final StreamCodec<ByteBuf, ArcadePacket> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> {
            buf.writeByte(p.kind);
            buf.writeShort(p.ints.length);
            for (int v : p.ints) buf.writeInt(v);
            buf.writeShort(p.floats.length);
            for (float v : p.floats) buf.writeFloat(v);
        },
        buf -> {
            // Kind is read unsigned, so only codes 0 to 255 survive the round trip.
            int kind = buf.readUnsignedByte();
            // Counts are capped at MAX, so a received array never holds more than 256 entries.
            int[] ints = new int[Math.min(buf.readUnsignedShort(), MAX)];
            for (int i = 0; i < ints.length; i++) ints[i] = buf.readInt();
            float[] floats = new float[Math.min(buf.readUnsignedShort(), MAX)];
            for (int i = 0; i < floats.length; i++) floats[i] = buf.readFloat();
            return new ArcadePacket(kind, ints, floats);
        }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ArcadePacket packet) {
        com.oblenix.entity.SidedHooks.arcade.accept(packet);
    }

    public static void send(ServerPlayer player, int kind, int[] ints, float[] floats) {
        // The packet is sent only when Platform.canSend allows this payload type for the player;
        // otherwise the update is silently dropped.
        if (com.oblenix.platform.Platform.canSend(player, TYPE)) {
            com.oblenix.platform.Platform.sendToPlayer(player, new ArcadePacket(kind, ints, floats));
        }
    }
}
