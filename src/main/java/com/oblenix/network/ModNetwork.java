/*
 * Collects the mod's custom payloads into two tables, one per direction, each pairing a payload
 * type with the stream codec that reads and writes it and the handler that consumes it.
 * Serverbound handlers receive the decoded payload together with the sending ServerPlayer, while
 * clientbound handlers receive only the payload. Both lists are built once when the class
 * initializes and are unmodifiable.
 */
package com.oblenix.network;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Fabric networking setup. */
public final class ModNetwork {

    public static final String PROTOCOL_VERSION = "5";

    /**
     * The class holds only static tables, so it is never instantiated.
     */
    private ModNetwork() {
    }

    /** Serverbound payload: its type, codec and server-side handler. */
    public record Serverbound<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec,
            BiConsumer<T, ServerPlayer> handler) {
    }

    /** Clientbound payload: its type, codec and client-side handler. */
    public record Clientbound<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec,
            Consumer<T> handler) {
    }

    /**
     * List.of rejects null entries and cannot be added to later, so a new serverbound payload
     * means a new entry in this list.
     */
    public static final List<Serverbound<?>> SERVERBOUND = List.of(
            new Serverbound<>(ControlInputPacket.TYPE, ControlInputPacket.STREAM_CODEC, ControlInputPacket::handle),
            new Serverbound<>(AircraftActionPacket.TYPE, AircraftActionPacket.STREAM_CODEC, AircraftActionPacket::handle),
            new Serverbound<>(ImpactPacket.TYPE, ImpactPacket.STREAM_CODEC, ImpactPacket::handle));

    /**
     * Each handler here is a method reference taking only the payload, matching the Consumer shape
     * of Clientbound.
     */
    public static final List<Clientbound<?>> CLIENTBOUND = List.of(
            new Clientbound<>(HostileContactsPacket.TYPE, HostileContactsPacket.STREAM_CODEC, HostileContactsPacket::handle),
            new Clientbound<>(ArcadePacket.TYPE, ArcadePacket.STREAM_CODEC, ArcadePacket::handle),
            new Clientbound<>(WorkbenchRecipesPacket.TYPE, WorkbenchRecipesPacket.STREAM_CODEC, WorkbenchRecipesPacket::handle));
}
