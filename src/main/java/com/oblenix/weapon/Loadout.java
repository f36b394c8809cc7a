package com.oblenix.weapon;

import com.oblenix.Nbt;
import com.oblenix.aircraft.AircraftType;

import java.util.List;

import net.minecraft.nbt.CompoundTag;

/**
 * The configurable wing-store loadout of a jet. Stations whose stock store is a wing store can be reassigned; all other
 * stations keep their stock store.
 */
public final class Loadout {
    /**
     * The list order is the saved encoding: each packed 2-bit value is an index here. Reordering
     * it changes what saved loadouts decode to.
     */
    public static final List<MissileType> WING_STORES = List.of(
            MissileType.BASIC, MissileType.ADVANCED, MissileType.BOMB, MissileType.LASER_BOMB);

    /**
     * 16 stations at 2 bits each fill all 32 bits of the packed int.
     */
    public static final int MAX_STATIONS = 16;

    private final AircraftType aircraft;
    private final MissileType[] stores;

    public Loadout(final AircraftType aircraft) {
        this.aircraft = aircraft;
        this.stores = new MissileType[aircraft.stations.size()];
        reset();
    }

    public void reset() {
        for (var i = 0; i < this.stores.length; i++) {
            this.stores[i] = this.aircraft.stations.get(i).missile();
        }
    }

    /**
     * Whether a station's stock store is a wing store, making it reassignable. Capped at {@link #MAX_STATIONS}, the range
     * the 2-bit-per-station {@link #pack} assignment encoding can represent.
     */
    public static boolean configurable(final AircraftType aircraft, final int station) {
        return station >= 0 && station < Math.min(MAX_STATIONS, aircraft.stations.size())
                && WING_STORES.contains(aircraft.stations.get(station).missile());
    }

    public static boolean anyConfigurable(final AircraftType aircraft) {
        for (var i = 0; i < aircraft.stations.size(); i++) {
            if (configurable(aircraft, i)) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return this.stores.length;
    }

    public MissileType store(final int station) {
        return this.stores[station];
    }

    /**
     * Station capacity by role: the number of stations in this loadout carrying that store.
     */
    public int capacity(final MissileType role) {
        // With no stations there is nothing to count, so the aircraft's own capacity for the role
        // is used.
        if (this.stores.length == 0) {
            return this.aircraft.missileCapacity(role); // static fallback for aircraft without a station layout
        }
        var capacity = 0;
        for (final var store : this.stores) {
            if (store == role) {
                capacity++;
            }
        }
        return capacity;
    }

    /**
     * The station carrying the {@code rank}-th missile of {@code role} (rank 0 = first), or {@code -1}
     * when fewer than {@code rank + 1} stations carry the role. Ranks go in station order.
     */
    public int stationOf(final MissileType role, final int rank) {
        var skipped = 0;
        // For example, with stores [BASIC, BOMB, BASIC], rank 1 of BASIC is station 2, and rank 2
        // returns -1.
        for (var i = 0; i < this.stores.length; i++) {
            if (this.stores[i] == role) {
                if (skipped == rank) {
                    return i;
                }
                skipped++;
            }
        }
        return -1;
    }

    public boolean set(final int station, final MissileType store) {
        // This returns false when the station is fixed, when the store is not a wing store, or
        // when it already carries that store.
        if (!configurable(this.aircraft, station) || !WING_STORES.contains(store) || this.stores[station] == store) {
            return false;
        }
        this.stores[station] = store;
        return true;
    }

    /** 2 bits per configurable station in station order, holding the index into {@link #WING_STORES}. */
    public int pack() {
        var packed = 0;
        for (var i = 0; i < Math.min(MAX_STATIONS, this.stores.length); i++) {
            final var index = WING_STORES.indexOf(this.stores[i]);
            if (index >= 0 && configurable(this.aircraft, i)) {
                // For example, LASER_BOMB (index 3) on station 1 sets 3 << 2 = 12. Station 15
                // reaches bit 31, so the result can be negative.
                packed |= index << 2 * i;
            }
        }
        return packed;
    }

    /** The store a station would carry under {@code packed}: the stock role for fixed stations, the assignment for pylons. */
    public static MissileType unpack(final AircraftType aircraft, final int packed, final int station) {
        if (!configurable(aircraft, station)) {
            return aircraft.stations.get(station).missile();
        }
        // The unsigned shift keeps a negative packed value from filling high bits, and the & 3
        // keeps only this station's pair. All-zero bits decode to BASIC.
        return WING_STORES.get(packed >>> 2 * station & 3);
    }

    public void save(final CompoundTag tag) {
        tag.putInt("Loadout", pack());
    }

    public void load(final CompoundTag tag) {
        // Resetting first means fixed stations, and a tag without a loadout, end up with their
        // stock stores.
        reset();
        if (!tag.contains("Loadout")) {
            return;
        }
        final var packed = Nbt.getInt(tag, "Loadout");
        for (var i = 0; i < Math.min(MAX_STATIONS, this.stores.length); i++) {
            if (configurable(this.aircraft, i)) {
                this.stores[i] = WING_STORES.get(packed >>> 2 * i & 3);
            }
        }
    }
}
