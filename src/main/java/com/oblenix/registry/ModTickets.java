package com.oblenix.registry;

import com.oblenix.platform.Platform;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;

/**
 * Chunk ticket types used by the flight systems.
 */
public final class ModTickets {

    /**
     * Kept private so tickets are only added through the helpers below. The two types differ only
     * in their first constructor argument.
     */
    private static final RegEntry<TicketType> FLIGHT_PATH = Platform.register(
            Registries.TICKET_TYPE,
            "flight_path",
            () -> new TicketType(60L, 6));

    private static final RegEntry<TicketType> RADIO_CONTACT = Platform.register(
            Registries.TICKET_TYPE,
            "radio_contact",
            () -> new TicketType(100L, 6));

    private ModTickets() {
    }

    /** Triggers static initialisation. */
    public static void init() {
    }

    /** Adds a flight-path ticket for the chunks around {@code center} out to {@code radius}. */
    public static void flightPath(ServerLevel level, ChunkPos center, int radius) {
        // get() resolves the registered type, so this must not run before registration has
        // completed.
        level.getChunkSource().addTicketWithRadius(FLIGHT_PATH.get(), center, radius);
    }

    /** Adds a radio-contact ticket for the chunks around {@code center} out to {@code radius}. */
    public static void radioContact(ServerLevel level, ChunkPos center, int radius) {
        level.getChunkSource().addTicketWithRadius(RADIO_CONTACT.get(), center, radius);
    }
}
