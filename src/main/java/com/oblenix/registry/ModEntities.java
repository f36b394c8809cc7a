/*
 * Registers every entity type: one aircraft type per AircraftType, four fixed types for missiles,
 * cannon rounds, flares and the ejection seat, and one ground-equipment type per EquipmentKind.
 * The two enum-keyed maps let aircraftType and equipmentType find any type from its enum constant.
 * Static initialisers run in source order, so AIRCRAFT must be declared before the five named
 * aircraft fields, because aircraft() writes to it while they initialise. The static block then
 * registers the remaining aircraft, followed by the four fixed types and then the equipment loop.
 * Cannon rounds are the only type here without fireImmune.
 */
package com.oblenix.registry;

import com.oblenix.aircraft.AircraftType;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.entity.EjectionSeatEntity;
import com.oblenix.entity.EquipmentKind;
import com.oblenix.entity.GroundEquipmentEntity;
import com.oblenix.entity.projectile.CannonRoundEntity;
import com.oblenix.entity.projectile.FlareEntity;
import com.oblenix.entity.projectile.MissileEntity;
import com.oblenix.platform.Platform;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** Every entity type Raptor adds: built aircraft, projectiles, and ground equipment. */
public final class ModEntities {

    /** Built aircraft, one per {@link AircraftType} (keyed by the enum). */
    private static final Map<AircraftType, RegEntry<EntityType<AircraftEntity>>> AIRCRAFT =
            new EnumMap<>(AircraftType.class);

    /**
     * Registers the aircraft entity under t.id, with a factory that passes t into each new
     * AircraftEntity and a hitbox sized from t's width and height. Tracking range 16 with update
     * interval 1 sends position updates every tick to clients within that range.
     */
    private static RegEntry<EntityType<AircraftEntity>> aircraft(AircraftType t) {
        RegEntry<EntityType<AircraftEntity>> entry = Platform.register(
                Registries.ENTITY_TYPE, t.id, () ->
                        EntityType.Builder.<AircraftEntity>of(
                                        (et, level) -> new AircraftEntity(et, level, t),
                                        MobCategory.MISC)
                                .sized(t.hitboxWidth, t.hitboxHeight)
                                .clientTrackingRange(16)
                                .updateInterval(1)
                                .fireImmune()
                                .build(Props.entityKey()));
        // Recorded before returning so the static block below can skip this type and aircraftType
        // can find it; EnumMap.put replaces, so the map holds at most one entry per constant.
        AIRCRAFT.put(t, entry);
        return entry;
    }

    /** The first five aircraft, in spawn-egg order. */
    public static final RegEntry<EntityType<AircraftEntity>> F22_RAPTOR = aircraft(AircraftType.F22_RAPTOR);
    public static final RegEntry<EntityType<AircraftEntity>> F14_TOMCAT = aircraft(AircraftType.F14_TOMCAT);
    public static final RegEntry<EntityType<AircraftEntity>> F16_FIGHTING_FALCON = aircraft(AircraftType.F16_FIGHTING_FALCON);
    public static final RegEntry<EntityType<AircraftEntity>> F18_SUPER_HORNET = aircraft(AircraftType.F18_SUPER_HORNET);
    public static final RegEntry<EntityType<AircraftEntity>> SU27_FLANKER = aircraft(AircraftType.SU27_FLANKER);

    // Every remaining aircraft type registers here, in enum order.
    static {
        // Registers each aircraft type not already in AIRCRAFT: F22_RAPTOR was added by its field
        // above and is skipped, while any constant outside the named five reaches aircraft(t).
        // After this block every AircraftType has a map entry, so aircraftType never gets null
        // from the map.
        for (AircraftType t : AircraftType.values()) {
            if (!AIRCRAFT.containsKey(t)) {
                aircraft(t);
            }
        }
    }

    /** Missile projectiles. */
    public static final RegEntry<EntityType<MissileEntity>> MISSILE =
            Platform.register(Registries.ENTITY_TYPE, "missile", () ->
                    EntityType.Builder.<MissileEntity>of(
                                    MissileEntity::new, MobCategory.MISC)
                            .sized(0.5f, 0.5f)
                            .clientTrackingRange(12)
                            .updateInterval(1)
                            .fireImmune()
                            .build(Props.entityKey()));

    /** Autocannon rounds. */
    public static final RegEntry<EntityType<CannonRoundEntity>> CANNON_ROUND =
            Platform.register(Registries.ENTITY_TYPE, "cannon_round", () ->
                    EntityType.Builder.<CannonRoundEntity>of(
                                    CannonRoundEntity::new, MobCategory.MISC)
                            .sized(0.25f, 0.25f)
                            .clientTrackingRange(8)
                            .updateInterval(1)
                            .build(Props.entityKey()));

    /** A deployed countermeasure flare. */
    public static final RegEntry<EntityType<FlareEntity>> FLARE =
            Platform.register(Registries.ENTITY_TYPE, "flare", () ->
                    EntityType.Builder.<FlareEntity>of(
                                    FlareEntity::new, MobCategory.MISC)
                            .sized(0.3f, 0.3f)
                            .clientTrackingRange(12)
                            .updateInterval(2)
                            .fireImmune()
                            .build(Props.entityKey()));

    /** The emergency ejection seat. */
    public static final RegEntry<EntityType<EjectionSeatEntity>> EJECTION_SEAT =
            Platform.register(Registries.ENTITY_TYPE, "ejection_seat", () ->
                    EntityType.Builder.<EjectionSeatEntity>of(
                                    EjectionSeatEntity::new, MobCategory.MISC)
                            .sized(0.9f, 1.8f)
                            .clientTrackingRange(10)
                            .updateInterval(1)
                            .fireImmune()
                            .build(Props.entityKey()));

    /** Deployable ground equipment, one per {@link EquipmentKind} (keyed by the enum). */
    private static final Map<EquipmentKind, RegEntry<EntityType<GroundEquipmentEntity>>> EQUIPMENT =
            new EnumMap<>(EquipmentKind.class);

    static {
        // Each EquipmentKind registers under k.id with its own width and height, and the lambda
        // captures k so every spawned GroundEquipmentEntity receives its kind. The loop covers
        // every constant, so equipmentType finds an entry for any k.
        for (EquipmentKind k : EquipmentKind.values()) {
            EQUIPMENT.put(k, Platform.register(Registries.ENTITY_TYPE, k.id, () ->
                    EntityType.Builder.<GroundEquipmentEntity>of(
                                    (et, level) -> new GroundEquipmentEntity(et, level, k),
                                    MobCategory.MISC)
                            .sized(k.width, k.height)
                            .clientTrackingRange(12)
                            .updateInterval(2)
                            .fireImmune()
                            .build(Props.entityKey())));
        }
    }

    /** The built-aircraft entity type for {@code t}. */
    public static EntityType<AircraftEntity> aircraftType(AircraftType t) {
        // Calling this first loads the class if needed, which runs all the registrations; get()
        // then returns the entity type held by the entry for t.
        return AIRCRAFT.get(t).get();
    }

    /** The deployed ground-equipment entity type for {@code k}. */
    public static EntityType<GroundEquipmentEntity> equipmentType(EquipmentKind k) {
        return EQUIPMENT.get(k).get();
    }

    /** Forces class loading so the static registry entries initialise. */
    public static void init() {}

    private ModEntities() {}
}
