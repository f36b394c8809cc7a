/*
 * Holds public static function slots that common entity code calls for client-side effects and
 * queries, so that code never refers to client classes directly. Each slot starts as a do-nothing
 * action or a fixed answer until a real implementation is assigned to it. Until then the
 * predicates and the boolean supplier answer false, and localPilotStyle returns
 * FlightStyle.CLASSIC.
 */
package com.oblenix.entity;

import com.oblenix.flight.FlightStyle;
import com.oblenix.network.ArcadePacket;
import com.oblenix.network.HostileContactsPacket;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

/**
 * Dispatch table for client-only hooks called from common entity code. Defaults are no-ops / safe
 * defaults until real implementations are assigned.
 */
public final class SidedHooks {
    /**
     * Every slot is non-final, so one assignment changes the behaviour for all later calls.
     */
    public static Consumer<AircraftEntity> clientTick = j -> {};
    public static Consumer<AircraftEntity> sonicBoom = j -> {};
    public static Consumer<AircraftEntity> cannonFired = j -> {};
    public static Consumer<AircraftEntity> catastrophicExplosion = j -> {};
    public static Consumer<AircraftEntity> wingLost = j -> {};
    public static Runnable openRadarScope = () -> {};
    public static Consumer<AircraftEntity> arrestedLanding = j -> {};
    public static BiConsumer<AircraftEntity, Double> pilotImpact = (j, i) -> {};
    /**
     * Query slots default to false, so until assigned no passenger counts as free-looking, no
     * boarding animation is reported and no aircraft has local crew.
     */
    public static Predicate<Entity> freeLookPassenger = e -> false;
    public static BooleanSupplier boardingAnimation = () -> false;
    public static Consumer<AircraftEntity> catapultLaunch = j -> {};
    public static BiConsumer<BlockPos, Boolean> landingLensLoaded = (p, h) -> {};
    public static Consumer<List<HostileContactsPacket.Contact>> hostileContacts = l -> {};
    public static Consumer<ArcadePacket> arcade = p -> {};
    public static Predicate<AircraftEntity> isLocalCrew = j -> false;
    public static Runnable openPilotManual = () -> {};
    /**
     * Gives CLASSIC for every aircraft until assigned.
     */
    public static Function<AircraftEntity, FlightStyle> localPilotStyle = j -> FlightStyle.CLASSIC;

    /**
     * The class only holds static slots and is never instantiated.
     */
    private SidedHooks() {}
}
