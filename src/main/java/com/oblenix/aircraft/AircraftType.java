package com.oblenix.aircraft;

import com.oblenix.config.F22Config;
import com.oblenix.flight.FlightParams;
import com.oblenix.weapon.MissileType;
import com.oblenix.weapon.WeaponBay;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.util.Mth;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Every vehicle the player can operate. The type carries its physical and
 * loadout data: collision size, seat and gun offsets, exhaust geometry,
 * the handling multipliers that feed into {@link FlightParams}, and the
 * weapon stations.
 *
 * <p>The F-22 is the default: all handling multipliers are 1.0. Stations
 * are given in model pixels, so the {@code 16.0} divisor in the station
 * math converts pixels to blocks.</p>
 */
public enum AircraftType implements StringRepresentable {
    /**
     * Constructor argument order: id, designation, hitbox width and height, CG height, length,
     * seats, gun port, gun capacity factor, nozzles, nozzle radius, wingtip, handling, then
     * integrity, fuel capacity and fuel consumption factors, internal fuel kg, g limit, engine
     * pitch, stations, features, HUD profile, flare capacity. The long form adds kind, gun, naval
     * spec, model scale and tail-dragger pitch. This constant is also byId's fallback.
     */
    F22_RAPTOR("f22_raptor", "F-22A",
            4.5f, 3.0f, 1.6, 13.4,
            List.of(new Vec3(0.0, 0.92, 3.375)),
            new Vec3(-0.75, 0.47, 1.875), 1.0,
            List.of(new Vec3(0.625, 0.094, -6.75), new Vec3(-0.625, 0.094, -6.75)),
            0.27f, 4.7,
            new Handling(1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0),
            1.0, 1.0, 1.0, 8200.0, 9.0f, 1.0f,
            // Internal bays only; no external stations.
            List.of(),
            EnumSet.of(Feature.INTERNAL_BAYS),
            HudProfile.STANDARD, 24),

    /** Swing-wing carrier fighter. */
    F14_TOMCAT("f14_tomcat", "F-14D",
            4.5f, 3.0f, 1.7, 13.4,
            List.of(new Vec3(0.0, 0.76, 4.0), new Vec3(0.0, 0.76, 3.0)),
            new Vec3(0.375, -0.19, 3.75), 1.4,
            List.of(new Vec3(1.156, 0.0, -6.5), new Vec3(-1.156, 0.0, -6.5)),
            0.34f, 6.8,
            new Handling(1.0, 0.9, 0.85, 0.8, 0.9, 0.8, 0.85, 0.9),
            1.15, 0.95, 1.15, 7348.0, 7.5f, 0.9f,
            // 2 basic + 4 advanced missile stations.
            List.of(
                new Station(MissileType.BASIC, 34, 5, -30),
                new Station(MissileType.BASIC, -34, 5, -30),
                new Station(MissileType.ADVANCED, 5, 7, -34),
                new Station(MissileType.ADVANCED, -5, 7, -34),
                new Station(MissileType.ADVANCED, 5, 7, 10),
                new Station(MissileType.ADVANCED, -5, 7, 10)),
            EnumSet.of(Feature.VARIABLE_SWEEP, Feature.TAILHOOK),
            HudProfile.STANDARD, 30),

    /** Point-and-shoot air superiority; no internal bays. */
    F16_FIGHTING_FALCON("f16_fighting_falcon", "F-16C",
            3.6f, 2.6f, 1.5, 10.3,
            List.of(new Vec3(0.0, 0.72, 3.125)),
            new Vec3(0.56, 0.125, 1.875), 1.06,
            List.of(new Vec3(0.0, 0.0, -4.66)),
            0.33f, 3.5,
            new Handling(0.93, 1.3, 1.2, 1.45, 1.1, 1.4, 1.05, 1.0),
            0.85, 0.6, 0.7, 3200.0, 9.0f, 1.08f,
            // 2 basic + 4 advanced missiles + 2 bombs.
            List.of(
                new Station(MissileType.BASIC, 56, 0, 2),
                new Station(MissileType.BASIC, -56, 0, 2),
                new Station(MissileType.ADVANCED, 42, 6.5f, -4),
                new Station(MissileType.ADVANCED, -42, 6.5f, -4),
                new Station(MissileType.ADVANCED, 30, 6.5f, -8),
                new Station(MissileType.ADVANCED, -30, 6.5f, -8),
                new Station(MissileType.BOMB, 18, 7.5f, -2),
                new Station(MissileType.BOMB, -18, 7.5f, -2)),
            EnumSet.noneOf(Feature.class),
            HudProfile.AGILE, 30),

    /** Navy carrier fighter. */
    F18_SUPER_HORNET("f18_super_hornet", "F/A-18E",
            4.2f, 3.0f, 1.6, 12.8,
            List.of(new Vec3(0.0, 0.8, 3.75)),
            new Vec3(0.0, 0.31, 5.6), 0.86,
            List.of(new Vec3(0.53, 0.0, -6.31), new Vec3(-0.53, 0.0, -6.31)),
            0.29f, 4.6,
            new Handling(0.87, 0.95, 1.1, 1.05, 1.15, 1.1, 0.88, 0.9),
            1.1, 0.85, 0.95, 6531.0, 7.5f, 1.0f,
            // 2 basic missiles on the wingtips, 6 advanced on the pylons.
            List.of(
                new Station(MissileType.BASIC, 73.5f, 0, 4),
                new Station(MissileType.BASIC, -73.5f, 0, 4),
                new Station(MissileType.ADVANCED, 34, 5.5f, -6),
                new Station(MissileType.ADVANCED, -34, 5.5f, -6),
                new Station(MissileType.ADVANCED, 48, 5.5f, -2),
                new Station(MissileType.ADVANCED, -48, 5.5f, -2),
                new Station(MissileType.ADVANCED, 60, 5.5f, 2),
                new Station(MissileType.ADVANCED, -60, 5.5f, 2)),
            EnumSet.of(Feature.TAILHOOK),
            HudProfile.NAVAL, 40),

    /** Long-legged Cold War air dominance fighter. */
    SU27_FLANKER("su27_flanker", "Su-27",
            4.8f, 3.2f, 1.7, 15.3,
            List.of(new Vec3(0.0, 0.9, 3.9)),
            new Vec3(-0.95, 0.06, 2.2), 0.31,
            List.of(new Vec3(0.75, 0.0, -7.4), new Vec3(-0.75, 0.0, -7.4)),
            0.36f, 5.2,
            new Handling(1.02, 1.02, 1.08, 0.95, 1.1, 1.05, 0.85, 0.9),
            1.1, 1.1, 1.1, 9400.0, 9.0f, 0.92f,
            // 4 basic + 4 advanced missile stations.
            List.of(
                new Station(MissileType.BASIC, 85, 0, 30),
                new Station(MissileType.BASIC, -85, 0, 30),
                new Station(MissileType.BASIC, 66, 5, 16),
                new Station(MissileType.BASIC, -66, 5, 16),
                new Station(MissileType.ADVANCED, 46, 5.5f, -4),
                new Station(MissileType.ADVANCED, -46, 5.5f, -4),
                new Station(MissileType.ADVANCED, 17, 16.5f, -30),
                new Station(MissileType.ADVANCED, -17, 16.5f, -30)),
            EnumSet.noneOf(Feature.class),
            HudProfile.STANDARD, 32),

    /** Stealth fighter with internal bays. */
    F35_LIGHTNING("f35_lightning", "F-35A",
            4.0f, 2.8f, 1.5, 11.0,
            List.of(new Vec3(0.0, 0.88, 2.9)),
            new Vec3(0.8, 0.35, 1.2), 0.37,
            List.of(new Vec3(0.0, 0.1, -5.6)),
            0.33f, 3.75,
            new Handling(0.82, 0.9, 0.95, 0.9, 1.0, 1.05, 0.92, 0.95),
            1.0, 1.0, 0.8, 8278.0, 9.0f, 0.95f,
            // Internal bays only; no external stations.
            List.of(),
            EnumSet.of(Feature.INTERNAL_BAYS),
            HudProfile.STANDARD, 24),

    /** STOVL variant of the F-35. */
    F35B_LIGHTNING("f35b_lightning", "F-35B",
            4.0f, 2.8f, 1.5, 11.0,
            List.of(new Vec3(0.0, 0.88, 2.9)),
            new Vec3(0.8, 0.35, 1.2), 0.37,
            List.of(new Vec3(0.0, 0.1, -5.6)),
            0.33f, 3.75,
            new Handling(0.8, 0.88, 0.95, 0.9, 1.0, 1.0, 0.92, 0.95),
            1.0, 0.75, 0.85, 6125.0, 7.0f, 0.95f,
            // Internal bays only; no external stations.
            List.of(),
            EnumSet.of(Feature.INTERNAL_BAYS, Feature.STOVL),
            HudProfile.STANDARD, 24),

    /** Subsonic attack jet that hovers over the deck. */
    AV8B_HARRIER("av8b_harrier", "AV-8B",
            3.4f, 2.6f, 1.4, 9.9,
            List.of(new Vec3(0.0, 0.75, 3.3)),
            new Vec3(0.0, -0.5, 1.0), 0.9,
            // Two vectoring nozzles under the fuselage.
            List.of(new Vec3(0.72, -0.2, -0.3), new Vec3(-0.72, -0.2, -0.3)),
            0.17f, 3.25,
            new Handling(0.7, 1.0, 1.0, 1.1, 1.0, 1.1, 0.9, 0.9),
            0.75, 0.55, 0.9, 3519.0, 8.0f, 1.0f,
            // 2 basic + 2 advanced missiles + 2 bombs.
            List.of(
                new Station(MissileType.BASIC, 46, 2, -2),
                new Station(MissileType.BASIC, -46, 2, -2),
                new Station(MissileType.ADVANCED, 32, 5, 0),
                new Station(MissileType.ADVANCED, -32, 5, 0),
                new Station(MissileType.BOMB, 20, 6, 2),
                new Station(MissileType.BOMB, -20, 6, 2)),
            EnumSet.of(Feature.STOVL),
            HudProfile.STANDARD, 30),

    /** Canard delta multirole fighter. */
    EUROFIGHTER_TYPHOON("eurofighter_typhoon", "EF-2000",
            4.2f, 2.9f, 1.55, 11.2,
            List.of(new Vec3(0.0, 0.86, 3.3)),
            new Vec3(-0.6, 0.0, 2.0), 0.31,
            List.of(new Vec3(0.42, 0.05, -5.45), new Vec3(-0.42, 0.05, -5.45)),
            0.30f, 3.83,
            new Handling(0.95, 1.15, 1.15, 1.25, 1.0, 1.2, 0.95, 0.9),
            0.95, 0.75, 0.95, 4996.0, 9.0f, 1.04f,
            // 2 basic + 6 advanced missile stations.
            List.of(
                new Station(MissileType.BASIC, 55, 2, 6),
                new Station(MissileType.BASIC, -55, 2, 6),
                new Station(MissileType.ADVANCED, 36, 4, -4),
                new Station(MissileType.ADVANCED, -36, 4, -4),
                new Station(MissileType.ADVANCED, 9, 9, -32),
                new Station(MissileType.ADVANCED, -9, 9, -32),
                new Station(MissileType.ADVANCED, 9, 9, 12),
                new Station(MissileType.ADVANCED, -9, 9, 12)),
            EnumSet.noneOf(Feature.class),
            HudProfile.AGILE, 30),

    /** Japanese F-16 derivative. */
    F2_VIPER_ZERO("f2_viper_zero", "F-2A",
            3.8f, 2.7f, 1.5, 10.9,
            List.of(new Vec3(0.0, 0.74, 3.3)),
            new Vec3(0.56, 0.12, 2.0), 1.07,
            List.of(new Vec3(0.0, 0.0, -4.95)),
            0.34f, 3.9,
            new Handling(0.86, 1.05, 1.15, 1.3, 1.05, 1.3, 0.9, 0.95),
            0.9, 0.7, 0.75, 4637.0, 9.0f, 1.06f,
            // 2 basic + 4 advanced missile stations.
            List.of(
                new Station(MissileType.BASIC, 62, 0, 4),
                new Station(MissileType.BASIC, -62, 0, 4),
                new Station(MissileType.ADVANCED, 46, 6.5f, -2),
                new Station(MissileType.ADVANCED, -46, 6.5f, -2),
                new Station(MissileType.ADVANCED, 32, 6.5f, -6),
                new Station(MissileType.ADVANCED, -32, 6.5f, -6)),
            EnumSet.noneOf(Feature.class),
            HudProfile.AGILE, 30),

    /** Turboprop military transport with a cargo hold. */
    C130_HERCULES("c130_hercules", "C-130H",
            5.5f, 4.4f, 2.3, 20.9,
            // Two cockpit seats and six cabin seats.
            List.of(new Vec3(0.42, 1.05, 8.4),
                    new Vec3(-0.42, 1.05, 8.4),
                    new Vec3(0.95, 0.05, 3.5),
                    new Vec3(-0.95, 0.05, 3.5),
                    new Vec3(0.95, 0.05, 1.0),
                    new Vec3(-0.95, 0.05, 1.0),
                    new Vec3(0.95, 0.05, -1.5),
                    new Vec3(-0.95, 0.05, -1.5)),
            new Vec3(0.0, 0.0, 9.0), 0.0,
            // Four turboprops under the wings.
            List.of(new Vec3(4.1, 1.45, 0.6), new Vec3(-4.1, 1.45, 0.6),
                    new Vec3(7.9, 1.6, 0.9), new Vec3(-7.9, 1.6, 0.9)),
            0.20f, 14.1,
            new Handling(0.52, 0.42, 0.4, 0.35, 0.7, 0.5, 0.45, 0.5),
            2.2, 3.0, 1.4, 20500.0, 3.0f, 0.8f,
            List.of(),
            EnumSet.of(Feature.CARGO_HOLD, Feature.TURBOPROP),
            HudProfile.STANDARD, 60, Kind.PROPELLER, GunType.NONE,
            null, 1.0f, 0.0f),

    /** Attack helicopter: hellfires, chain gun, flare rack. */
    AH64_APACHE("ah64_apache", "AH-64D",
            3.0f, 3.0f, 1.2, 12.5,
            // Tandem cockpit.
            List.of(new Vec3(0.0, 0.75, 2.6), new Vec3(0.0, 0.55, 4.0)),
            new Vec3(0.0, -0.75, 3.8), 1.2,
            // Two turboshaft exhausts.
            List.of(new Vec3(0.7, 1.0, -1.2), new Vec3(-0.7, 1.0, -1.2)),
            0.12f, 2.6,
            new Handling(0.50, 0.60, 0.70, 0.70, 1.0, 0.90, 0.35, 0.35),
            1.6, 1.0, 0.70, 1420.0, 3.5f, 1.05f,
            // Eight Hellfires on 2x2 rails each side.
            List.of(
                new Station(MissileType.HELLFIRE, 37.0f, 6.0f, -8),
                new Station(MissileType.HELLFIRE, -37.0f, 6.0f, -8),
                new Station(MissileType.HELLFIRE, 39.5f, 6.0f, -8),
                new Station(MissileType.HELLFIRE, -39.5f, 6.0f, -8),
                new Station(MissileType.HELLFIRE, 37.0f, 8.6f, -8),
                new Station(MissileType.HELLFIRE, -37.0f, 8.6f, -8),
                new Station(MissileType.HELLFIRE, 39.5f, 8.6f, -8),
                new Station(MissileType.HELLFIRE, -39.5f, 8.6f, -8)),
            EnumSet.noneOf(Feature.class),
            HudProfile.STANDARD, 60, Kind.HELICOPTER, GunType.CHAIN_GUN,
            null, 1.0f, 0.0f),

    /** Tandem-rotor transport helicopter with a cargo hold. */
    CH47_CHINOOK("ch47_chinook", "CH-47F",
            3.8f, 3.4f, 1.3, 15.5,
            // Two cockpit seats and six cabin seats.
            List.of(new Vec3(0.4, 0.65, 5.0), new Vec3(-0.4, 0.65, 5.0),
                    new Vec3(0.0, 0.2, 2.6), new Vec3(0.0, 0.2, 0.6),
                    new Vec3(0.0, 0.2, -1.4),
                    new Vec3(0.45, 0.2, 1.6), new Vec3(-0.45, 0.2, 1.6),
                    new Vec3(0.0, 0.2, -2.8)),
            new Vec3(0.75, 0.0, 3.8), 1.0,
            // Two turboshaft exhausts.
            List.of(new Vec3(0.65, 1.2, -4.4), new Vec3(-0.65, 1.2, -4.4)),
            0.12f, 1.0,
            new Handling(0.30, 0.40, 0.45, 0.45, 0.90, 0.60, 0.25, 0.25),
            1.5, 2.5, 0.9, 3000.0, 3.0f, 0.9f,
            List.of(),
            EnumSet.of(Feature.CARGO_HOLD),
            HudProfile.STANDARD, 30, Kind.HELICOPTER, GunType.MACHINE_GUNS,
            null, 1.0f, 0.0f),

    /** Jet tanker. */
    KC135_TANKER("kc135_tanker", "KC-135R",
            7.0f, 5.0f, 2.1, 29.0,
            // Pilot, copilot and boom operator.
            List.of(new Vec3(0.45, 0.9, 12.7), new Vec3(-0.45, 0.9, 12.7),
                    new Vec3(0.0, 0.3, -13.0)),
            new Vec3(0.0, 0.0, 14.0), 0.0,
            // Four under-wing turbofans.
            List.of(new Vec3(4.4, -1.1, 1.5), new Vec3(-4.4, -1.1, 1.5),
                    new Vec3(8.8, -1.1, -2.9), new Vec3(-8.8, -1.1, -2.9)),
            0.40f, 14.0,
            new Handling(0.62, 0.35, 0.35, 0.30, 0.60, 0.45, 0.40, 0.45),
            3.0, 12.0, 1.5, 90700.0, 2.5f, 0.85f,
            List.of(),
            EnumSet.of(Feature.TANKER),
            HudProfile.STANDARD, 0, Kind.JET, GunType.NONE,
            null, 1.0f, 0.0f),

    // ── helicopters & propeller fighters ─────────────────────────────────

    /** Utility helicopter with door guns. */
    UH60_BLACK_HAWK("uh60_black_hawk", "UH-60L",
            3.0f, 3.0f, 1.45, 13.8,
            // Two pilots and four cabin seats.
            List.of(new Vec3(-0.55, 0.9, 3.55), new Vec3(0.55, 0.9, 3.55),
                    new Vec3(0.75, 0.6, 1.4), new Vec3(-0.75, 0.6, 1.4),
                    new Vec3(0.75, 0.6, 0.2), new Vec3(-0.75, 0.6, 0.2)),
            new Vec3(1.25, 0.45, 1.9), 1.6,
            List.of(new Vec3(0.75, 1.55, -0.6), new Vec3(-0.75, 1.55, -0.6)),
            0.12f, 1.4,
            new Handling(0.40, 0.50, 0.60, 0.60, 1.0, 0.80, 0.30, 0.30),
            1.3, 1.2, 0.6, 1100.0, 3.5f, 1.0f,
            List.of(),
            EnumSet.noneOf(Feature.class),
            HudProfile.STANDARD, 30, Kind.HELICOPTER, GunType.MACHINE_GUNS,
            null, 1.0f, 0.0f),

    /** WWII fighter with a tail wheel. */
    P51_MUSTANG("p51_mustang", "P-51D",
            2.6f, 2.2f, 1.25, 6.9,
            List.of(new Vec3(0.0, 0.78, -0.25)),
            new Vec3(1.6, -0.15, 0.6), 2.0,
            // Exhaust stubs along the cowl flanks.
            List.of(new Vec3(0.42, 0.42, 2.05), new Vec3(-0.42, 0.42, 2.05)),
            0.07f, 3.95,
            new Handling(0.68, 0.62, 0.85, 0.90, 1.25, 0.90, 0.50, 0.50),
            0.55, 0.45, 0.40, 730.0, 8.0f, 1.0f,
            List.of(),
            EnumSet.noneOf(Feature.class),
            HudProfile.VINTAGE, 0, Kind.PROPELLER, GunType.MACHINE_GUNS,
            null, 1.0f, 11.0f),

    /** British WWII fighter. */
    SPITFIRE("spitfire", "Spitfire Mk IX",
            2.5f, 2.1f, 1.2, 6.6,
            List.of(new Vec3(0.0, 0.76, -0.2)),
            new Vec3(1.2, -0.1, 0.9), 1.6,
            List.of(new Vec3(0.38, 0.42, 2.1), new Vec3(-0.38, 0.42, 2.1)),
            0.07f, 3.93,
            new Handling(0.66, 0.68, 1.0, 1.0, 1.15, 1.05, 0.48, 0.48),
            0.50, 0.35, 0.38, 640.0, 8.0f, 1.05f,
            List.of(),
            EnumSet.noneOf(Feature.class),
            HudProfile.VINTAGE, 0, Kind.PROPELLER, GunType.MACHINE_GUNS,
            null, 1.0f, 10.0f),

    /** German WWII fighter. */
    BF109("bf109", "Bf 109 G-6",
            2.4f, 2.0f, 1.15, 6.3,
            List.of(new Vec3(0.0, 0.72, 0.1)),
            new Vec3(0.0, 0.05, 3.3), 1.4,
            // Exhaust stubs either side of the nose.
            List.of(new Vec3(0.36, 0.35, 2.0), new Vec3(-0.36, 0.35, 2.0)),
            0.07f, 3.47,
            new Handling(0.64, 0.72, 0.92, 0.85, 1.10, 0.95, 0.52, 0.50),
            0.5, 0.33, 0.38, 290.0, 8.0f, 1.1f,
            List.of(),
            EnumSet.noneOf(Feature.class),
            HudProfile.VINTAGE, 0, Kind.PROPELLER, GunType.MACHINE_GUNS,
            null, 1.0f, 11.0f),

    /** Carrier-capable WWII fighter with a tailhook. */
    A6M_ZERO("a6m_zero", "A6M2 Zero",
            2.5f, 2.0f, 1.2, 6.35,
            List.of(new Vec3(0.0, 0.8, 0.0)),
            new Vec3(1.6, -0.1, 0.6), 1.2,
            List.of(new Vec3(0.4, 0.3, 2.2), new Vec3(-0.4, 0.3, 2.2)),
            0.08f, 4.2,
            new Handling(0.53, 0.60, 1.2, 0.80, 1.20, 1.10, 0.42, 0.42),
            0.4, 0.5, 0.30, 375.0, 7.0f, 1.15f,
            List.of(),
            EnumSet.of(Feature.TAILHOOK),
            HudProfile.VINTAGE, 0, Kind.PROPELLER, GunType.MACHINE_GUNS,
            null, 1.0f, 11.0f),

    /** Soviet WWII fighter. */
    YAK3("yak3", "Yak-3",
            2.3f, 2.0f, 1.15, 6.0,
            List.of(new Vec3(0.0, 0.72, 0.0)),
            new Vec3(0.0, 0.05, 3.1), 1.0,
            List.of(new Vec3(0.34, 0.33, 1.9), new Vec3(-0.34, 0.33, 1.9)),
            0.07f, 3.22,
            new Handling(0.66, 0.75, 1.05, 1.05, 1.10, 1.05, 0.50, 0.50),
            0.45, 0.25, 0.35, 300.0, 8.0f, 1.12f,
            List.of(),
            EnumSet.noneOf(Feature.class),
            HudProfile.VINTAGE, 0, Kind.PROPELLER, GunType.MACHINE_GUNS,
            null, 1.0f, 10.0f),

    // ── ships ────────────────────────────────────────────────────────────

    /** Guided-missile destroyer with vertical launch cells. */
    ARLEIGH_BURKE("arleigh_burke", "DDG-51",
            6.0f, 6.0f, 4.7, 77.5,
            // Bridge and deck stations.
            List.of(new Vec3(0, 9.6, 14.0), new Vec3(1.3, 9.6, 13.6),
                    new Vec3(4.6, 9.2, 12.8), new Vec3(-4.6, 9.2, 12.8)),
            // Forward gun.
            new Vec3(0, 4.4, 31.5), 0.5,
            // Twin stacks.
            List.of(new Vec3(2.1, -3.3, -34), new Vec3(-2.1, -3.3, -34)),
            0.80f, 5.0,
            new Handling(0.31, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0),
            7.0, 8.0, 0.6, 1_300_000.0, 2.0f, 1.0f,
            // Launch cells: 10 forward (+22) and 6 aft (-22), 6 torpedo
            // stations in the bow (+37), 8 depth charges at the stern (-37.5).
            concat(tubes(MissileType.ADVANCED, 10, new Vec3(1.2, 5.5, 22.0), new Vec3(-1.2, 5.5, 22.0)),
                   tubes(MissileType.ADVANCED, 6, new Vec3(1.2, 5.5, -22.0), new Vec3(-1.2, 5.5, -22.0)),
                   tubes(MissileType.TORPEDO, 6, new Vec3(0.0, -2.4, 37.0)),
                   tubes(MissileType.DEPTH_CHARGE, 8,
                         new Vec3(1.6, 1.2, -37.5), new Vec3(-1.6, 1.2, -37.5))),
            EnumSet.of(Feature.VERTICAL_LAUNCH),
            HudProfile.STANDARD, 40, Kind.SHIP, GunType.NAVAL_GUN,
            new NavalSpec(0.85, 0.0, 0.006, 0.75, 0.0, 0, 160.0, 30.0),
            2.0f, 0.0f),

    /** Aircraft carrier. */
    NIMITZ_CARRIER("nimitz_carrier", "CVN-68",
            20.0f, 15.5f, 5.5, 166.5,
            // Island stations.
            List.of(new Vec3(-15.5, 24.0, 4.0), new Vec3(-15.5, 24.0, 2.5)),
            new Vec3(-17.0, 12.0, 60.0), 0.5,
            // Four exhausts aft.
            List.of(new Vec3(5, -4.5, -80), new Vec3(-5, -4.5, -80),
                    new Vec3(10, -4.5, -78), new Vec3(-10, -4.5, -78)),
            1.2f, 19.0,
            new Handling(0.31, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0),
            40.0, 30.0, 0.0001, 0.0, 2.0f, 0.8f,
            // Two missile launchers, forward and aft.
            tubes(MissileType.ADVANCED, 16,
                    new Vec3(-17, 11, 70), new Vec3(17, 11, -72)),
            EnumSet.noneOf(Feature.class),
            HudProfile.STANDARD, 0, Kind.SHIP, GunType.NAVAL_GUN,
            new NavalSpec(0.75, 0.0, 0.0025, 0.35, 0.0, 0, 200.0, 32.0),
            2.0f, 0.0f),

    /** German WWII submarine. */
    TYPE_VII_UBOAT("type_vii_uboat", "U-boat VIIC",
            3.0f, 3.0f, 2.4, 33.5,
            // Conning tower, then a deck seat.
            List.of(new Vec3(0, 2.8, 1.0), new Vec3(0.55, 2.75, 0.3),
                    new Vec3(0, 1.4, 6.4)),
            new Vec3(0, 0.7, 7.6), 0.25,
            // Twin diesel exhausts aft.
            List.of(new Vec3(0.55, -1.7, -16.4), new Vec3(-0.55, -1.7, -16.4)),
            0.30f, 1.6,
            new Handling(0.20, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0),
            2.5, 2.0, 0.25, 114_000.0, 2.0f, 1.0f,
            // 12 bow + 2 stern torpedo stations.
            concat(tubes(MissileType.TORPEDO, 12,
                         new Vec3(0.35, -1.0, 17.2), new Vec3(-0.35, -1.0, 17.2),
                         new Vec3(0.35, -1.6, 17.2), new Vec3(-0.35, -1.6, 17.2)),
                   tubes(MissileType.TORPEDO, 2, new Vec3(0, -1.3, -17.4))),
            EnumSet.noneOf(Feature.class),
            HudProfile.STANDARD, 0, Kind.SUBMARINE, GunType.NAVAL_GUN,
            new NavalSpec(0.5, 0.28, 0.004, 1.1, 22.0, 6000, 96.0, 17.7),
            2.0f, 0.0f),

    /** US fleet submarine. */
    GATO_SUBMARINE("gato_submarine", "SS-212 Gato",
            3.6f, 3.4f, 2.6, 47.5,
            // Bridge, a second tower seat, and a deck seat.
            List.of(new Vec3(0, 3.2, 3.0), new Vec3(0.6, 3.15, 2.2),
                    new Vec3(0, 1.5, 9.6)),
            new Vec3(0, 0.8, 10.6), 0.30,
            // Twin diesel exhausts aft.
            List.of(new Vec3(0.75, -1.9, -23.3), new Vec3(-0.75, -1.9, -23.3)),
            0.35f, 2.1,
            new Handling(0.22, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0),
            3.0, 3.0, 0.30, 245_000.0, 2.0f, 0.92f,
            // 16 bow + 8 stern torpedo stations.
            concat(tubes(MissileType.TORPEDO, 16,
                         new Vec3(0.45, -0.9, 24.2), new Vec3(-0.45, -0.9, 24.2),
                         new Vec3(0.45, -1.5, 24.2), new Vec3(-0.45, -1.5, 24.2),
                         new Vec3(0.45, -2.1, 24.0), new Vec3(-0.45, -2.1, 24.0)),
                   tubes(MissileType.TORPEDO, 8,
                         new Vec3(0.4, -1.2, -24.4), new Vec3(-0.4, -1.2, -24.4),
                         new Vec3(0.4, -1.8, -24.4), new Vec3(-0.4, -1.8, -24.4))),
            EnumSet.noneOf(Feature.class),
            HudProfile.STANDARD, 0, Kind.SUBMARINE, GunType.NAVAL_GUN,
            new NavalSpec(0.6, 0.26, 0.0045, 0.9, 26.0, 7200, 112.0, 21.0),
            2.0f, 0.0f),

    /** British patrol submarine. */
    T_CLASS_SUBMARINE("t_class_submarine", "HMS T-class",
            3.4f, 3.2f, 2.25, 42.0,
            // Conning tower, a second tower seat, and a deck seat.
            List.of(new Vec3(0, 3.0, 2.4), new Vec3(0.55, 2.95, 1.7),
                    new Vec3(0, 1.5, 8.6)),
            new Vec3(0, 0.8, 9.4), 0.30,
            // Twin engine exhausts aft.
            List.of(new Vec3(0.65, -1.6, -20.6), new Vec3(-0.65, -1.6, -20.6)),
            0.32f, 2.0,
            new Handling(0.20, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0),
            2.8, 2.4, 0.28, 135_000.0, 2.0f, 0.96f,
            // 16 forward stations (bow and amidships) + 2 stern.
            concat(tubes(MissileType.TORPEDO, 16,
                         new Vec3(0.5, -0.6, 21.4), new Vec3(-0.5, -0.6, 21.4),
                         new Vec3(0.5, -1.2, 21.5), new Vec3(-0.5, -1.2, 21.5),
                         new Vec3(0.5, -1.8, 21.4), new Vec3(-0.5, -1.8, 21.4),
                         new Vec3(1.0, -0.4, 16.0), new Vec3(-1.0, -0.4, 16.0)),
                   tubes(MissileType.TORPEDO, 2, new Vec3(0, -1.2, -21.6))),
            EnumSet.noneOf(Feature.class),
            HudProfile.STANDARD, 0, Kind.SUBMARINE, GunType.NAVAL_GUN,
            new NavalSpec(0.45, 0.25, 0.004, 1.0, 24.0, 6000, 100.0, 15.3),
            2.0f, 0.0f),

    /** Fast Japanese submarine with an autocannon. */
    I201_SUBMARINE("i201_submarine", "I-201 Sentaka",
            3.0f, 3.0f, 2.7, 39.5,
            List.of(new Vec3(0, 3.05, 2.8), new Vec3(0.5, 3.0, 2.1)),
            new Vec3(0, 2.3, 1.2), 0.50,
            // Single exhaust aft.
            List.of(new Vec3(0, -1.5, -19.6)),
            0.40f, 1.6,
            new Handling(0.20, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0),
            2.4, 1.8, 0.28, 90_000.0, 2.0f, 1.08f,
            // 10 bow torpedo stations.
            tubes(MissileType.TORPEDO, 10,
                  new Vec3(0.35, -1.0, 20.2), new Vec3(-0.35, -1.0, 20.2),
                  new Vec3(0.35, -1.6, 20.2), new Vec3(-0.35, -1.6, 20.2)),
            EnumSet.noneOf(Feature.class),
            HudProfile.STANDARD, 0, Kind.SUBMARINE, GunType.AUTOCANNON,
            new NavalSpec(0.45, 0.55, 0.006, 1.0, 30.0, 4800, 110.0, 15.8),
            2.0f, 0.0f),

    // ── jets ─────────────────────────────────────────────────────────────

    /** Flying-wing stealth bomber with internal bays. */
    B2_SPIRIT("b2_spirit", "B-2A",
            7.0f, 3.0f, 1.95, 14.7,
            List.of(new Vec3(0.44, 0.875, 5.875), new Vec3(-0.44, 0.875, 5.875)),
            new Vec3(0.0, 0.0, 8.0), 0.0,
            List.of(new Vec3(3.0, 0.56, -2.9), new Vec3(-3.0, 0.56, -2.9)),
            0.3f, 18.3,
            new Handling(0.62, 0.42, 0.4, 0.38, 0.4, 0.5, 0.42, 0.5),
            3.0, 10.0, 1.3, 75750.0, 3.0f, 0.8f,
            List.of(),
            EnumSet.of(Feature.INTERNAL_BAYS),
            HudProfile.STANDARD, 30, Kind.JET, GunType.NONE,
            null, 1.0f, 0.0f),

    /** Ground-attack jet built around its rotary cannon. */
    A10_WARTHOG("a10_warthog", "A-10C",
            4.0f, 2.6f, 1.3, 11.4,
            List.of(new Vec3(0.0, 0.8, 3.75)),
            new Vec3(-0.03, -0.16, 6.1), 1.6,
            List.of(new Vec3(0.875, 1.06, -3.5), new Vec3(-0.875, 1.06, -3.5)),
            0.22f, 6.1,
            new Handling(0.62, 0.7, 0.9, 1.1, 1.0, 0.9, 0.6, 0.6),
            1.6, 1.0, 0.6, 4990.0, 7.3f, 0.85f,
            // 2 basic missiles + 2 laser-guided bombs + 4 bombs.
            List.of(
                new Station(MissileType.BASIC, 88, 7, -10),
                new Station(MissileType.BASIC, -88, 7, -10),
                new Station(MissileType.LASER_BOMB, 62, 8, -6),
                new Station(MissileType.LASER_BOMB, -62, 8, -6),
                new Station(MissileType.BOMB, 44, 8, -6),
                new Station(MissileType.BOMB, -44, 8, -6),
                new Station(MissileType.BOMB, 32, 8, -6),
                new Station(MissileType.BOMB, -32, 8, -6)),
            EnumSet.noneOf(Feature.class),
            HudProfile.STANDARD, 48, Kind.JET, GunType.GAU8,
            null, 1.0f, 0.0f),

    /** Unarmed high-altitude reconnaissance jet. */
    SR71_BLACKBIRD("sr71_blackbird", "SR-71A",
            5.0f, 2.6f, 1.3, 19.4,
            List.of(new Vec3(0.0, 0.7, 6.9), new Vec3(0.0, 0.7, 5.6)),
            new Vec3(0.0, 0.0, 10.0), 0.0,
            List.of(new Vec3(2.5, -0.25, -9.4), new Vec3(-2.5, -0.25, -9.4)),
            0.3f, 5.9,
            new Handling(1.4, 1.3, 0.6, 0.6, 0.6, 0.7, 1.3, 1.3),
            1.4, 3.0, 1.6, 36000.0, 3.0f, 1.0f,
            List.of(),
            EnumSet.noneOf(Feature.class),
            HudProfile.STANDARD, 0, Kind.JET, GunType.NONE,
            null, 1.0f, 0.0f),

    /** Soviet light air superiority fighter. */
    MIG29_FULCRUM("mig29_fulcrum", "MiG-29A",
            3.85f, 2.6f, 1.36, 12.2,
            List.of(new Vec3(0.0, 0.72, 3.12)),
            new Vec3(0.76, 0.05, 1.76), 0.31,
            List.of(new Vec3(0.6, 0.0, -5.92), new Vec3(-0.6, 0.0, -5.92)),
            0.29f, 4.16,
            new Handling(1.0, 1.1, 1.15, 1.05, 1.1, 1.15, 0.9, 0.95),
            0.95, 0.7, 1.15, 3500.0, 9.0f, 1.0f,
            // 4 basic + 2 advanced missile stations.
            List.of(
                new Station(MissileType.BASIC, 85, 0, 30),
                new Station(MissileType.BASIC, -85, 0, 30),
                new Station(MissileType.BASIC, 66, 5, 16),
                new Station(MissileType.BASIC, -66, 5, 16),
                new Station(MissileType.ADVANCED, 46, 5.5f, -4),
                new Station(MissileType.ADVANCED, -46, 5.5f, -4)),
            EnumSet.noneOf(Feature.class),
            HudProfile.STANDARD, 30, Kind.JET, GunType.AUTOCANNON,
            null, 0.8f, 0.0f),

    /** Two-seat strike fighter. */
    F15E_STRIKE_EAGLE("f15e_strike_eagle", "F-15E",
            4.4f, 2.9f, 1.53, 13.8,
            List.of(new Vec3(0.0, 0.81, 3.51), new Vec3(0.0, 0.81, 2.39)),
            new Vec3(-0.85, 0.05, 1.98), 0.31,
            List.of(new Vec3(0.68, 0.0, -6.66), new Vec3(-0.68, 0.0, -6.66)),
            0.32f, 4.5,
            new Handling(1.05, 1.15, 0.95, 0.95, 1.0, 0.95, 0.85, 0.95),
            1.2, 1.3, 1.05, 10200.0, 9.0f, 0.9f,
            // 2 basic + 2 advanced missiles + 2 laser-guided bombs + 2 bombs.
            List.of(
                new Station(MissileType.BASIC, 66, 5, 16),
                new Station(MissileType.BASIC, -66, 5, 16),
                new Station(MissileType.ADVANCED, 46, 5.5f, -4),
                new Station(MissileType.ADVANCED, -46, 5.5f, -4),
                new Station(MissileType.LASER_BOMB, 22, 9.5f, -14),
                new Station(MissileType.LASER_BOMB, -22, 9.5f, -14),
                new Station(MissileType.BOMB, 22, 9.5f, 10),
                new Station(MissileType.BOMB, -22, 9.5f, 10)),
            EnumSet.noneOf(Feature.class),
            HudProfile.STANDARD, 30, Kind.JET, GunType.AUTOCANNON,
            null, 0.9f, 0.0f),

    /** Canard delta omnirole fighter. */
    RAFALE("rafale", "Rafale C",
            3.9f, 2.8f, 1.47, 10.7,
            List.of(new Vec3(0.0, 0.82, 3.14)),
            new Vec3(-0.57, 0.0, 1.9), 0.31,
            List.of(new Vec3(0.4, 0.05, -5.18), new Vec3(-0.4, 0.05, -5.18)),
            0.29f, 3.6,
            new Handling(0.95, 1.1, 1.2, 1.25, 1.05, 1.2, 0.85, 0.95),
            0.95, 0.85, 0.9, 4700.0, 9.0f, 1.02f,
            // 2 basic + 4 advanced missiles + 2 laser-guided bombs.
            List.of(
                new Station(MissileType.BASIC, 52, 2, 8),
                new Station(MissileType.BASIC, -52, 2, 8),
                new Station(MissileType.ADVANCED, 36, 4, -2),
                new Station(MissileType.ADVANCED, -36, 4, -2),
                new Station(MissileType.LASER_BOMB, 22, 4, -2),
                new Station(MissileType.LASER_BOMB, -22, 4, -2),
                new Station(MissileType.ADVANCED, 9, 11, -32),
                new Station(MissileType.ADVANCED, -9, 11, -32)),
            EnumSet.noneOf(Feature.class),
            HudProfile.AGILE, 30, Kind.JET, GunType.AUTOCANNON,
            null, 0.95f, 0.0f);

    /**
     * Encodes and decodes by getSerializedName, which is id. Renaming an id changes the encoded
     * form of that type.
     */
    public static final Codec<AircraftType> CODEC = StringRepresentable.fromEnum(AircraftType::values);

    /** Spread sweep (low speed / on ground) and swept sweep (high speed), in degrees. */
    public static final float SWEEP_SPREAD = 20f;
    /**
     * Upper end of scheduledSweepDegrees; the lower end is SWEEP_SPREAD.
     */
    public static final float SWEEP_SWEPT = 68f;

    public final String id;
    public final String designation;
    public final float hitboxWidth;
    public final float hitboxHeight;
    /** Center-of-gravity height. */
    public final double cgHeight;
    /** Nominal airframe length in blocks. */
    public final double length;
    /** Seat offsets in local space. */
    public final List<Vec3> seats;
    /** Gun muzzle offset in local space. */
    public final Vec3 gunPort;
    /** Multiplier on the configured cannon magazine; zero means no cannon rounds. */
    private final double gunCapacityFactor;
    /**
     * Local-space exhaust points. hookZ reads the first one for jets.
     */
    public final List<Vec3> nozzles;
    public final float nozzleRadius;
    /** Wingtip offset. */
    public final double wingtip;
    public final Handling handling;
    /** Multiplier on the configured integrity maximum. */
    private final double integrityFactor;
    /** Multiplier on the configured fuel capacity. */
    private final double fuelCapacityFactor;
    /** Multiplier on fuel consumption. */
    private final double fuelConsumptionFactor;
    /** Internal fuel mass in kg. */
    public final double internalFuelKg;
    /** Structural load limit, in g. */
    public final float gLimit;
    /** Base engine sound pitch. */
    public final float enginePitch;
    /**
     * Pixel-space stations. missileCapacity counts them only for types without internal bays.
     */
    public final List<Station> stations;
    public final Set<Feature> features;
    public final HudProfile hudProfile;
    public final int flareCapacity;
    /** Airframe class. */
    public final Kind kind;
    public final GunType gun;
    /** Watercraft handling (ships and submarines); everything else carries {@code null}. */
    @Nullable
    public final NavalSpec naval;
    /** Model scale multiplier. */
    public final float modelScale;
    /** Nose-up pitch while resting on the ground (tail-draggers). */
    public final float tailDraggerPitch;

    // ── Aircraft carrier geometry ──

    /** Flight-deck surface height, blocks above the hull origin. */
    public static final double CARRIER_DECK_HEIGHT = 15.5;
    /** Flight-deck bounds. */
    public static final double CARRIER_DECK_HALF_WIDTH = 18.0;
    /**
     * The deck height matches the NIMITZ_CARRIER hitbox height of 15.5.
     */
    public static final double CARRIER_DECK_HALF_LENGTH = 82.0;

    /**
     * Short form for the first ten constants. They all become JET with AUTOCANNON, no naval spec,
     * model scale 1.0 and no tail-dragger pitch.
     */
    AircraftType(String id, String designation, float hitboxWidth, float hitboxHeight,
                 double cgHeight, double length, List<Vec3> seats, Vec3 gunPort,
                 double gunCapacityFactor, List<Vec3> nozzles, float nozzleRadius,
                 double wingtip, Handling handling, double integrityFactor,
                 double fuelCapacityFactor, double fuelConsumptionFactor, double internalFuelKg,
                 float gLimit, float enginePitch,
                 List<Station> stations, Set<Feature> features, HudProfile hudProfile,
                 int flareCapacity) {
        this(id, designation, hitboxWidth, hitboxHeight, cgHeight, length, seats, gunPort,
                gunCapacityFactor, nozzles, nozzleRadius, wingtip, handling, integrityFactor,
                fuelCapacityFactor, fuelConsumptionFactor, internalFuelKg, gLimit, enginePitch,
                stations, features, hudProfile, flareCapacity, Kind.JET, GunType.AUTOCANNON,
                null, 1.0f, 0.0f);
    }

    AircraftType(String id, String designation, float hitboxWidth, float hitboxHeight,
                 double cgHeight, double length, List<Vec3> seats, Vec3 gunPort,
                 double gunCapacityFactor, List<Vec3> nozzles, float nozzleRadius,
                 double wingtip, Handling handling, double integrityFactor,
                 double fuelCapacityFactor, double fuelConsumptionFactor, double internalFuelKg,
                 float gLimit, float enginePitch,
                 List<Station> stations, Set<Feature> features, HudProfile hudProfile,
                 int flareCapacity, Kind kind, GunType gun, @Nullable NavalSpec naval,
                 float modelScale, float tailDraggerPitch) {
        // Lists and sets are kept as passed, not copied. Every holder of a constant shares the
        // same instances, so they must not be modified.
        this.id = id;
        this.designation = designation;
        this.hitboxWidth = hitboxWidth;
        this.hitboxHeight = hitboxHeight;
        this.cgHeight = cgHeight;
        this.length = length;
        this.seats = seats;
        this.gunPort = gunPort;
        this.gunCapacityFactor = gunCapacityFactor;
        this.nozzles = nozzles;
        this.nozzleRadius = nozzleRadius;
        this.wingtip = wingtip;
        this.handling = handling;
        this.integrityFactor = integrityFactor;
        this.fuelCapacityFactor = fuelCapacityFactor;
        this.fuelConsumptionFactor = fuelConsumptionFactor;
        this.internalFuelKg = internalFuelKg;
        this.gLimit = gLimit;
        this.enginePitch = enginePitch;
        this.stations = stations;
        this.features = features;
        this.hudProfile = hudProfile;
        this.flareCapacity = flareCapacity;
        this.kind = kind;
        this.gun = gun;
        this.naval = naval;
        this.modelScale = modelScale;
        this.tailDraggerPitch = tailDraggerPitch;
    }

    @Override
    public String getSerializedName() {
        return id;
    }

    /** Resolves a type id, falling back to the default for unknown data. */
    public static AircraftType byId(String id) {
        // Linear search by id. An unknown id, and a null id (equals(null) is false), both fall
        // through to the F-22. Ids must therefore stay unique, or the earlier constant hides the
        // later one.
        for (AircraftType type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return F22_RAPTOR;
    }

    public int seatCount() {
        return seats.size();
    }

    public boolean hasInternalBays() {
        return features.contains(Feature.INTERNAL_BAYS);
    }

    public boolean hasVariableSweep() {
        return features.contains(Feature.VARIABLE_SWEEP);
    }

    public boolean hasTailhook() {
        return features.contains(Feature.TAILHOOK);
    }

    /** Warships with a close-in weapon system. */
    public boolean hasCiws() {
        // Checked by identity rather than by a feature flag, so a new warship needs adding here by
        // name.
        return this == ARLEIGH_BURKE || this == NIMITZ_CARRIER;
    }

    public boolean isTanker() {
        return features.contains(Feature.TANKER);
    }

    public boolean isStovl() {
        return features.contains(Feature.STOVL);
    }

    public boolean isCarrier() {
        return this == NIMITZ_CARRIER;
    }

    /** Types that deploy a drag chute. */
    public boolean hasDragChute() {
        // Identity check: a new type gets a chute only by being listed here.
        return this == SU27_FLANKER || this == EUROFIGHTER_TYPHOON || this == F2_VIPER_ZERO;
    }

    public boolean hasCargoHold() {
        return features.contains(Feature.CARGO_HOLD);
    }

    public boolean isNaval() {
        // Keyed on the naval spec rather than on kind, so a SHIP or SUBMARINE constant without a
        // NavalSpec would not count as naval.
        return naval != null;
    }

    public boolean isSubmarine() {
        // Submarines are also naval, since each carries a NavalSpec.
        return kind == Kind.SUBMARINE;
    }

    public boolean isPropeller() {
        return kind == Kind.PROPELLER;
    }

    public boolean isHelicopter() {
        return kind == Kind.HELICOPTER;
    }

    /** Service ceiling in blocks. */
    public double serviceCeiling() {
        // Every type except the SR-71 shares the 400-block ceiling.
        return this == SR71_BLACKBIRD ? 640.0 : 400.0;
    }

    /** Availability factor fading to zero over the top 60 blocks of the envelope. */
    public float ceilingFactor(double y) {
        // Clamped to 0..1, and the result falls linearly over the last 60 blocks. With a ceiling
        // of 400, y = 340 or below gives 1, y = 370 gives 0.5, and y = 400 or above gives 0. For
        // the SR-71 the fade runs from 580 to 640.
        return (float) Math.max(0.0, Math.min(1.0, (serviceCeiling() - y) / 60.0));
    }

    public boolean canOverheat() {
        // Only the SR-71 can overheat.
        return this == SR71_BLACKBIRD;
    }

    /** Jets have afterburners, except tankers, the B-2 and the A-10. */
    public boolean hasAfterburner() {
        // The KC-135, B-2 and A-10 are JET kind but are excluded here by the tanker flag or by
        // name. Propeller types, helicopters and watercraft never have one.
        return kind == Kind.JET && !isTanker() && this != B2_SPIRIT && this != A10_WARTHOG;
    }

    /** Only jets have ejection seats. */
    public boolean hasEjectionSeats() {
        // Jets only, which includes the KC-135, B-2 and SR-71. Propeller fighters and helicopters
        // have none.
        return kind == Kind.JET;
    }

    /**
     * Local Z of the tailhook: the first nozzle for jets, otherwise a
     * fixed fraction of the airframe length behind the origin.
     */
    public double hookZ() {
        // Jets read nozzles.get(0), so every JET constant needs at least one nozzle or this
        // throws. Other kinds put the hook at 42% of the length behind the origin: the A6M Zero's
        // 6.35 gives about -2.67.
        return kind == Kind.JET ? nozzles.get(0).z : -length * 0.42;
    }

    /** Relative radar cross-section; lower is stealthier. */
    public double radarSignature() {
        // Any type not listed returns 1.0, including every helicopter, warship and propeller
        // fighter.
        return switch (this) {
            case F22_RAPTOR -> 0.3;
            case F35_LIGHTNING, F35B_LIGHTNING -> 0.4;
            case B2_SPIRIT -> 0.10;
            case EUROFIGHTER_TYPHOON -> 0.8;
            case C130_HERCULES, CH47_CHINOOK, KC135_TANKER -> 1.4;
            default -> 1.0;
        };
    }

    /** The B-2 releases stores to either side of its centerline. */
    public Vec3 bayLaunchOffset(WeaponBay bay) {
        // A bay whose local x is exactly 0 is treated as the negative side and released at -1.2.
        // Every other type uses the bay's own offset unchanged.
        if (this == B2_SPIRIT) {
            return new Vec3(bay.localLaunchOffset.x > 0 ? 1.2 : -1.2, -0.6, 0.3);
        }
        return bay.localLaunchOffset;
    }

    /**
     * Store capacity for one missile family: the B-2 carries bombs only,
     * internal-bay types use the missile's own capacity, and everything
     * else counts its matching stations.
     */
    public int missileCapacity(MissileType missile) {
        // This check must come before the internal-bay branch. The B-2 also carries INTERNAL_BAYS,
        // so with the order reversed it would take the missile's own capacity instead of the fixed
        // 16 bombs and 8 laser-guided bombs.
        if (this == B2_SPIRIT) {
            return missile == MissileType.BOMB ? 16
                    : missile == MissileType.LASER_BOMB ? 8 : 0;
        }
        if (hasInternalBays()) {
            // Internal-bay types never carry torpedoes, whatever the missile type's own capacity
            // says.
            if (missile == MissileType.TORPEDO) {
                return 0;
            }
            // The F-35A carries at most four advanced missiles.
            if (this == F35_LIGHTNING && missile == MissileType.ADVANCED) {
                // Caps only the F-35A; the F-35B, which also has internal bays, takes the full
                // missile capacity.
                return Math.min(4, missile.capacity());
            }
            return missile.capacity();
        }
        // Types without internal bays load only what their stations allow, one store per matching
        // station. A type with no stations, such as the C-130 or SR-71, gets 0 of every family.
        return (int) stations.stream().filter(station -> station.missile() == missile).count();
    }

    /** Cannon rounds: configured capacity scaled per airframe, at least one if armed. */
    public int cannonCapacity() {
        // A type with no gun gets no rounds even when its factor is positive, and a zero or
        // negative factor disarms any gun. The C-130, B-2 and SR-71 take this branch.
        if (gun == GunType.NONE || gunCapacityFactor <= 0) {
            return 0;
        }
        // Math.round returns a long and is narrowed to int. The floor of 1 keeps a tiny positive
        // factor from leaving an armed type with no rounds: a configured 2 at factor 0.31 rounds
        // 0.62 to 1. With a configured 500, the same factor gives 155.
        return Math.max(1, (int) Math.round(F22Config.CANNON_CAPACITY.get() * gunCapacityFactor));
    }

    /** Structural integrity limit. */
    public float maxIntegrity() {
        // The carrier's factor of 40 gives 40 times the configured maximum integrity.
        return (float) (F22Config.MAX_INTEGRITY.get() * integrityFactor);
    }

    /** Fuel tank capacity. */
    public double fuelCapacity() {
        // Scales the configured capacity, so the KC-135's factor of 12 gives 12 tanks' worth.
        return F22Config.FUEL_CAPACITY.get() * fuelCapacityFactor;
    }

    public double fuelConsumptionFactor() {
        return fuelConsumptionFactor;
    }

    /**
     * Derives this airframe's {@link FlightParams} from a baseline by
     * applying the handling multipliers and, for swing-wing types, the
     * current sweep. Types without an afterburner get no afterburner
     * speed or thrust boost.
     */
    public FlightParams flightParams(FlightParams base, float sweep) {
        Handling h = handling;
        double speed = h.speed();
        double stall = h.stall();
        double takeoff = h.takeoff();
        double roll = h.roll();
        double pitch = h.pitch();
        // Only VARIABLE_SWEEP types read sweep; every other type ignores the argument.
        if (hasVariableSweep()) {
            // Sweeping the wings back raises top speed but also stall and
            // takeoff speed, and costs roll and pitch authority.
            float s = Mth.clamp(sweep, 0f, 1f);
            // sweep is a 0..1 fraction, not degrees, and anything outside that range is clamped.
            // At s = 0 top speed drops to 0.9x. At s = 1 it rises to 1.02x, stall becomes 1.4x,
            // takeoff 1.3x, roll 0.75x and pitch 0.9x.
            speed *= 0.9 + 0.12 * s;
            stall *= 1.0 + 0.4 * s;
            takeoff *= 1.0 + 0.3 * s;
            roll *= 1.0 - 0.25 * s;
            pitch *= 1.0 - 0.1 * s;
        }
        boolean burner = hasAfterburner();
        // Types without an afterburner get the plain max speed in the afterburner slot and a
        // thrust multiplier of 1.0, so the burner input changes nothing. Landing speed is capped
        // at the baseline: an F-16 speed of 0.93 gives 0.98, while an SR-71 speed of 1.4 would
        // give 1.45 and is capped at 1.0. Control response is capped at 1.0 in the same way.
        return new FlightParams(
                base.maxSpeed() * speed,
                burner ? base.afterburnerMaxSpeed() * speed : base.maxSpeed() * speed,
                base.landingMaxSpeed() * Math.min(1.0, speed + 0.05),
                base.thrust() * h.thrust(),
                burner ? base.afterburnerThrustMultiplier() : 1.0,
                base.lowSpeedThrustBoost(),
                base.drag(),
                base.gravity(),
                base.stallSpeed() * stall,
                base.takeoffSpeed() * takeoff,
                base.pitchRate() * pitch,
                base.rollRate() * roll,
                base.yawRate() * h.yaw(),
                Math.min(1.0, base.controlResponse() * h.response()),
                base.throttleRate(),
                base.brakeStrength(),
                base.groundFriction(),
                base.supersonicSpeed(),
                base.style(),
                tailDraggerPitch);
    }

    /** Spread on the ground, then swept progressively between Mach 0.4 and 0.9. */
    public static float scheduledSweepDegrees(double mach, boolean onGround) {
        if (onGround) {
            return SWEEP_SPREAD;
        }
        // The mapping is linear and clamped. Mach 0.4 or less gives 20 degrees, Mach 0.65 gives 44
        // and Mach 0.9 or more gives 68.
        return (float) Mth.clampedMap(mach, 0.4, 0.9, SWEEP_SPREAD, SWEEP_SWEPT);
    }

    /** {@code count} stations cycling through the given local offsets. */
    private static List<Station> tubes(MissileType missile, int count, Vec3... positions) {
        List<Station> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Positions are reused round-robin, so count need not match the number of positions.
            // Ten tubes over two positions puts five on each, and twelve over four puts three on
            // each. A count of zero gives an empty list. An empty positions array with a positive
            // count makes the modulo throw ArithmeticException.
            list.add(Station.atLocal(missile, positions[i % positions.length]));
        }
        return list;
    }

    @SafeVarargs
    private static List<Station> concat(List<Station>... lists) {
        List<Station> all = new ArrayList<>();
        for (List<Station> list : lists) {
            all.addAll(list);
        }
        // The combined list is unmodifiable, and List.copyOf rejects null elements.
        return List.copyOf(all);
    }

    /**
     * Membership is read through the has and is methods above. TANKER, STOVL and INTERNAL_BAYS
     * also change behavior there.
     */
    public enum Feature { VARIABLE_SWEEP, TAILHOOK, INTERNAL_BAYS, CARGO_HOLD, TURBOPROP, VERTICAL_LAUNCH, STOVL, TANKER }

    /**
     * Airframe class; {@link AircraftType#features} layers further
     * mechanics on top.
     */
    public enum Kind {
        /**
         * JET decides afterburner, ejection seats and hook placement above. PROPELLER and
         * HELICOPTER only answer their own is methods here.
         */
        JET, PROPELLER, HELICOPTER, SHIP, SUBMARINE
    }

    /** Gun fitted to the type. */
    public enum GunType {
        /**
         * NONE disarms the cannon in cannonCapacity regardless of the capacity factor.
         */
        AUTOCANNON, MACHINE_GUNS, NAVAL_GUN, CHAIN_GUN, NONE, GAU8
    }

    /**
     * Watercraft handling: surface and submerged speed, acceleration,
     * turn rate, maximum depth, battery duration in ticks, sonar range,
     * and the real top speed in knots.
     */
    public record NavalSpec(double surfaceSpeed, double submergedSpeed,
                            double acceleration, double turnRate,
                            double maxDepth, int batteryTicks,
                            double sonarRange, double realKnots) {}

    public enum HudProfile { STANDARD, AGILE, NAVAL, VINTAGE }

    /** Handling multipliers; all 1.0 is the F-22 baseline. */
    public record Handling(double speed, double thrust, double pitch, double roll,
                           double yaw, double response, double stall, double takeoff) {}

    /**
     * A weapon station in model pixels (1/16 block). {@link #localCenter}
     * converts it back to the missile's center in local block space.
     */
    public record Station(MissileType missile, float x, float y, float z) {

        /** Builds a station from a local offset in blocks. */
        public static Station atLocal(MissileType missile, Vec3 center) {
            // Pixel y and z run opposite to local y and z, and a station's pixel z sits half the
            // missile model length from the missile's center. For example, the local offset (1.2,
            // 5.5, 22.0) becomes pixel x 19.2, pixel y -88 and pixel z -352 - L/2.
            return new Station(missile,
                    (float) (center.x * 16.0),
                    (float) (-center.y * 16.0),
                    (float) (-center.z * 16.0 - missile.modelLength / 2.0));
        }

        /** The missile's center in local block space. */
        public Vec3 localCenter() {
            // Inverse of atLocal: the half-length is added back before dividing by 16, and y and z
            // are negated again. For a station built from local z 22.0 with model length L, pixel
            // z is -352 - L/2, so this gives -(-352 - L/2 + L/2) / 16 = 22.0. Changing either
            // method without the other moves every missile off its station.
            return new Vec3(x / 16.0, -y / 16.0, -(z + missile.modelLength / 2.0) / 16.0);
        }
    }
}
