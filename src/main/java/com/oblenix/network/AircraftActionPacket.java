/*
 * Carries one-shot cockpit and gear requests from client to server as a single variable-length
 * integer whose range picks its meaning: low values are Action ordinals, values from LSO_GRADE are
 * landing grades, and values from LOADOUT pack a station and a store. The server-side handle
 * method tests these ranges in a fixed order and acts on the aircraft the sender rides, except for
 * two player-scoped actions that it handles first.
 */
package com.oblenix.network;

import com.oblenix.ObleNixMod;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.weapon.MissileType;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Gear, engine, weapon cycle, cockpit actions — one-shot client requests. */
public record AircraftActionPacket(int action) implements CustomPacketPayload {
    public static final Type<AircraftActionPacket> TYPE = new Type<>(ObleNixMod.id("aircraft_action"));
    public static final StreamCodec<ByteBuf, AircraftActionPacket> STREAM_CODEC =
        ByteBufCodecs.VAR_INT.map(AircraftActionPacket::new, AircraftActionPacket::action);

    /** Loadout change: {@code LOADOUT + station * 16 + store ordinal}. */
    public static final int LOADOUT = 1000;

    /** LSO grading: {@code LSO_GRADE + LsoGrade ordinal}. Client judges, server records. */
    public static final int LSO_GRADE = 900;

    /**
     * Ordinals travel on the wire, so each constant's position is its code: TOGGLE_GEAR is 0 and
     * PILOT_GEAR is 13.
     */
    public enum Action {
        TOGGLE_GEAR, TOGGLE_ENGINE, CYCLE_WEAPON, EJECT, TOGGLE_HOOK, CREW_LAUNCH,
        FLARES, CATAPULT_LAUNCH, SONAR, SMOKE, CHAFF, ECM, NIGHT_VISION, PILOT_GEAR
    }

    public AircraftActionPacket(Action action) {
        this(action.ordinal());
    }

    public static AircraftActionPacket loadout(int station, MissileType store) {
        // Example: station 2 with a store of ordinal 3 encodes as 1000 + 32 + 3 = 1035, which
        // decodes correctly only while store ordinals stay below 16.
        return new AircraftActionPacket(LOADOUT + station * 16 + store.ordinal());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(AircraftActionPacket packet, ServerPlayer player) {
        // Player-scoped gear actions work mid-air and on foot alike.
        if (packet.action == Action.NIGHT_VISION.ordinal()) {
            com.oblenix.item.FlightHelmetItem.toggleNightVision(player);
            return;
        }
        if (packet.action == Action.PILOT_GEAR.ordinal()) {
            com.oblenix.item.PilotGear.open(player);
            return;
        }
        if (!(player.getVehicle() instanceof AircraftEntity jet)) return;
        // The grade range is tested before the loadout range, and a value inside it is consumed
        // here even when the pilot check fails, so it never reaches the loadout or switch
        // branches.
        if (packet.action >= LSO_GRADE && packet.action < LSO_GRADE + com.oblenix.mission.LsoGrade.values().length) {
            // Only the pilot at the stick of a hooked jet can log a trap.
            if (jet.getControllingPassenger() == player && jet.aircraft().hasTailhook()) {
                com.oblenix.mission.PilotRecords.recordTrap(player,
                    com.oblenix.mission.LsoGrade.byOrdinal(packet.action - LSO_GRADE));
            }
            return;
        }
        if (packet.action >= LOADOUT) {
            int code = packet.action - LOADOUT;
            MissileType[] stores = MissileType.values();
            // Both halves are bounds-checked: 1035 gives code 35, station 35 / 16 = 2 and store 35
            // % 16 = 3, which is applied only if the jet has at least three stations.
            if (code / 16 < jet.aircraft().stations.size() && code % 16 < stores.length) {
                jet.setStationStore(player, code / 16, stores[code % 16]);
            }
            return;
        }
        Action[] actions = Action.values();
        // Leftover values, such as negatives, codes between the enum count and LSO_GRADE, or
        // unused grade codes below LOADOUT, are ignored here.
        if (packet.action < 0 || packet.action >= actions.length) return;
        switch (actions[packet.action]) {
            case TOGGLE_GEAR -> jet.toggleGear(player);
            case TOGGLE_ENGINE -> jet.toggleEngine(player);
            case CYCLE_WEAPON -> jet.cycleWeapon(player);
            case EJECT -> jet.eject(player);
            case TOGGLE_HOOK -> jet.toggleHook(player);
            case CREW_LAUNCH -> jet.crewLaunch(player);
            case FLARES -> jet.dispenseFlares(player);
            case CATAPULT_LAUNCH -> jet.receiveCatapultLaunch(player);
            case SONAR -> jet.sonarPing(player);
            case SMOKE -> jet.toggleSmoke(player);
            case CHAFF -> jet.dispenseChaff(player);
            case ECM -> jet.toggleEcm(player);
            // Both cases returned early above, so this branch only keeps the switch exhaustive.
            case NIGHT_VISION, PILOT_GEAR -> {}
        }
    }
}
