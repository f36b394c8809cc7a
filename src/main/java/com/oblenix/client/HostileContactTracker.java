package com.oblenix.client;

import com.oblenix.aircraft.AircraftType;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.network.HostileContactsPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Holds the hostile-aircraft contacts received from the server for the client HUD
 * and converts them into world-space marker positions.
 */
public final class HostileContactTracker {

    /** One renderable hostile track, already mapped to a label and 3D position. */
    public record Bandit(Vec3 position, String designation, int entityId) {}

    /**
     * Contacts older than this many game ticks are treated as stale, and bandits() then returns
     * nothing.
     */
    private static final long STALE_TICKS = 30;

private static List<HostileContactsPacket.Contact> contacts = List.of();
private static long receivedTick;

    private HostileContactTracker() {}

public static void accept(List<HostileContactsPacket.Contact> received) {
    Minecraft mc = Minecraft.getInstance();
    // Takes a snapshot, so later changes to the caller's list do not affect the tracked contacts.
    contacts = List.copyOf(received);
    // With no level the tick is 0, but bandits() returns empty while there is no level anyway.
    receivedTick = mc.level != null ? mc.level.getGameTime() : 0L;
}

public static List<Bandit> bandits(float partialTick) {
    Minecraft mc = Minecraft.getInstance();
    if (mc.level == null || mc.level.getGameTime() - receivedTick > STALE_TICKS) return List.of();
    List<Bandit> out = new ArrayList<>(contacts.size());
    for (HostileContactsPacket.Contact c : contacts) {
        AircraftType[] types = AircraftType.values();
        // floorMod maps any ordinal, including negative or out-of-range ones, onto a real type;
        // with n types, -1 becomes n-1.
        String name = types[Math.floorMod(c.typeOrdinal(), types.length)].designation;
        // An aircraft loaded on the client is marked at its interpolated position;
        // otherwise fall back to the position reported in the packet.
        Entity e = mc.level.getEntity(c.entityId());
        // The marker is raised to the aircraft's centre-of-gravity height above its entity
        // position.
        Vec3 at = (e instanceof AircraftEntity jet)
                ? jet.getPosition(partialTick).add(0, jet.cgHeight(), 0)
                : new Vec3(c.x(), c.y(), c.z());
            out.add(new Bandit(at, name, c.entityId()));
        }
        return out;
    }

    public static void clear() {
        contacts = List.of();
    }
}
