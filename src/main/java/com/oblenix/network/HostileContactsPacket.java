/*
 * The server pushes hostile aircraft positions to eligible players whenever broadcast runs for a
 * level, and the client receives them through a hook. The broadcast method scans the level for
 * live hostile jets, picks players who are friendly crew or are on foot with a radio, and sends
 * each of them up to 16 contacts within range. A per-dimension set remembers which levels had
 * hostiles at the last broadcast, so one empty packet can clear client radars after the last
 * hostile is gone.
 */
package com.oblenix.network;

import com.oblenix.ObleNixMod;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.platform.Platform;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * The data link: positions of live hostile aircraft, sent to friendly crews and to players on
 * foot carrying a radio.
 */
public record HostileContactsPacket(List<Contact> contacts) implements CustomPacketPayload {
    public static final Type<HostileContactsPacket> TYPE = new Type<>(ObleNixMod.id("hostile_contacts"));

    /** Distance within which hostiles are reported. */
    public static final double DATA_LINK_RANGE = 2500.0;

    /**
     * Caps both the per-player list built in broadcast and the count the reader accepts.
     */
    private static final int MAX_CONTACTS = 16;

    /** Dimensions that had hostiles at the last broadcast; they get one empty packet to clear the radar. */
    private static final Set<ResourceKey<Level>> LEVELS_WITH_CONTACTS = new HashSet<>();

    /**
     * Each contact takes 17 bytes on the wire: an int id, a byte type ordinal and three floats.
     */
    public record Contact(int entityId, int typeOrdinal, float x, float y, float z) {}

    public static final StreamCodec<ByteBuf, HostileContactsPacket> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> {
            // The count is written as one byte, and broadcast keeps each list at MAX_CONTACTS
            // entries or fewer.
            buf.writeByte(p.contacts.size());
            for (Contact c : p.contacts) {
                buf.writeInt(c.entityId);
                buf.writeByte(c.typeOrdinal);
                buf.writeFloat(c.x);
                buf.writeFloat(c.y);
                buf.writeFloat(c.z);
            }
        },
        buf -> {
            int n = Math.min(buf.readUnsignedByte(), MAX_CONTACTS);
            List<Contact> list = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                list.add(new Contact(buf.readInt(), buf.readUnsignedByte(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat()));
            }
            return new HostileContactsPacket(list);
        }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(HostileContactsPacket packet) {
        com.oblenix.entity.SidedHooks.hostileContacts.accept(packet.contacts);
    }

    /** Server, per level: find the hostiles and tell the crews that can hear them. */
    public static void broadcast(ServerLevel level) {
        List<AircraftEntity> hostiles = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof AircraftEntity jet && jet.isHostile() && jet.isAlive()) {
                hostiles.add(jet);
            }
        }
        // Example: once the hostiles are gone, the first call finds the dimension in the set,
        // removes it and sends empty lists; the next call finds it absent and returns before
        // touching any player.
        if (hostiles.isEmpty() && !LEVELS_WITH_CONTACTS.remove(level.dimension())) {
            return;
        }
        if (!hostiles.isEmpty()) {
            LEVELS_WITH_CONTACTS.add(level.dimension());
        }
        for (ServerPlayer player : level.players()) {
            boolean crew = player.getVehicle() instanceof AircraftEntity own && !own.isHostile();
            // Friendly crews hear the link; so do players on foot carrying a radio.
            if (!crew && (player.getVehicle() != null
                    || !com.oblenix.item.PilotGear.has(player, com.oblenix.item.PilotGearItem.Kind.RADIO))) {
                // A player riding a hostile jet or any other vehicle is skipped even when carrying
                // a radio.
                continue;
            }
            if (!Platform.canSend(player, TYPE)) continue;
            List<Contact> contacts = new ArrayList<>();
            for (AircraftEntity jet : hostiles) {
                if (contacts.size() >= MAX_CONTACTS) break;
                // Comparing squared distances avoids a square root; the bound is 2500 squared,
                // 6,250,000.
                if (jet.distanceToSqr(player) < DATA_LINK_RANGE * DATA_LINK_RANGE) {
                    // Height is raised by the jet's cgHeight, so the contact marks that point
                    // rather than the entity's base position.
                    contacts.add(new Contact(jet.getId(), jet.aircraft().ordinal(),
                        (float) jet.getX(), (float) (jet.getY() + jet.cgHeight()), (float) jet.getZ()));
                }
            }
            Platform.sendToPlayer(player, new HostileContactsPacket(contacts));
        }
    }
}
