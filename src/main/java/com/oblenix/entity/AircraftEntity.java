/*
 * A single entity class models every flyable or sailable craft, whether jet, helicopter, surface
 * ship, submarine or carrier, with the AircraftType supplying all per-type numbers. Each tick,
 * tick() runs the shared mechanism slews and then either serverTick, which holds authority over
 * systems, AI, validation and syncing, or clientTick, which either predicts the flight for the
 * local pilot or interpolates for observers. simulateAndMove is the one physics-and-collision step
 * both sides share, and its collision losses become impacts that the server turns into damage.
 * State reaches clients through the synched data accessors, which syncData refreshes from the
 * server-side systems. Player actions arrive as server calls such as receivePilotInput, toggleGear
 * or interact, and world saves and the portable hangar share writeF22 and readF22.
 */
package com.oblenix.entity;

import com.oblenix.Compat;
import com.oblenix.ObleNixMod;
import com.oblenix.Nbt;
import com.oblenix.ai.EnemyPilot;
import com.oblenix.ai.EnemySalvage;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.animation.AircraftAnimationState;
import com.oblenix.animation.RealismFx;
import com.oblenix.block.ArrestingWireBlock;
import com.oblenix.block.CatapultTrackBlock;
import com.oblenix.block.JetBlastDeflectorBlock;
import com.oblenix.block.entity.FuelPumpBlockEntity;
import com.oblenix.config.F22Config;
import com.oblenix.entity.projectile.FlareEntity;
import com.oblenix.entity.projectile.MissileEntity;
import com.oblenix.flight.AircraftMath;
import com.oblenix.flight.FlightInput;
import com.oblenix.flight.FlightMode;
import com.oblenix.flight.FlightParams;
import com.oblenix.flight.FlightPhysics;
import com.oblenix.flight.FlightState;
import com.oblenix.flight.HeliPhysics;
import com.oblenix.flight.NavalPhysics;
import com.oblenix.flight.Weather;
import com.oblenix.interior.Interiors;
import com.oblenix.item.PortableHangarItem;
import com.oblenix.item.RepairWrenchItem;
import com.oblenix.mission.Campaign;
import com.oblenix.mission.Missions;
import com.oblenix.mission.NavalAi;
import com.oblenix.mission.PaintSchemes;
import com.oblenix.mission.PilotRecords;
import com.oblenix.mission.RescueFlight;
import com.oblenix.mission.TeamDogfight;
import com.oblenix.network.AircraftActionPacket;
import com.oblenix.network.ImpactPacket;
import com.oblenix.platform.MultipartEntityBase;
import com.oblenix.platform.Platform;
import com.oblenix.registry.ModDamageTypes;
import com.oblenix.registry.ModEntities;
import com.oblenix.registry.ModItems;
import com.oblenix.registry.ModSounds;
import com.oblenix.registry.ModTickets;
import com.oblenix.system.CrewGSystem;
import com.oblenix.system.DamageSystem;
import com.oblenix.system.EngineSystem;
import com.oblenix.system.FuelSystem;
import com.oblenix.system.LandingGearSystem;
import com.oblenix.system.SonicBoomSystem;
import com.oblenix.weapon.CountermeasureSystem;
import com.oblenix.weapon.Loadout;
import com.oblenix.weapon.MissileType;
import com.oblenix.weapon.WeaponBay;
import com.oblenix.weapon.WeaponSystem;
import com.oblenix.weapon.WeaponType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.Prediction;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LinearInterpolationHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

/**
 * One entity class for every {@link AircraftType}: jets, helicopters and naval hulls. The type
 * supplies flight parameters, weapon capacities, fuel and hitboxes.
 */
public class AircraftEntity extends MultipartEntityBase implements CustomCulling {
    /**
     * Written by syncData and initialiseOrientation. Clients take this value straight only during
     * their first two ticks; after that, observers slerp halfway toward it each tick in
     * clientTick.
     */
    private static final EntityDataAccessor<Quaternionfc> DATA_ORIENTATION = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.QUATERNION);
    /**
     * Clients read this at spawn, together with the motion, so an airborne spawn keeps flying.
     * Observers also copy it into the flight state every tick.
     */
    private static final EntityDataAccessor<Float> DATA_THROTTLE = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Client prediction in simulateAndMove and simulateNaval reads the engine's running state from
     * here. isEngineRunning reads it on both sides.
     */
    private static final EntityDataAccessor<Boolean> DATA_ENGINE_RUNNING = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * The server sets this from the afterburner rule in serverTick. Observers copy it into the
     * flight state, while the local pilot uses its own predicted flag.
     */
    private static final EntityDataAccessor<Boolean> DATA_AFTERBURNER = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Holds enginePower(), which is zero during a flameout and scaled by the type's ceiling
     * factor. Client prediction uses this in place of the engine system, which only ticks on the
     * server.
     */
    private static final EntityDataAccessor<Float> DATA_POWER = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Fuel as a 0..1 fraction of capacity, read by getFuelFraction.
     */
    private static final EntityDataAccessor<Float> DATA_FUEL = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Airframe integrity as a 0..1 fraction, read by getIntegrityFraction.
     */
    private static final EntityDataAccessor<Float> DATA_INTEGRITY = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Engine health from the engine system. damageParts lowers it when a hit lands behind the
     * aircraft.
     */
    private static final EntityDataAccessor<Float> DATA_ENGINE_HEALTH = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.FLOAT);
    /**
     * The gear's target position rather than its progress. On clients, onSyncedDataUpdated
     * forwards each change to gear.setTarget so the gear animation runs locally.
     */
    private static final EntityDataAccessor<Boolean> DATA_GEAR_DOWN = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * The ordinal of the selected WeaponType, turned back into the enum by getSelectedWeapon.
     */
    private static final EntityDataAccessor<Integer> DATA_WEAPON = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.INT);
    /**
     * Remaining cannon rounds from the weapon system.
     */
    private static final EntityDataAccessor<Integer> DATA_CANNON_AMMO = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.INT);
    /**
     * The first half of the packed missile counts (packMissiles(0)). getMissileCount combines it
     * with DATA_MISSILES_HIGH.
     */
    private static final EntityDataAccessor<Integer> DATA_MISSILES = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.INT);
    /**
     * Packed bay-door state. The default of -1 is what clients see before the server writes a
     * value. On each change, clients unpack it per bay into clientBayTicks.
     */
    private static final EntityDataAccessor<Integer> DATA_BAYS = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.INT);
    /**
     * An event counter the server bumps once per onCannonFired call. A client plays the firing
     * effects whenever the value differs from the last one it saw.
     */
    private static final EntityDataAccessor<Integer> DATA_CANNON_COUNTER = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.INT);
    /**
     * An event counter bumped by triggerSonicBoom. Clients react to a change, not to the value
     * itself.
     */
    private static final EntityDataAccessor<Integer> DATA_BOOM_COUNTER = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.INT);
    /** Measured speed, rounded, for observers' HUDs. */
    private static final EntityDataAccessor<Float> DATA_SPEED = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.FLOAT);
    /** Packed control deflections for the HUD's stick/rudder indicator. */
    private static final EntityDataAccessor<Integer> DATA_CONTROLS = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.INT);
    /**
     * Whether the ejection seats are still installed. hasEjectionSeat reads it on clients.
     */
    private static final EntityDataAccessor<Boolean> DATA_EJECTION_SEAT = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Whether the canopy has been jettisoned. This is set by fireEjectionSeat and cleared when new
     * seats are installed.
     */
    private static final EntityDataAccessor<Boolean> DATA_CANOPY_JETTISONED = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.BOOLEAN);
    /** Tailhook target state. */
    private static final EntityDataAccessor<Boolean> DATA_HOOK_DOWN = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.BOOLEAN);
    /** Packed countermeasure counts — low 16 bits flares, high 16 bits chaff. */
    private static final EntityDataAccessor<Integer> DATA_FLARES = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.INT);
    /**
     * The crew load factor reported by the pilot, rounded to 0.1 G in syncData.
     */
    private static final EntityDataAccessor<Float> DATA_G_LOAD = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.FLOAT);
    /** Hostile AI aircraft, mirrored so clients can tell them apart. */
    private static final EntityDataAccessor<Boolean> DATA_HOSTILE = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.BOOLEAN);
    /** Battery charge, 0..1 (submarines). */
    private static final EntityDataAccessor<Float> DATA_BATTERY = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.FLOAT);
    /** Oxygen charge, 0..1 (submarines). */
    private static final EntityDataAccessor<Float> DATA_OXYGEN = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.FLOAT);
    /** Bumped on every sonar ping; clients watch for the change. */
    private static final EntityDataAccessor<Integer> DATA_SONAR = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.INT);
    /** Lost wing: 0 intact, 1 or 2 for the side that broke off. */
    private static final EntityDataAccessor<Byte> DATA_WING_LOST = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.BYTE);
    /**
     * Either an index into SMOKE_COLOURS, or OVERHEAT_SMOKE while the engine overheats.
     * OVERHEAT_SMOKE is one past the last colour index.
     */
    private static final EntityDataAccessor<Byte> DATA_SMOKE = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.BYTE);

    /** Selectable smoke colours, in cycling order; index 0 is off. */
    public static final String[] SMOKE_COLOURS = {"off", "white", "red", "blue", "yellow"};
    /**
     * Chat styles for the smoke messages, matched to SMOKE_COLOURS by index, so both arrays must
     * keep the same order and length.
     */
    private static final ChatFormatting[] SMOKE_STYLES = {ChatFormatting.GRAY, ChatFormatting.WHITE, ChatFormatting.RED,
            ChatFormatting.BLUE, ChatFormatting.YELLOW};

    /** Smoke value shown while the engine overheats. */
    public static final byte OVERHEAT_SMOKE = 5;
    /** Over-power ticks before the smoke shows. */
    public static final int OVERHEAT_SMOKE_TICKS = 8 * 20;
    /** Over-power ticks before flameout. */
    public static final int OVERHEAT_LIMIT = 13 * 20;
    /** Flameout duration, ticks. */
    public static final int FLAMEOUT_TICKS = 5 * 20;
    /** Ticks of over-power so far. */
    private int overheat;
    /** Remaining flameout ticks. */
    private int flameout;
    /**
     * The colour to restore when the overheat smoke ends. While overheated, toggleSmoke cycles
     * this value instead of the synced one, and save writes it in place of the overheat value.
     */
    private byte smokeBeforeOverheat;
    /** The tanker's refuelling boom is in contact with a receiver. */
    private static final EntityDataAccessor<Boolean> DATA_BOOM = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.BOOLEAN);

    /** The hull is going down. */
    private static final EntityDataAccessor<Boolean> DATA_SINKING = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.BOOLEAN);

    /** Entity event: a wing broke off. */
    private static final byte EVENT_WING_LOST = 61;
    /** Cargo ramp state. */
    private static final EntityDataAccessor<Boolean> DATA_RAMP = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.BOOLEAN);
    /** The fuel pump whose hose is plugged into this aircraft. */
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_FUEL_HOSE = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
    /** Paint scheme, an index into {@link PaintSchemes}. */
    private static final EntityDataAccessor<Integer> DATA_PAINT = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.INT);
    /**
     * Set by setRescueAi. While it is true, getControllingPassenger returns null, so a rider
     * cannot fly the craft while the rescue autopilot does.
     */
    private static final EntityDataAccessor<Boolean> DATA_AUTOPILOT = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Toggled by toggleEcm on jets only. radarDetectionRange reads it through isJamming.
     */
    private static final EntityDataAccessor<Boolean> DATA_ECM = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * The second half of the packed missile counts (packMissiles(1)).
     */
    private static final EntityDataAccessor<Integer> DATA_MISSILES_HIGH = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.INT);
    /** Packed store load-out of the stations. */
    private static final EntityDataAccessor<Integer> DATA_LOADOUT = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.INT);
    /** Damaged aileron: 0 intact, 1 or 2 for the damaged side. */
    private static final EntityDataAccessor<Byte> DATA_AILERON = SynchedEntityData.defineId(
            AircraftEntity.class, EntityDataSerializers.BYTE);

    /** Range within which an aircraft is always detected, whatever its signature. */
    public static final double VISUAL_DETECTION_RANGE = 110.0;
    public static final double BURN_THROUGH_RANGE = 60.0;

    /**
     * Broadcast by destroyAircraft and handled in handleEntityEvent.
     */
    private static final byte EVENT_CATASTROPHIC_EXPLOSION = 60;
    /** Seat height below the seat's eye point, in blocks. */
    private static final double SEAT_BELOW_EYE = 0.69;
    /** Wing-sweep slew rate, degrees per tick. */
    private static final float SWEEP_RATE = 1.2F;
    /** Smallest schedule change that moves the sweep command, degrees. */
    private static final float SWEEP_STEP = 4F;
    /** Pick radius around the hitbox. */
    private static final float PICK_MARGIN = 0.6F;
    /** Ticks the tailhook takes to drop or retract. */
    private static final int HOOK_TRANSIT_TICKS = 12;
    /** Ticks after leaving the air during which a hook-down touchdown counts as a trap. */
    private static final int TOUCHDOWN_WINDOW_TICKS = 30;
    /** Launch target as a fraction of takeoff speed - a little above it, so launches climb out. */
    private static final double CATAPULT_END_SPEED_FACTOR = 1.3;
    /** Largest heading error, degrees, at which a catapult captures the aircraft. */
    private static final float CATAPULT_CAPTURE_DEGREES = 50.0F;
    /** Blocks searched around the wheels for a catapult track. */
    private static final int CATAPULT_CAPTURE_BLOCKS = 2;
    /** Full-power run-up before the shuttle fires, in ticks. */
    private static final int CATAPULT_RUN_UP_TICKS = 20;
    /** Longest catapult stroke, in ticks. */
    private static final int CATAPULT_STROKE_TICKS = 140;
    /** Ticks the wire stays caught after the hook passes over it. */
    private static final int WIRE_HOLD_TICKS = 40;
    /** Depths below the hook line searched for an arresting wire, shallowest first. */
    private static final double[] HOOK_REACH = {0.2, 1.1};
    /** Position samples kept for the measured velocity. */
    private static final int TRACK_SAMPLES = 5;
    /** The cargo hold's slots — six chest rows. */
    public static final int CARGO_SLOTS = 6 * 9;
    /** Ticks between sonar pings. */
    private static final int SONAR_COOLDOWN = 60;
    public static final int SONAR_DISPLAY_TICKS = 200;
    /** Ticks a full oxygen supply lasts submerged. */
    private static final int OXYGEN_TICKS = 24000;

    /**
     * Fixed for the entity's lifetime. Every type-dependent rule in this class reads it.
     */
    private final AircraftType aircraft;
    /** The collision hitboxes. */
    private final AircraftPartEntity[] parts;

    /**
     * Together with lastDamageTick, this lets damage() ignore a second hit from the very same
     * source object within one tick.
     */
    @Nullable
    private DamageSource lastDamageSource;
    private int lastDamageTick = -1;

    /**
     * Shared by the physics steps, client prediction, the autopilots and rendering. Its
     * orientation quaternion is the one true attitude of the craft.
     */
    private final FlightState flight = new FlightState();
    private final EngineSystem engine = new EngineSystem();
    /**
     * This system and the others built in the constructor are sized from the aircraft type. The
     * systems created inline here need nothing from it.
     */
    private final FuelSystem fuel;
    private final DamageSystem damage;
    private final LandingGearSystem gear = new LandingGearSystem();
    private final SonicBoomSystem sonicBoom = new SonicBoomSystem();
    private final WeaponSystem weapons;
    /** Infrared flares. */
    private final CountermeasureSystem countermeasures;
    /** Radar chaff, with its own stock. */
    private final CountermeasureSystem chaff;
    private final CrewGSystem crewG = new CrewGSystem();

    /**
     * A copy of the orientation taken at the start of each tick. getRenderOrientation,
     * yawChangeThisTick and rideCarrierDeck (through the ship's copy) all measure this tick's
     * rotation from it.
     */
    private final Quaternionf prevOrientation = new Quaternionf();

    /**
     * Client-side animation state. It is fed by cannon-fired events, boarding and clientTick.
     */
    private final AircraftAnimationState animation = new AircraftAnimationState();
    /** Variable-sweep wing position, degrees swept back. */
    private float wingSweep = 20F, prevWingSweep = 20F;
    /** The sweep the wings travel toward. */
    private float sweepCommand = 20F;
    /**
     * The commanded hook state. On STOVL types the same flag means hover mode (see isHoverMode).
     */
    private boolean hookDown;
    /**
     * Slews between 0 and 1 at 1/12 per tick in tickMechanisms. prevHookProgress holds last tick's
     * value for interpolation.
     */
    private float hookProgress;
    private float prevHookProgress;

    /**
     * The last sanitized input from the pilot's client. serverTick resets it to NONE after 10
     * ticks without a packet.
     */
    private FlightInput serverInput = FlightInput.NONE;
    /** The crew's load factor as reported by the pilot. */
    private float crewGLoad = 1.0F;
    private boolean serverTrigger;
    /**
     * Starts 100 ticks in the past, so input counts as lapsed until the first packet arrives.
     */
    private int lastInputTick = -100;
    /**
     * The position at the end of the previous server tick. validatePilotMovement measures the
     * client-driven displacement from here and snaps back to it after repeated violations.
     */
    private Vec3 lastServerPos = Vec3.ZERO;

    /**
     * The server's velocity estimate. For a player pilot it comes from the position track; for AI,
     * tow and unpiloted flight it is copied from the physics velocity.
     */
    private Vec3 measuredVelocity = Vec3.ZERO;
    /**
     * Raised by 2 for each over-limit move and lowered by 1 for each normal one. Above 6, the
     * aircraft is snapped back.
     */
    private int speedViolations;
    /**
     * A 20-slot ring indexed by tickCount % 20. receiveImpactReport caps a reported impact by the
     * highest speed stored here.
     */
    private final double[] recentSpeeds = new double[20];
    /**
     * The server's last applied collision. It throttles client impact reports to one per 4 ticks.
     */
    private int lastImpactTick = -100;

    /**
     * Counts down from 80 after an arrested-landing sound, so one trap plays the sound once.
     */
    private int arrestCooldown;
    /**
     * The last server tick spent airborne. A hook-down touchdown within TOUCHDOWN_WINDOW_TICKS of
     * it counts as a trap.
     */
    private int lastAirborneTick = -1000;
    /** Game time of the last server tick, so lost ticks can be accounted for. */
    private long lastServerTickTime = -1L;
    /**
     * receiveCatapultLaunch only plays effects when 40 ticks have passed since this.
     */
    private int lastCatapultEffectTick = -1000;
    /**
     * Consecutive ticks at full power while held on a catapult. Any tick below full power resets
     * it to zero.
     */
    private int catapultRunUp;
    /**
     * Ticks left in the current catapult stroke. Reaching the launch speed, or leaving the track
     * or deck, ends it early.
     */
    private int catapultStrokeTicks;
    /**
     * The launch heading fixed when the shuttle fired. The stroke keeps turning the aircraft
     * toward it.
     */
    private float catapultYaw;
    /** Ticks the arresting wire stays caught. */
    private int wireTicks;
    /** Test path — movement without a mounted player. */
    private boolean testFlightModel;
    /** Ring buffer of recent positions for the measured velocity. */
    private final Vec3[] trackPositions = new Vec3[TRACK_SAMPLES];
    /**
     * Game times matching trackPositions slot by slot, so trackVelocity divides by real elapsed
     * ticks, not by sample count.
     */
    private final long[] trackTimes = new long[TRACK_SAMPLES];
    /**
     * The slot the next sample goes into.
     */
    private int trackNext;
    /**
     * How many slots hold valid samples. Setting it to 0 discards the history, as done after
     * snap-backs and AI flight.
     */
    private int trackSize;

    /**
     * Set each frame by client code through setClientInput. clientTick predicts with it.
     */
    private FlightInput clientInput = FlightInput.NONE;
    /**
     * Throttles client impact reports to one per 4 ticks.
     */
    private int lastClientImpactTick = -100;
    /**
     * The arrested flag from the previous predicted tick, used to fire the arrested-landing hook
     * only on the rising edge.
     */
    private boolean wasArrested;
    private int lerpSteps;
    private double lerpX;
    private double lerpY;
    private double lerpZ;

    @Override
    protected InterpolationHandler createInterpolationHandler() {
        // Observers reach each new server position over 3 interpolation steps.
        return LinearInterpolationHandler.create(this, 3);
    }

    /** Per-bay client-side animation clocks. */
    private final float[] clientBayTicks = new float[WeaponBay.values().length];
    /** The last seen sonic-boom counter. */
    private int lastBoomCounter = -1;
    /** The last seen cannon-fire counter. */
    private int lastCannonCounter = -1;
    /**
     * Starts far in the past, so ticksSinceSonicBoom is large until a boom is actually seen.
     */
    private long lastBoomClientTick = -10000L;

    /**
     * Null means no owner. damage() and hangarRefusal then let any player pick the craft up.
     */
    @Nullable
    private UUID ownerId;
    /** Set while a passenger is being dismounted on purpose. */
    private boolean dismountPermitted;
    /**
     * Set once by destroyAircraft and never cleared. Most interactions and damage paths refuse
     * once it is true.
     */
    private boolean destroyed;

    /** The player this boss aircraft belongs to, or null. */
    @Nullable
    private UUID bossOf;

    /**
     * Ticks until showExitHint may show its message again.
     */
    private int exitHintCooldown;

    /**
     * Ticks an unpiloted aircraft has idled on the ground with its engine running. tickHazards
     * shuts the engine down past 100.
     */
    private int unmannedIdleTicks;

    /**
     * True until fireEjectionSeat uses the seats up. An ejection seat item with one seat per crew
     * seat reinstalls them.
     */
    private boolean ejectionSeat = true;
    private boolean canopyJettisoned;
    /**
     * Submarine battery charge, 0..1, server-side only. Clients read DATA_BATTERY.
     */
    private float battery = 1.0F;
    private float oxygen = 1.0F;

    /**
     * Ticks until the next sonar ping is allowed, counted down in tickNavalSystems.
     */
    private int sonarCooldown;
    /** The last seen sonar-ping counter. */
    private int lastSonarCounter = -1;
    private long lastSonarClientTick = -10000L;
    /**
     * Stops probeHull from reporting a grounding impact more than once per 20 ticks.
     */
    private int groundingCooldown;

    /** A player who takes the controls after a short countdown. */
    @Nullable
    private UUID connPlayer;
    /**
     * Ticks left until connPlayer is seated. tick() hands the controls over when this reaches
     * zero.
     */
    private int connCountdown;

    /** The player towing this aircraft, or null. Not saved. */
    @Nullable
    private UUID towedBy;
    /** Tow-bar length — the gap kept between the nose and the tug. */
    public static final double TOW_BAR_LENGTH = 2.0;
    /** Tow speed, blocks per tick. */
    public static final double TOW_SPEED = 0.2;
    private static final double TOW_BREAK_DISTANCE = 8.0;

    /**
     * The server's ramp state. Clients read DATA_RAMP through isRampOpen.
     */
    private boolean rampOpen;
    /**
     * Slews toward the ramp state at 1/40 per tick. prevRampProgress keeps last tick's value for
     * rendering.
     */
    private float rampProgress;
    private float prevRampProgress;

    /** The cargo hold's inventory. */
    private final SimpleContainer cargo =
            new SimpleContainer(CARGO_SLOTS) {

                @Override
                public boolean stillValid(Player player) {

                    // The chest menu closes once the aircraft is gone or the player is 24 blocks
                    // or more away. Squared distances are compared, against 576.
                    return isAlive() && player.distanceToSqr(AircraftEntity.this) < 24.0 * 24.0;
                }
            };

    /** Hostile (or wingman) AI pilot, server only. */
    @Nullable
    private EnemyPilot enemyPilot;

    /**
     * The AI pilot's trigger, set from each EnemyPilot command. weapons.tick reads it in place of
     * serverTrigger when no player pilots.
     */
    private boolean enemyTrigger;

    /** Lightning strike odds during a thunderstorm, one in this many ticks in flight. */
    private static final int LIGHTNING_ODDS = 2400;

    /** The autopilot flying this craft to a downed pilot, or null. */
    @Nullable
    private RescueFlight rescueAi;

    /** The autopilot sailing this vessel, or null. */
    @Nullable
    private NavalAi navalAi;

    public AircraftEntity(
            EntityType<? extends AircraftEntity> type,
            Level level,
            AircraftType aircraft) {

        // The systems are built from the type before createParts, because the parts keep a
        // reference to this entity.
        super(type, level);
        this.aircraft = aircraft;
        this.fuel = new FuelSystem(aircraft);
        this.damage = new DamageSystem(aircraft);
        this.weapons = new WeaponSystem(aircraft);
        this.countermeasures = new CountermeasureSystem(aircraft);
        this.chaff = new CountermeasureSystem(aircraft, "Chaff");
        this.blocksBuilding = true;
        // A bay tick of -1 means closed. clientTick only advances bays whose tick is 0 or more.
        Arrays.fill(this.clientBayTicks, -1F);
        this.parts = createParts(aircraft);
        // Gives the parts their ids next to the parent's.
        if (!level.isClientSide()) {

            // Re-applying the current id runs the setId override, which numbers the parts just
            // after the parent.
            this.setId(this.getId());
        }
    }

    /** The class's collision hitboxes: deck tiles for carriers, hull sections for ships, fuselage and wings otherwise. */
    private AircraftPartEntity[] createParts(AircraftType type) {

        // Half the length, used to place the fore and aft boxes of the fixed-wing layout.
        double half = type.length / 2.0;
        if (type.isCarrier()) {

            List<AircraftPartEntity> deck = new ArrayList<>();
            // The deck plane sits 15.5 above the entity origin, the same height onFlightDeck and
            // carrierDeckUnder test. Subtracting cgHeight converts it to the CG-relative frame
            // that part centres use.
            double deckY = 15.5 - type.cgHeight; // deck plane in local coordinates
            for (int i = 0; i < 14; i++) {

                // 14 rows spaced 11.7 apart: the first row is at -76 and the last at -76 + 13 ×
                // 11.7 = 76.1, which roughly covers the ±82 deck length checked elsewhere.
                double z = -76.0 + i * 11.7; // tile rows stern to bow
                // Columns at x = -12, 0 and 12, each 12 wide, give a continuous deck from -18 to
                // 18. This matches the ±18 width test in onFlightDeck.
                for (int c = -1; c <= 1; c++) {

                    // Three deck tiles per row.
                    deck.add(new AircraftPartEntity(this,
                            new Vec3(c * 12.0, deckY - 1.5, z), 12.0F, 3.0F));
                }
            }
            // The island.
            deck.add(new AircraftPartEntity(this, new Vec3(-15.0, deckY + 5.0, 3.0), 5.0F, 10.0F));
            return deck.toArray(new AircraftPartEntity[0]);
        }
        // Naval hulls: a row of hull sections plus a bridge box.
        if (type.isNaval()) {

            // One section per 7 blocks of length, clamped to between 4 and 12. For example, a
            // 50-block hull gives ceil(7.14) = 8 sections.
            int n = Mth.clamp((int) Math.ceil(type.length / 7.0), 4, 12);
            AircraftPartEntity[] sections = new AircraftPartEntity[n + 1]; // last = the bridge box
            float w = type.hitboxWidth * 0.9F;
            float h = type.hitboxHeight;
            for (int i = 0; i < n; i++) {

                // Section centres are spread evenly over 92% of the hull length. For n = 4 and
                // length 40, they fall at -13.8, -4.6, 4.6 and 13.8.
                double z = -half * 0.92 + type.length * 0.92 * (i + 0.5) / n;
                sections[i] = new AircraftPartEntity(this,
                        new Vec3(0, h * 0.5 - type.cgHeight, z), w, h);
            }
            // The bridge box sits just below the first seat.
            Vec3 bridge = type.seats.get(0);
            // This reads the type's first seat, so naval types need at least one seat. The box is
            // at least 2 wide.
            sections[n] = new AircraftPartEntity(this,
                    new Vec3(0, bridge.y - 1.2, bridge.z), Math.max(2.0F, w * 0.6F), 2.6F);
            return sections;
        }
        // Each wing box is 62% of the wingtip distance wide, centred 68% of the way out.
        float wing = (float) (type.wingtip * 0.62);

        // Forward fuselage, aft fuselage, then the two wings.
        float hullWidth = type.hitboxWidth * 0.85F;
        // The part order fixes the entity ids assigned in setId: forward fuselage, aft fuselage,
        // right-offset wing, then left-offset wing.
        return new AircraftPartEntity[]{

                new AircraftPartEntity(this, new Vec3(0, 0.25, half * 0.6), type.hitboxWidth * 0.60F, type.hitboxHeight * 0.80F),
                new AircraftPartEntity(this, new Vec3(0, 0.35, -half * 0.64), hullWidth, type.hitboxHeight * 1.05F),

                new AircraftPartEntity(this, new Vec3(type.wingtip * 0.68, -0.1, -half * 0.12), wing, 1.2F),
                new AircraftPartEntity(this, new Vec3(-type.wingtip * 0.68, -0.1, -half * 0.12), wing, 1.2F)
        };
    }

    @Override
    public void setId(int id) {

        super.setId(id);
        for (int i = 0; i < this.parts.length; i++) {

            // Part i gets the parent's id plus i + 1, so the parent occupies the next parts.length
            // ids as well.
            this.parts[i].setId(id + i + 1);
        }
    }

    @Override
    public AircraftPartEntity[] partEntities() {
        return this.parts;
    }

    /** Moves the collision boxes to their rotated offsets around the centre of mass. */
    private void tickParts() {

        Quaternionf q = this.flight.orientation;
        for (AircraftPartEntity part : this.parts) {

            // The part's CG-relative offset is rotated by the current attitude, so boxes swing
            // with pitch, roll and yaw.
            Vec3 off = AircraftMath.localToWorld(q, part.localCenter.x, part.localCenter.y, part.localCenter.z);
            // The old position is set to last tick's place before moving, so the part interpolates
            // over exactly one tick of motion.
            part.xo = part.getX();
            part.yo = part.getY();
            part.zo = part.getZ();
            part.xOld = part.xo;
            part.yOld = part.yo;
            part.zOld = part.zo;
            // Part positions are at the box's feet, so drop by half its height.
            part.setPos(getX() + off.x, getY() + cgHeight() + off.y - part.getBbHeight() / 2.0,
                    getZ() + off.z);
        }
    }

    @Override
    public void partsAddedToLevel() {
        // Places the parts as soon as they enter the level, before the first tick moves them.
        this.tickParts();
    }

    public AircraftType aircraft() {
        return this.aircraft;
    }

    /**
     * How far above the entity origin the centre of mass sits.
     */
    public double cgHeight() {
        return this.aircraft.cgHeight;
    }

    public FlightParams flightParams() {
        // Built fresh on every call from the config and the current wing sweep, so a swept wing
        // changes the flight numbers straight away.
        FlightParams p = aircraft.flightParams(FlightParams.fromConfig(),
                sweepFraction(1F));
        if (level().isClientSide()) {

            // Only clients apply the local pilot's style to the parameters, so the server never
            // sees that style in its own parameter values.
            p = p.withStyle(SidedHooks.localPilotStyle.apply(this));
        }
        return p;
    }

    /** Sets the initial heading and fills the tanks of a fresh aircraft. */
    public void initialiseOrientation(float yawDegrees) {

        this.flight.orientation.set(AircraftMath.fromYaw(yawDegrees));
        this.prevOrientation.set(this.flight.orientation);
        // Written directly as well as through syncData, so the spawn packet already carries the
        // heading.
        this.entityData.set(DATA_ORIENTATION, new Quaternionf(this.flight.orientation));
        this.fuel.fillInitial();
        this.damage.ensureInitialised();
        // Taking the spawn position as the reference stops the first movement check from counting
        // the placement as a jump.
        this.lastServerPos = this.position();
        this.syncData();
    }

    /** Records the placing player as the owner. */
    public void setOwnerFromPlacer(@Nullable Player player) {

        this.ownerId = player != null ? player.getUUID() : null;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {

        // These defaults are what a client shows until the server's first values arrive.
        builder.define(DATA_ORIENTATION, new Quaternionf());
        builder.define(DATA_THROTTLE, 0F);
        builder.define(DATA_ENGINE_RUNNING, false);
        builder.define(DATA_AFTERBURNER, false);
        builder.define(DATA_POWER, 0F);
        builder.define(DATA_FUEL, 0F);
        builder.define(DATA_INTEGRITY, 1F);
        builder.define(DATA_ENGINE_HEALTH, 1F);
        builder.define(DATA_GEAR_DOWN, true);
        builder.define(DATA_WEAPON, 0);
        builder.define(DATA_CANNON_AMMO, 0);
        builder.define(DATA_MISSILES, 0);
        builder.define(DATA_BAYS, -1);
        builder.define(DATA_CANNON_COUNTER, 0);
        builder.define(DATA_BOOM_COUNTER, 0);
        builder.define(DATA_SPEED, 0F);
        builder.define(DATA_CONTROLS, 0);
        builder.define(DATA_EJECTION_SEAT, true);
        builder.define(DATA_CANOPY_JETTISONED, false);
        builder.define(DATA_HOOK_DOWN, false);
        builder.define(DATA_FLARES, 0);
        builder.define(DATA_G_LOAD, 1F);
        builder.define(DATA_HOSTILE, false);
        builder.define(DATA_BATTERY, 1F);
        builder.define(DATA_OXYGEN, 1F);

        builder.define(DATA_SONAR, 0);
        builder.define(DATA_RAMP, false);
        builder.define(DATA_WING_LOST, (byte) 0);
        builder.define(DATA_SINKING, false);
        builder.define(DATA_BOOM, false);
        builder.define(DATA_SMOKE, (byte) 0);

        builder.define(DATA_PAINT, 0);
        builder.define(DATA_AUTOPILOT, false);
        builder.define(DATA_ECM, false);

        builder.define(DATA_MISSILES_HIGH, 0);
        builder.define(DATA_LOADOUT, 0);
        builder.define(DATA_AILERON, (byte) 0);
        builder.define(DATA_FUEL_HOSE, Optional.empty());
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {

        super.onSyncedDataUpdated(key);
        // Only clients react to synced changes. The server is the writer of these values.
        if (!level().isClientSide()) {

            return;
        }
        if (DATA_GEAR_DOWN.equals(key)) {

            this.gear.setTarget(this.entityData.get(DATA_GEAR_DOWN));
        } else if (DATA_HOOK_DOWN.equals(key)) {

            this.hookDown = this.entityData.get(DATA_HOOK_DOWN);
        } else if (DATA_ORIENTATION.equals(key)) {

            // Only the spawn value is taken directly; later updates are blended in clientTick.
            if (this.tickCount < 2) {

                // A copy is taken, so later slerps on the live quaternion do not touch the stored
                // synced value.
                Quaternionf q = new Quaternionf(this.entityData.get(DATA_ORIENTATION));
                // Non-finite data is ignored rather than letting NaN spread into the attitude.
                if (AircraftMath.isFinite(q)) {

                    this.flight.orientation.set(q).normalize();
                    this.prevOrientation.set(this.flight.orientation);
                }
            }
        } else if (DATA_THROTTLE.equals(key) && this.tickCount < 2) {

            // The spawn throttle and motion are taken directly too, so an airborne spawn flies on for its pilot.
            this.flight.throttle = this.entityData.get(DATA_THROTTLE);
            // The synced motion at spawn seeds the client's flight velocity, so prediction starts
            // at speed.
            this.flight.velocity = getDeltaMovement();
        } else if (DATA_BAYS.equals(key)) {

            int packed = this.entityData.get(DATA_BAYS);
            for (WeaponBay bay : WeaponBay.values()) {

                // Each bay's animation clock is reset from the packed value. The client then
                // advances open bays by one per tick, up to 28.
                this.clientBayTicks[bay.index] =
                        WeaponSystem.unpackBay(packed, bay);
            }
        } else if (DATA_BOOM_COUNTER.equals(key)) {

            int n = this.entityData.get(DATA_BOOM_COUNTER);
            // The first value a client sees is only recorded, so a player joining later does not
            // hear an old boom replayed.
            if (lastBoomCounter >= 0 && n != lastBoomCounter) {

                this.lastBoomClientTick = this.tickCount;
                SidedHooks.sonicBoom.accept(this);
            }
            lastBoomCounter = n;
        } else if (DATA_SONAR.equals(key)) {

            int n = this.entityData.get(DATA_SONAR);
            // Same edge rule as the boom counter. ticksSinceSonarPing measures from the recorded
            // tick.
            if (lastSonarCounter >= 0 && n != lastSonarCounter) {

                this.lastSonarClientTick = this.tickCount;
            }
            lastSonarCounter = n;
        } else if (DATA_CANNON_COUNTER.equals(key)) {

            int n = this.entityData.get(DATA_CANNON_COUNTER);
            // Same rule again, so only shots fired after this client started watching play
            // effects.
            if (lastCannonCounter >= 0 && n != lastCannonCounter) {

                this.animation.onCannonFired();
                SidedHooks.cannonFired.accept(this);
            }
            lastCannonCounter = n;
        }
    }

    private void syncData() {

        if (level().isClientSide()) {

            // Clients never write these keys, because the server owns this state.
            return; // The server owns this state.
        }
        // A fresh copy is stored because flight.orientation is mutated in place. Storing the live
        // object would leave nothing to compare a change against.
        this.entityData.set(DATA_ORIENTATION, new Quaternionf(this.flight.orientation));
        this.entityData.set(DATA_THROTTLE, this.flight.throttle);
        this.entityData.set(DATA_ENGINE_RUNNING, this.engine.isRunning());
        this.entityData.set(DATA_AFTERBURNER, this.flight.afterburnerLit);
        this.entityData.set(DATA_POWER, enginePower());
        this.entityData.set(DATA_FUEL, this.fuel.fraction());
        this.entityData.set(DATA_INTEGRITY, this.damage.fraction());
        this.entityData.set(DATA_ENGINE_HEALTH, this.engine.health());
        this.entityData.set(DATA_GEAR_DOWN, this.gear.isDownTarget());
        this.entityData.set(DATA_WEAPON, this.weapons.selected().ordinal());
        this.entityData.set(DATA_CANNON_AMMO, this.weapons.cannonAmmo());
        // Missile counts need two ints; getMissileCount unpacks them together.
        this.entityData.set(DATA_MISSILES, this.weapons.packMissiles(0));
        this.entityData.set(DATA_MISSILES_HIGH, this.weapons.packMissiles(1));
        this.entityData.set(DATA_LOADOUT, this.weapons.loadout().pack());
        this.entityData.set(DATA_BAYS, this.weapons.packBays());
        // Rounded so small fluctuations do not resend the value.
        this.entityData.set(DATA_SPEED, Math.round(this.measuredVelocity.length() * 100.0) / 100.0F);
        // Stick axes are packed into one int for observers' HUDs and unpacked in
        // getControlDeflections.
        this.entityData.set(DATA_CONTROLS, this.serverInput.packAxes());
        this.entityData.set(DATA_EJECTION_SEAT, this.ejectionSeat);
        this.entityData.set(DATA_CANOPY_JETTISONED, this.canopyJettisoned);
        this.entityData.set(DATA_HOOK_DOWN, this.hookDown);
        // Flares take the low 16 bits and chaff the high 16 bits. With 30 flares and 12 chaff, the
        // value is 30 + 12 × 65536 = 786462.
        this.entityData.set(DATA_FLARES, this.countermeasures.flares() | this.chaff.flares() << 16);
        // Quantised to 0.1G.
        this.entityData.set(DATA_G_LOAD, Math.round(this.crewGLoad * 10F) / 10F);
        // Rounding to 0.001 keeps the slowly draining battery from sending a new value every tick.
        // Oxygen on the next line is rounded the same way.
        this.entityData.set(DATA_BATTERY, Math.round(this.battery * 1000F) / 1000F);
        this.entityData.set(DATA_OXYGEN, Math.round(this.oxygen * 1000F) / 1000F);
        this.entityData.set(DATA_RAMP, this.rampOpen);
    }

    @Override
    public void tick() {

        // Order within the tick matters: the conn handoff, then the orientation snapshot, then the
        // mechanism slews, then the side-specific tick, and finally the parts follow the result.
        super.tick();
        // A pending player takes the controls once the countdown runs out.
        if (this.connCountdown > 0 && --this.connCountdown == 0 && this.connPlayer != null
                && !level().isClientSide()) {

            // The handoff needs the player online, the craft empty, the player within 32 blocks
            // and the forced ride to succeed. connPlayer is cleared either way, so a failed
            // handoff is not retried.
            Player pilot = level().getPlayerByUUID(this.connPlayer);
            if (pilot != null && this.getPassengers().isEmpty()
                    && pilot.distanceTo(this) < 32F
                    && Compat.forceRide(pilot, this)) {

                Interiors.AT_THE_CONN.add(pilot.getUUID());
            }
            this.connPlayer = null;
        }
        // Taken before either side changes the attitude, so render interpolation and
        // yawChangeThisTick span exactly this tick.
        this.prevOrientation.set(this.flight.orientation);
        // Cosmetic transitions run on both sides, keyed off synced state.
        this.tickMechanisms();
        if (level().isClientSide()) {

            clientTick();
        } else {

            serverTick();
        }
        // Parts follow the new position and orientation.
        this.tickParts();
    }

    /** Wing sweep follows its schedule, hook and ramp follow their commanded states. All of them slew. */
    private void tickMechanisms() {

        // prevWingSweep is updated for every type, so a fixed-sweep aircraft interpolates between
        // two equal values.
        this.prevWingSweep = this.wingSweep;
        if (this.aircraft.hasVariableSweep()) {

            // The step quantises the command so a hunting speed does not flap the wings,
            // and an exact endpoint always lands.
            double mach = getAirspeed()
                    / FlightParams.fromConfig().supersonicSpeed();
            // The schedule comes from the Mach fraction: airspeed divided by the configured
            // supersonic speed.
            float scheduled = AircraftType.scheduledSweepDegrees(mach, onGround());
            // 20 and 68 degrees are the sweep limits sweepFraction maps onto 0..1. For example,
            // with the command at 22 and the schedule at 20, the 2-degree change is under
            // SWEEP_STEP, but the endpoint rule still moves the command to 20.
            boolean endpoint = scheduled <= 20f || scheduled >= 68f;
            if (Math.abs(scheduled - this.sweepCommand) >= SWEEP_STEP
                    || (endpoint && scheduled != this.sweepCommand)) {

                this.sweepCommand = scheduled;
            }
            // The sweep moves at most 1.2 degrees per tick, so a full 20-to-68 travel takes 40
            // ticks.
            this.wingSweep += Mth.clamp(this.sweepCommand - this.wingSweep, -SWEEP_RATE, SWEEP_RATE);
        }
        this.prevHookProgress = this.hookProgress;
        if (this.aircraft.hasTailhook()) {

            float target = this.hookDown ? 1F : 0F;
            // Moves by at most 1/12 per tick, so a full drop or retraction takes
            // HOOK_TRANSIT_TICKS ticks.
            this.hookProgress += Mth.clamp(target - this.hookProgress,
                    -1F / HOOK_TRANSIT_TICKS, 1F / HOOK_TRANSIT_TICKS);
        }
        // The hook only counts once fully extended.
        this.flight.hookDown = this.aircraft.hasTailhook() && this.hookProgress >= 1F;
        this.prevRampProgress = this.rampProgress;
        if (this.aircraft.hasCargoHold()) {

            // The ramp slews over 40 ticks.
            float ramp = (isRampOpen() ? 1F : 0F) - this.rampProgress;
            // Clients use the synced ramp state through isRampOpen, so observers see the same
            // 40-tick slew.
            this.rampProgress += Mth.clamp(ramp, -1F / 40F, 1F / 40F);
        }
    }

    private void serverTick() {

        // Subsystems that need lazy setup are prepared before anything reads the damage state.
        this.damage.ensureInitialised();

        // A crewless showcase aircraft holds still, gear up and engines lit.
        if (entityTags().contains("showcase") && this.getPassengers().isEmpty()) {

            // A showcase aircraft returns here without physics, weapons or hazards. It is kept
            // visually flying on the spot.
            this.gear.snap(false);
            this.engine.startAirborne();
            this.flight.throttle = 1F;
            this.flight.afterburnerLit = this.aircraft.hasAfterburner();
            this.setDeltaMovement(Vec3.ZERO);
            this.syncData();
            return;
        }

        // An identity check against the ZERO constant, which is the field's initial value. It
        // catches an entity that never ran initialiseOrientation, so the first check does not
        // measure from the world origin.
        if (this.tickCount == 1 && this.lastServerPos == Vec3.ZERO) {

            this.lastServerPos = this.position();
        }

        // Game ticks covered by this call, so movement checks scale with server lag.
        long gameTime = level().getGameTime();
        // Counts the game ticks since the last call, clamped to 1..100; the first call counts as
        // 1. For example, if the game time advanced by 3, the movement limit triples for this
        // call.
        int dtTicks = this.lastServerTickTime < 0L
                ? 1
                : (int) Mth.clamp(gameTime - this.lastServerTickTime, 1L, 100L);
        this.lastServerTickTime = gameTime;
        // Cooldowns count once per server tick, not per elapsed game tick.
        if (this.exitHintCooldown > 0) {

            this.exitHintCooldown -= 1;
        }
        if (this.arrestCooldown > 0) {

            this.arrestCooldown -= 1;
        }
        // Null when nobody is seated, when the first passenger is not a player, or while the
        // rescue autopilot flag is set.
        LivingEntity pilot = this.getControllingPassenger();

        // Input lapses when the pilot stops sending it.
        if (this.tickCount - this.lastInputTick > 10) {

            // Dropping the stale input and trigger stops a disconnected or lagging pilot from
            // holding the last command forever.
            this.serverInput = FlightInput.NONE;
            this.serverTrigger = false;
        }

        // The gear reports transitions, and only those play sounds.
        switch (this.gear.tick()) {

            case STARTED_MOVING -> this.playServerSound(ModSounds.LANDING_GEAR.get(), 1.2F, 1.0F);
            case LOCKED -> this.playServerSound(ModSounds.LANDING_GEAR_LOCK.get(), 1.2F, 1.0F);
            default -> { }
        }
        // Point defence engages threats while the ship is crewed.
        if (this.aircraft.hasCiws() && !this.destroyed && this.tickCount % 3 == 0
                && this.isCrewed()) {

            // Runs on every third tick only, and only while a pilot, or for carriers a player on
            // the deck, is present.
            ciwsTick();
        }
        // The open rear ramp loads vehicles and animals standing at its foot.
        if (this.aircraft == AircraftType.CH47_CHINOOK && this.rampOpen && this.onGround()
                && this.tickCount % 10 == 0) {

            // Every 10 ticks, vehicles and animals at the ramp foot are pulled aboard.
            loadVehiclesUpTheRamp();
        }

        // The tanker's refuelling boom tops up receivers behind it.
        if (this.aircraft.isTanker() && this.tickCount % 5 == 0) {

            // Every 5 ticks. Each contact adds 2% of a receiver's capacity.
            serveBoom();
        }
        // The engine tick is told whether fuel remains, so a dry tank can end in a flameout event.
        switch (this.engine.tick(this.fuel.hasFuel())) {

            case FLAMEOUT, FAILED -> this.playServerSound(ModSounds.ENGINE_SHUTDOWN.get(), 2.5F, 0.8F);
            default -> { }
        }

        // The normal path runs unless a rescue autopilot is set, or a naval autopilot is set with
        // no pilot aboard. Those cases go to flyArcadeAi at the end.
        if (this.rescueAi == null && (pilot != null || this.navalAi == null)) {

            if (pilot == null && this.enemyPilot != null) {

                // A false return means the AI discarded the aircraft, so the rest of the tick is
                // skipped.
                if (!this.flyEnemyPilot()) {

                    return;
                }
            } else if (pilot == null) {

                this.serverInput = FlightInput.NONE;
                // Ships with no pilot stop under power but still float and collide through the
                // naval step.
                if (this.aircraft.isNaval()) {

                    // An empty bridge cuts the throttle.
                    this.flight.throttle = 0F;
                    // Runs with the throttle just cut to zero, so the hull glides to a stop.
                    simulateAndMove(FlightInput.NONE);
                } else if (this.missionRole != Missions.Role.NONE && !onGround()
                        && this.engine.isRunning()) {

                    // Mission aircraft keep flying their route while airborne and powered. On the
                    // ground, or with the engine off, they fall through to the other branches.
                    simulateAndMove(missionAutopilot());
                    keepEnemyChunksTicking();
                } else if (this.aircraft.isTanker() && !onGround()
                        && this.engine.isRunning()) {

                    simulateAndMove(tankerAutopilot());
                    keepEnemyChunksTicking();
                } else if (this.towedBy == null || !towStep()) {

                    // Neutral stick with only the fifth flag set, the one missionAutopilot raises
                    // when it wants to slow down. This runs when not towed, or when towStep has
                    // just released the tow.
                    simulateAndMove(new FlightInput(0F, 0F, 0F, false, true, false)); // level-off, like an abandoned plane
                }
                // Without a player, the physics result is the velocity. The track is cleared so a
                // later pilot's first sample does not span the AI flight.
                this.measuredVelocity = this.flight.velocity;
                this.trackSize = 0;
            } else {

                // A pilot at the stick drops the tow.
                this.towedBy = null;
                // A player pilot's client moves the aircraft itself. The server only checks that
                // movement and derives a velocity from it here.
                validatePilotMovement(pilot, dtTicks, gameTime);
                if (pilot instanceof Player) {

                    // Chunk preloading and deflector raising are done for player pilots only.
                    preloadFlightPath();
                    raiseBlastDeflectors();
                }

                // The server copies system state into the flight state for this tick. No physics
                // step runs here for a piloted aircraft.
                this.flight.onGround = this.onGround();
                this.flight.gearExtension = this.gear.progress();
                this.flight.engineRunning = this.engine.isRunning();
                this.flight.powerFactor = enginePower();
                // The afterburner only lights when the pilot asks for it, the engine runs with
                // more than 5% power, and the throttle is at 95% or more.
                this.flight.afterburnerLit = this.serverInput.afterburner() && this.engine.isRunning()
                        && enginePower() > 0.05F && this.flight.throttle >= 0.95F;
                if (!this.testFlightModel) {

                    // The measured track velocity becomes the flight velocity. After
                    // simulatePilotTickForTest, the velocity from that test step is kept instead.
                    this.flight.velocity = this.measuredVelocity;
                    this.setDeltaMovement(this.measuredVelocity);
                }
            }
            // Updated after every path, so next tick's movement check starts from here.
            this.lastServerPos = this.position();
            this.recentSpeeds[this.tickCount % this.recentSpeeds.length] = this.measuredVelocity.length();
            if (!this.onGround()) {

                this.lastAirborneTick = this.tickCount;
            }
            // True within 30 ticks of the last airborne tick, so a bounce still counts as part of
            // the landing.
            boolean trapLanding = this.tickCount - this.lastAirborneTick <= TOUCHDOWN_WINDOW_TICKS;
            // The trap sound plays on a hook-down touchdown or when the hook passes over a wire.
            if (this.flight.hookDown && ((this.onGround() && trapLanding) || hookOverArrestingWire())
                    && this.measuredVelocity.horizontalDistance() > 0.25
                    && this.arrestCooldown <= 0) {

                // 80 ticks of cooldown stop the trap sound from repeating while the aircraft rolls
                // over the wire.
                this.arrestCooldown = 80;
                this.playServerSound(ModSounds.ARRESTED_LANDING.get(), 3.0F,
                        0.95F + this.random.nextFloat() * 0.1F);
            }
            // A submerged submarine runs on batteries and burns no fuel.
            boolean submergedNow = this.aircraft.isSubmarine() && isSubmergedServer();
            // Fuel burns with the throttle's absolute value, so reverse on ships also burns. A
            // submerged submarine burns none.
            this.fuel.tick(this.engine.isRunning() && !submergedNow,
                    Math.abs(this.flight.throttle), this.flight.afterburnerLit);
            // Overheat is judged from the measured speed, not the predicted one.
            tickOverheat(this.measuredVelocity.length(), this.flight.afterburnerLit);
            tickNavalSystems(submergedNow);
            // The boom system fires once per crossing of its speed threshold, and each firing
            // bumps the synced counter.
            if (this.sonicBoom.tick(this.measuredVelocity.length())) {

                triggerSonicBoom();
            }
            if (pilot == null && this.enemyPilot != null) {

                // An AI-flown aircraft fires with its own trigger and passes itself as the
                // shooter.
                this.weapons.tick(this, this.enemyTrigger, this);
            } else {

                // For a non-player pilot, the shooter argument is null.
                this.weapons.tick(this, this.serverTrigger, pilot instanceof Player ? pilot : null);
            }
            // Each returned deployment releases one flare. Even-numbered releases go to side +1
            // and odd ones to side -1, so a burst alternates sides.
            int deployed = this.countermeasures.tick();
            for (int i = 0; i < deployed; i++) {

                releaseFlare(i % 2 == 0 ? 1 : -1, false);
            }
            deployed = this.chaff.tick();
            for (int i = 0; i < deployed; i++) {

                releaseFlare(i % 2 == 0 ? 1 : -1, true);
            }
            // The reported G load only applies while the pilot's input is fresh. Otherwise the
            // crew feels 1 G.
            this.crewG.tick(this.getPassengers(),
                    pilot instanceof Player && this.tickCount - this.lastInputTick <= 10
                            ? this.crewGLoad : 1.0);
            tickHazards();
            // Fall distance is cleared each tick, and causeFallDamage refuses fall damage too;
            // landings are judged by the impact model instead.
            resetFallDistance();
            // Runs every tick on this path, so the synced HUD values follow the systems.
            this.syncData();
            return;
        }
        // Reached only when a rescue or naval autopilot flies the craft.
        flyArcadeAi();
    }

    private void validatePilotMovement(LivingEntity pilot, int elapsedTicks, long gameTime) {

        // The displacement the pilot's client produced since the last server tick.
        Vec3 proposed = this.position().subtract(this.lastServerPos);
        // Allow well past the aircraft's top speed; a teleporting client blows past it by a wide margin.
        FlightParams p = flightParams();
        // The limit is 1.35 times the higher of afterburner top speed and supersonic speed, plus
        // 1, then times 2.5. For example, with a top speed of 2.0 that is 3.7 × 2.5 = 9.25 blocks
        // per tick.
        double maxImpliedSpeed = (Math.max(p.afterburnerMaxSpeed(),
                p.supersonicSpeed()) * 1.35) + 1.0;
        double allowedPerTick = maxImpliedSpeed * 2.5;

        // Normalised over the ticks this call covers.
        if (proposed.length() / elapsedTicks > allowedPerTick) {

            // Because violations add 2 and good ticks only remove 1, four over-limit ticks in a
            // row reach 8 and trigger a snap back, while a single glitch decays.
            this.speedViolations += 2;
        } else if (this.speedViolations > 0) {

            this.speedViolations -= 1;
        }

        // Several violations in a row snap the aircraft back.
        if (this.speedViolations > 6 && pilot instanceof ServerPlayer player) {

            // The server puts the aircraft back and sends the client a vehicle move, so both agree
            // on the old position.
            this.setPos(this.lastServerPos);
            Compat.sendVehicleMove(player, this);
            this.speedViolations = 0;
            // Clearing the track keeps the rejected jump out of the measured velocity.
            this.trackSize = 0; // the jump must not poison the track
        }
        // Sampled after any snap back, so the track holds the position the server accepted.
        recordTrack(gameTime);
        if (this.trackSize >= 2) {

            // At least two samples are needed for a velocity. Until then, the previous estimate
            // stays.
            this.measuredVelocity = trackVelocity();
        }

        // The entity's yaw and pitch follow the quaternion that receivePilotInput last accepted.
        this.setYRot(AircraftMath.yawDegrees(this.flight.orientation));
        this.setXRot(AircraftMath.xRotDegrees(this.flight.orientation));
    }

    /** Records the current position in the velocity ring buffer. */
    private void recordTrack(long gameTime) {

        // Writes over the oldest slot once the buffer is full.
        this.trackPositions[this.trackNext] = position();
        this.trackTimes[this.trackNext] = gameTime;
        this.trackNext = (this.trackNext + 1) % TRACK_SAMPLES;
        // Saturates at TRACK_SAMPLES, so after five ticks the window always spans the last five
        // samples.
        this.trackSize = Math.min(this.trackSize + 1, TRACK_SAMPLES);
    }

    /** Average velocity between the oldest and newest recorded samples. */
    private Vec3 trackVelocity() {

        // For example, with trackNext = 2 and a full buffer, the newest sample is slot 1 and the
        // oldest is slot 2, the next one to be overwritten. With three samples and trackNext = 3,
        // they are slots 2 and 0.
        int newest = Math.floorMod(this.trackNext - 1, TRACK_SAMPLES);
        int oldest = Math.floorMod(this.trackNext - this.trackSize, TRACK_SAMPLES);
        long dt = this.trackTimes[newest] - this.trackTimes[oldest];
        // Two samples at the same game time give no duration, so the previous estimate is kept
        // instead of dividing by zero.
        return dt <= 0L
                ? this.measuredVelocity
                : this.trackPositions[newest].subtract(this.trackPositions[oldest])
                        .scale(1.0 / dt);
    }

    /** Loads chunks along the flight path, up to the configured seconds ahead, every 10 ticks. */
    private void preloadFlightPath() {
        // A zero or negative setting disables preloading.
        double seconds = F22Config.CHUNK_PRELOAD_SECONDS.get().doubleValue();
        Vec3 vel = this.measuredVelocity;
        // Only every 10th tick, at a horizontal speed of at least 1.2 blocks per tick, and only on
        // a server level.
        if (seconds <= 0 || this.tickCount % 10 != 0
                || vel.horizontalDistance() < 1.2
                || !(level() instanceof ServerLevel server)) {

            return;
        }
        for (int ring = 1; ring <= 3; ring++) {

            // Three points at one third, two thirds and all of the lead time. For example, 5
            // seconds at 2 blocks per tick puts them about 67, 133 and 200 blocks ahead.
            Vec3 ahead = this.position().add(vel.scale(seconds * 20.0 * ring / 3.0));
            ChunkPos chunk = Compat.chunkPos(BlockPos.containing(ahead));
            ModTickets.flightPath(server, chunk, 2);
        }
    }

    private boolean flyEnemyPilot() {

        // The AI decides input, weapon, trigger, flares and despawn in one command per tick.
        EnemyPilot.Command command = this.enemyPilot.tick(this);
        if (command.despawn()) {

            ObleNixMod.LOGGER.info("Enemy {} left the area at {} ({})", this.aircraft.designation,
                    blockPosition().toShortString(), this.enemyPilot.phase());
            // Discarding mid-tick means serverTick must return without touching the removed
            // entity, which the false result tells it to do.
            discard();
            return false;
        }
        this.serverInput = command.input();
        // A null weapon keeps the current selection.
        if (command.weapon() != null) {

            this.weapons.select(command.weapon());
        }
        this.enemyTrigger = command.trigger();

        if (command.flares()) {

            // One AI decision starts both a flare burst and a chaff burst.
            this.countermeasures.startBurst();
            this.chaff.startBurst();
        }
        simulateAndMove(command.input());
        // The AI flight is authoritative, so the physics velocity is the measured one and the
        // position track is unused.
        this.measuredVelocity = this.flight.velocity;
        this.trackSize = 0;
        keepEnemyChunksTicking();
        return true;
    }

    /** Keeps the chunks here and ahead loaded for AI-flown aircraft. */
    private void keepEnemyChunksTicking() {

        // Every second tick, tickets are placed here and 10 ticks of travel ahead, so the AI never
        // flies into unloaded terrain.
        if (this.tickCount % 2 != 0 || !(level() instanceof ServerLevel server)) {

            return;
        }
        ChunkPos here = chunkPosition();
        ModTickets.flightPath(server, here, 3);
        ChunkPos ahead = Compat.chunkPos(BlockPos.containing(
                position().add(this.measuredVelocity.scale(10.0))));
        ModTickets.flightPath(server, ahead, 3);
    }

    /**
     * Spawns an AI-flown hostile aircraft of {@code type}, airborne and fully armed.
     *
     * @return the entity, or null when it could not be created
     */
    @Nullable
    public static AircraftEntity createHostile(ServerLevel level, AircraftType type, Vec3 pos, float yaw,
            BlockPos home) {

        // Null when the entity type cannot be created; callers must handle that.
        AircraftEntity jet = Compat.create(ModEntities.aircraftType(type), level);
        if (jet == null) {

            return null;
        }
        Compat.moveTo(jet, pos.x, pos.y, pos.z, yaw, 0F);
        ChunkPos arrival = Compat.chunkPos(BlockPos.containing(pos));
        // The arrival chunk is ticketed before the entity is added, so it lands in loaded terrain.
        ModTickets.flightPath(level, arrival, 3);
        // This also fills the initial fuel, which refuel then tops up to capacity.
        jet.initialiseOrientation(yaw);
        jet.enemyPilot = new EnemyPilot(home, level.getRandom());
        jet.engine.startAirborne();
        jet.gear.snap(false);
        jet.fuel.refuel(jet.fuel.capacity());
        jet.weapons.loadCannon(type.cannonCapacity());
        for (MissileType missile : MissileType.values()) {

            // Loads one missile at a time until loadMissile refuses, which fills every kind the
            // type can carry.
            while (jet.weapons.loadMissile(missile)) {
            }
        }
        jet.countermeasures.load(type.flareCapacity);
        jet.chaff.load(type.flareCapacity);
        // An airborne spawn starts at cruise speed.
        jet.flight.throttle = 0.85F;
        Vec3 forward = AircraftMath.toVec3(AircraftMath.forward(jet.flight.orientation));
        // Starts at 85% of maximum speed along the nose. For example, a maximum of 2.0 gives 1.7
        // blocks per tick.
        jet.flight.velocity = forward.scale(jet.flightParams().maxSpeed() * 0.85);
        jet.measuredVelocity = jet.flight.velocity;
        jet.setDeltaMovement(jet.flight.velocity);
        // Set after placement so the first tick does not see a jump from the origin.
        jet.lastServerPos = jet.position();
        // Marks the aircraft as hostile for both sides. createWingman clears this again.
        jet.entityData.set(DATA_HOSTILE, true);
        jet.syncData();
        return jet;
    }

    /** Spawns a hostile vessel ready for battle under the given autopilot. */
    @Nullable
    public static AircraftEntity createEnemyVessel(ServerLevel level,
                                                   AircraftType type, Vec3 pos, float yaw, NavalAi captain) {

        AircraftEntity ship = Compat.create(ModEntities.aircraftType(type), level);
        if (ship == null) {

            return null;
        }
        // The spawn chunk is ticketed before the vessel is placed.
        ModTickets.flightPath(level, Compat.chunkPos(BlockPos.containing(pos)), 3);
        Compat.moveTo(ship, pos.x, pos.y, pos.z, yaw, 0F);
        ship.initialiseOrientation(yaw);
        // Starts the engine, arms, fuels and fills battery and oxygen. setNavalAi then marks the
        // vessel hostile.
        ship.prepareForCombat();
        ship.setNavalAi(captain);
        ship.syncData();
        return ship;
    }

    public boolean isHostile() {

        // Both sides read the synced flag: set for enemy jets, naval AI and hostile mission aircraft,
        // cleared for wingmen.
        return this.entityData.get(DATA_HOSTILE);
    }

    /** The AI pilot, or null for a player-flown aircraft. */
    @Nullable
    public EnemyPilot enemyPilot() {

        // Also non-null for wingmen, whose pilot reports isAlly.
        return this.enemyPilot;
    }

    @Override
    public boolean shouldBeSaved() {

        // Craft flown by any AI are never written to disk and disappear when their chunk unloads.
        // Only player craft persist.
        return this.enemyPilot == null && this.navalAi == null && this.rescueAi == null && super.shouldBeSaved();
    }

    private void clientTick() {

        // The local pilot predicts the flight.
        if (Compat.isLocallyControlled(this)) {

            // The local pilot owns the position, so server interpolation is cancelled each tick.
            this.getInterpolation().cancel();
            // Keeps the entity's packet position base at the predicted position.
            this.syncPacketPositionCodec(this.getX(), this.getY(), this.getZ());
            // The same physics step the server uses, run with the local input as prediction.
            simulateAndMove(this.clientInput);
            // The arrested-landing effect plays on the edge.
            if (this.flight.arrested && !this.wasArrested) {

                // Fires once per arrest, on the tick the flag first turns true.
                SidedHooks.arrestedLanding.accept(this);
            }
            this.wasArrested = this.flight.arrested;
        } else {

            // Observers interpolate the position and blend toward the synced orientation.
            this.getInterpolation().interpolate();
            // Observers close half the remaining attitude gap per tick. For example, a 40-degree
            // gap becomes 20, then 10, then 5.
            Quaternionf serverOrientation = new Quaternionf(this.entityData.get(DATA_ORIENTATION));
            if (AircraftMath.isFinite(serverOrientation)) {

                this.flight.orientation.slerp(
                        new Quaternionf(serverOrientation).normalize(), 0.5F).normalize();
            }
            // The velocity observed from the interpolated position change, blended halfway into
            // the flight state for effects and HUD use.
            Vec3 observedVelocity = new Vec3(this.getX() - this.xo, this.getY() - this.yo, this.getZ() - this.zo);
            this.flight.velocity = this.flight.velocity.lerp(observedVelocity, 0.5);
            this.flight.throttle = this.entityData.get(DATA_THROTTLE);
            this.flight.afterburnerLit = this.entityData.get(DATA_AFTERBURNER);
            this.flight.engineRunning = this.entityData.get(DATA_ENGINE_RUNNING);
            this.flight.onGround = this.onGround();
        }
        // Animations run on every client so observers see gear and bays move too.
        this.gear.tick();
        for (int i = 0; i < this.clientBayTicks.length; i++) {

            if (this.clientBayTicks[i] >= 0) {

                // Advances open bay-door clocks one tick at a time and holds them at 28.
                this.clientBayTicks[i] = Math.min(this.clientBayTicks[i] + 1, 28F);
            }
        }
        // The animation state and client hook run for every client, piloted or not.
        this.animation.tick(this);
        SidedHooks.clientTick.accept(this);
    }

    /**
     * One physics tick for tests, without a mounted pilot.
     */
    public void simulatePilotTickForTest(FlightInput input) {

        // The flag stays set, so later server ticks keep the physics velocity instead of
        // overwriting it with the track estimate.
        this.testFlightModel = true;
        simulateAndMove(input);
    }

    /** Runs one physics tick and applies collision/position — shared by client prediction and server authority. */
    private void simulateAndMove(FlightInput input) {

        // A sinking hull ignores input and follows the scripted sink.
        if (isSinking()) {

            sinkStep();
            return;
        }
        // Naval hulls use their own physics and hull probe instead of flight physics.
        if (this.aircraft.isNaval()) {

            simulateNaval(input);
            return;
        }
        FlightParams params = flightParams();
        // On the server, live systems supply engine state; clients use the synced values.
        boolean server = !level().isClientSide();
        this.flight.onGround = onGround();
        this.flight.gearExtension = this.gear.progress();
        this.flight.engineRunning = server ? this.engine.isRunning() : this.entityData.get(DATA_ENGINE_RUNNING);
        this.flight.powerFactor = server ? enginePower() : this.entityData.get(DATA_POWER);
        // A running engine on the client never predicts zero power.
        if (!server && this.flight.engineRunning && this.flight.powerFactor <= 0F) {

            // Prediction keeps at least 5% power while the engine is synced as running, so the
            // aircraft does not brake while the power value catches up.
            this.flight.powerFactor = 0.05F;
        }

        if (isInWater()) {

            // Water drags the aircraft: 15% of its speed is lost each tick.
            this.flight.velocity = this.flight.velocity.scale(0.85);
        }
        // A moving carrier deck carries the aircraft with it before physics adds its own motion.
        rideCarrierDeck();
        // Catapult and wire state is decided before the physics step that reads it.
        updateCarrierDeck(params);
        // STOVL aircraft in hover mode fly with helicopter physics.
        if (this.aircraft.isHelicopter() || this.isHoverMode()) {

            HeliPhysics.step(this.flight, input, params, getAltitudeAboveGround());
        } else {

            FlightPhysics.step(this.flight, input, params);
        }
        // A damaged aileron rolls the aircraft slowly.
        byte wingRoll = this.entityData.get(DATA_AILERON);
        // The aileron roll is 1.1 degrees per tick, and only applies while both wings are still
        // attached. Side 1 rolls negative and side 2 positive.
        if (wingRoll != 0 && !this.flight.onGround
                && this.entityData.get(DATA_WING_LOST) == 0) {

            // The rotation is about the body's roll axis, applied after physics.
            this.flight.orientation.rotateZ((float) Math.toRadians(wingRoll == 1 ? -1.1 : 1.1)).normalize();
        }
        // A lost wing rolls it fast and drags it down.
        byte spinDrop = this.entityData.get(DATA_WING_LOST);
        if (spinDrop != 0 && !this.flight.onGround) {

            // 7 degrees per tick of roll toward the lost side, plus 0.05 extra sink and 0.5% speed
            // loss per tick.
            this.flight.orientation.rotateZ((float) Math.toRadians(spinDrop == 1 ? -7.0 : 7.0)).normalize();
            this.flight.velocity = this.flight.velocity.add(0, -0.05, 0).scale(0.995);
        }
        // Weather only acts where this side controls a crewed aircraft. AI and unpiloted flights
        // on the server fly without it.
        boolean piloted = getControllingPassenger() != null
                && Compat.isLocallyControlled(this);
        if (!this.flight.onGround && piloted) {

            Weather.apply(level(), this.flight, getAltitudeAboveGround(),
                    this.aircraft.isHelicopter() || this.isHoverMode(), this.random);
        }
        // The drag chute bleeds horizontal speed.
        if (dragChuteOpen()) {

            // 1.8% of horizontal speed is lost per tick. After 20 ticks about 70% remains, since
            // 0.982 to the 20th is about 0.695.
            Vec3 v = this.flight.velocity;
            this.flight.velocity = new Vec3(v.x * 0.982, v.y, v.z * 0.982);
        }
        // The velocity before collision, kept to measure what collision took away.
        Vec3 intended = this.flight.velocity;
        this.setDeltaMovement(intended);
        // Collision resolution in move trims the delta movement, so reading it back gives the
        // velocity that survived.
        this.move(MoverType.SELF, intended);

        Vec3 after = getDeltaMovement();
        if (this.verticalCollisionBelow && after.y < 0) {

            // Vertical motion stops on landing, so the aircraft does not keep pressing into the
            // ground.
            after = new Vec3(after.x, 0, after.z);
        }
        // Horizontal velocity lost to collision is the impact speed.
        double impact = 0;
        if (this.horizontalCollision) {

            // The horizontal speed removed by the collision. For example, striking a wall at 1.2
            // with 0.1 left gives 1.1.
            impact = Math.max(impact, new Vec3(intended.x - after.x, 0, intended.z - after.z).length());
        }
        // Touchdown only counts once the sink rate exceeds the gear's safe limit.
        if (this.verticalCollision) {

            if (intended.y < 0 && this.verticalCollisionBelow) {

                double sink = -intended.y;
                boolean down = this.gear.isLockedDown();
                // With the gear locked down, sinking up to 0.55 per tick is safe; without it, only
                // 0.20.
                double safeSink = down ? 0.55 : 0.20;
                // Past the safe rate, the excess is scaled (1.6 with gear, 2.4 without) and added
                // to the configured safe speed. For example, sinking 0.8 with the gear down gives
                // the safe speed plus 0.4.
                if (sink > safeSink) {

                    // Measured from the configured safe speed so it never double-counts the threshold.
                    double equivalent = F22Config.COLLISION_SAFE_SPEED.get().doubleValue()
                            + (sink - safeSink) * (down ? 1.6 : 2.4);
                    impact = Math.max(impact, equivalent);
                }
            } else if (intended.y > 0) {

                // Striking a ceiling costs the climb rate.
                impact = Math.max(impact, intended.y);
            }
        }
        // Physics continues next tick from the velocity that survived the collision.
        this.flight.velocity = after;

        if (impact > 0) {

            // onImpact drops anything under 0.15 and decides per side how to apply the rest.
            onImpact(impact);
        }

        // Entity rotation is mirrored from the quaternion for vanilla code and packets.
        this.setYRot(AircraftMath.yawDegrees(this.flight.orientation));
        this.setXRot(AircraftMath.xRotDegrees(this.flight.orientation));
    }

    /**
     * Surface and submarine physics step, with a hull probe against terrain ahead.
     */
    private void simulateNaval(FlightInput input) {

        boolean server = !level().isClientSide();
        FlightState s = this.flight;
        s.onGround = onGround();
        s.engineRunning = server ? this.engine.isRunning() : this.entityData.get(DATA_ENGINE_RUNNING);
        // The naval step reads the engine's raw power factor, without the ceiling factor or the
        // flameout cut that enginePower applies.
        s.powerFactor = server ? this.engine.powerFactor() : this.entityData.get(DATA_POWER);
        if (!server && s.engineRunning && s.powerFactor <= 0F) {

            s.powerFactor = 0.05F;
        }
        // Physics needs the keel height, water surface and battery state to handle buoyancy and
        // diving.
        s.keelY = getY();
        s.waterSurface = waterSurfaceAbove();
        // A submarine's predicted battery comes from the synced value on clients and the live
        // field on the server.
        s.batteryEmpty = this.getBatteryFraction() <= 0F;
        NavalPhysics.step(s, input, this.aircraft.naval,
                this.aircraft.isSubmarine(), cgHeight(), level().getGameTime());

        // The hull probe may zero the horizontal motion before the entity moves.
        Vec3 intended = probeHull(s.velocity);
        setDeltaMovement(intended);
        this.move(MoverType.SELF, intended);

        Vec3 after = getDeltaMovement();
        if (this.verticalCollisionBelow && after.y < 0) {

            after = new Vec3(after.x, 0, after.z);
        }
        // Running into terrain damages the hull.
        double lost = intended.horizontalDistance() - after.horizontalDistance();
        // Only a loss of more than 0.2 counts as a hit. For example, losing 0.5 gives the safe
        // speed plus 0.3.
        if (this.horizontalCollision && lost > 0.2) {

            onImpact(F22Config.COLLISION_SAFE_SPEED.get().doubleValue() + lost * 0.6);
        }
        s.velocity = after;

        this.setYRot(AircraftMath.yawDegrees(s.orientation));
        this.setXRot(AircraftMath.xRotDegrees(s.orientation));
    }

    /** Stops horizontal motion that would drive the bow or stern into terrain, probing at keel and deck height. */
    private Vec3 probeHull(Vec3 velocity) {

        Quaternionf q = flight.orientation;
        Vec3 forward = AircraftMath.toVec3(AircraftMath.forward(q));
        // The horizontal speed along the heading. Its sign picks whether the bow or the stern is
        // probed.
        double along = velocity.x * forward.x + velocity.z * forward.z;
        // A hull barely moving along its axis skips the probe.
        if (Math.abs(along) < 1e-3) {

            return velocity;
        }
        // The probe point is 47% of the length from the CG, toward the direction of travel.
        double bow = Math.signum(along) * aircraft.length * 0.47;
        // Two heights are probed: 0.6 above the entity origin for the keel, and 0.4 above the CG
        // for the deck.
        for (double y : new double[]{0.6, cgHeight() + 0.4}) {

            Vec3 local = AircraftMath.localToWorld(q, 0, y - cgHeight(), bow);
            // The block checked is the one the probe point will reach after one tick of horizontal
            // motion.
            BlockPos ahead = BlockPos.containing(getX() + local.x + velocity.x, getY() + cgHeight() + local.y,
                    getZ() + local.z + velocity.z);
            BlockState state = level().getBlockState(ahead);
            if (!state.getCollisionShape(level(), ahead).isEmpty()) {

                // Only real way on counts as a grounding.
                if (Math.abs(along) > 0.25 && this.groundingCooldown <= 0) {

                    // A 20-tick cooldown, so resting against a shore does not stack impacts. Slow
                    // contact below 0.25 along the heading never counts.
                    this.groundingCooldown = 20;
                    onImpact(F22Config.COLLISION_SAFE_SPEED.get().doubleValue() + Math.abs(along) * 0.5);
                }
                // The stored flight velocity is zeroed horizontally as well as the returned move,
                // so the next tick does not push on.
                this.flight.velocity = new Vec3(0, velocity.y, 0);
                return new Vec3(0, velocity.y, 0);
            }
        }
        return velocity;
    }

    /**
     * The water surface above the hull, found by walking up through water from the keel.
     * NaN when there is no water at the hull.
     */
    public double waterSurfaceAbove() {

        // The start is 0.3 above the origin, floored to a block.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(
                getX(), Math.floor(getY() + 0.3), getZ());
        // Up to one dry block above the start is allowed before the result is NaN.
        if (!isWaterAt(pos)) {

            pos.move(0, 1, 0);
            if (!isWaterAt(pos)) {

                return Double.NaN;
            }
        }
        // Climbs at most 96 blocks of water.
        for (int i = 0; i < 96 && isWaterAt(pos.above()); i++) {

            pos.move(0, 1, 0);
        }
        // The topmost water block's y plus its fluid height gives the surface level.
        return pos.getY() + level().getFluidState(pos).getHeight(level(), pos);
    }

    private boolean isWaterAt(BlockPos pos) {
        return level().getFluidState(pos).is(FluidTags.WATER);
    }

    /** The server's own depth test. */
    private boolean isSubmergedServer() {

        double surface = waterSurfaceAbove();
        // Submerged means the origin is more than cgHeight + 1.2 below the surface. NaN means no
        // water, which counts as not submerged.
        return !Double.isNaN(surface) && getY() < surface - cgHeight() - 1.2;
    }

    /** Whether the submarine is under water; the local pilot uses the predicted state. */
    public boolean isSubmerged() {

        // Only the local pilot uses the physics prediction. The server and observers run the block
        // test.
        return this.aircraft.isSubmarine()
                && (isLocallyPiloted() ? this.flight.submerged : isSubmergedServer());
    }

    /** Cooldowns, submarine battery and oxygen, and keeping the crew breathing. */
    private void tickNavalSystems(boolean submerged) {

        // The sonar and grounding cooldowns count down for every naval type. The battery and
        // oxygen rules below only apply to submarines.
        if (this.sonarCooldown > 0) {

            this.sonarCooldown--;
        }
        if (this.groundingCooldown > 0) {

            this.groundingCooldown--;
        }
        if (!this.aircraft.isSubmarine()) {

            return;
        }
        AircraftType.NavalSpec spec = this.aircraft.naval;
        if (submerged) {

            if (this.engine.isRunning()) {

                // Running drains 8% of the full rate at idle, up to the full rate at full
                // throttle. At full throttle, a full charge lasts batteryTicks ticks; at idle, it
                // lasts 12.5 times longer.
                float drain = (0.08F + 0.92F * Math.abs(this.flight.throttle)) / Math.max(1, spec.batteryTicks());
                this.battery = Math.max(0F, this.battery - drain);
            }
            // A full oxygen supply lasts OXYGEN_TICKS submerged, whether or not the engine runs.
            this.oxygen = Math.max(0F, this.oxygen - 1F / OXYGEN_TICKS);
        } else {

            // Surfaced with the engine running, the batteries recharge.
            if (this.engine.isRunning() && this.fuel.hasFuel()) {

                // Recharges from empty in 0.6 × batteryTicks ticks, but only with the engine
                // running on fuel.
                this.battery = Math.min(1F, this.battery + 1F / (spec.batteryTicks() * 0.6F));
            }
            // Oxygen refills at 0.01 per tick on the surface, so from empty it is full after 100
            // ticks.
            this.oxygen = Math.min(1F, this.oxygen + 0.01F);
        }
        // Passed to the physics, which reads this flag through the flight state.
        this.flight.batteryEmpty = this.battery <= 0F;
        if (this.oxygen > 0F) {

            for (Entity passenger : getPassengers()) {

                if (passenger instanceof LivingEntity living) {

                    // Air stays full for every living passenger while any oxygen remains. Once it
                    // runs out, vanilla drowning rules take over.
                    living.setAirSupply(living.getMaxAirSupply());
                    if (submerged && this.tickCount % 20 == 0) {

                        // Every 20 ticks submerged, a 60-tick ambient effect is added with hidden
                        // particles, so it never runs out between refreshes.
                        living.addEffect(new MobEffectInstance(Compat.conduitPower(), 60, 0, true, false));
                    }
                }
            }
        }
    }

    public void sonarPing(ServerPlayer player) {

        // Any passenger may ping, but only on naval types, and at most once per 60 ticks.
        if (hasPassenger(player) && this.aircraft.isNaval() && this.sonarCooldown <= 0) {

            this.sonarCooldown = SONAR_COOLDOWN;
            // The ping is signalled by bumping a counter, so clients notice even identical
            // consecutive pings.
            this.entityData.set(DATA_SONAR, this.entityData.get(DATA_SONAR) + 1);
            playServerSound(ModSounds.SONAR_PING.get(), 6F, 1F);
        }
    }

    /** Client ticks since the last sonar ping. */
    public long ticksSinceSonarPing() {
        return this.tickCount - this.lastSonarClientTick;
    }

    public float getBatteryFraction() {
        // Clients read the synced, rounded value; the server reads the live one.
        return level().isClientSide() ? this.entityData.get(DATA_BATTERY) : this.battery;
    }

    public float getOxygenFraction() {
        return level().isClientSide() ? this.entityData.get(DATA_OXYGEN) : this.oxygen;
    }

    /** Depth of the keel below the water surface, 0 when out of water. */
    public double getKeelDepth() {

        double surface = waterSurfaceAbove();
        // The depth is measured from the entity origin. It is never negative, and 0 without water.
        return Double.isNaN(surface) ? 0.0 : Math.max(0.0, surface - getY());
    }

    /** Takes up to {@code amount} fuel from a pump; returns the amount actually taken. */
    public double pumpFuel(double amount) {

        // Destroyed or hostile craft take no fuel, and the caller is told 0 was used.
        if (this.destroyed || isHostile()) {

            return 0.0;
        }
        // Takes only what fits. For example, with capacity 1000, 950 loaded and 100 offered, 50 is
        // taken and returned.
        double missing = this.fuel.capacity() - this.fuel.fuel();
        double taken = Math.max(0.0, Math.min(amount, missing));
        if (taken > 0.0) {

            this.fuel.refuel(taken);
            syncData();
        }
        return taken;
    }

    public boolean wrenchRepair(float amount) {

        // The repair is refused on wrecks and hostile craft, or when the damage system reports
        // nothing repaired.
        if (!this.destroyed && !isHostile() && this.damage.repair(amount, this.engine)) {

            afterRepair();
            syncData();
            return true;
        }
        return false;
    }

    public void makeBoss(UUID owner, Component name) {

        // A non-null bossOf makes damage() scale hits by 0.3 and makes destroyAircraft report the
        // kill to the campaign.
        this.bossOf = owner;
        if (this.enemyPilot != null) {

            // Only an AI-flown boss gets the ace upgrade.
            this.enemyPilot.makeAce();
        }
        setCustomName(name);
        setCustomNameVisible(true);
    }

    public boolean isBoss() {
        return this.bossOf != null;
    }

    public void hurtForTest(DamageSource source, float amount, Vec3 from) {

        // Runs the part and airframe damage directly, skipping the source filters in damage().
        damageParts(amount, from);
        damageAirframe(amount, source);
    }

    public boolean loadStore(MissileType type) {

        // Refused on wrecks and hostile craft; otherwise it loads through the same path tests use.
        if (!this.destroyed && !isHostile()) {

            return loadMissileForTest(type);
        }
        return false;
    }

    public boolean loadMissileForTest(MissileType type) {

        // Syncs whether or not the store fitted, so the HUD count is refreshed either way.
        boolean loaded = this.weapons.loadMissile(type);
        syncData();
        return loaded;
    }

    /** A well-repaired airframe gets its aileron back. */
    private void afterRepair() {

        // Above 60% integrity the jammed aileron clears. A repair that ends below that leaves it
        // jammed.
        if (this.damage.fraction() > 0.6F) {

            this.entityData.set(DATA_AILERON, (byte) 0);
        }
    }

    public byte damagedAileron() {
        return this.entityData.get(DATA_AILERON);
    }

    public void setFuelHose(@Nullable BlockPos pump) {
        // Empty means no hose is plugged in.
        this.entityData.set(DATA_FUEL_HOSE, Optional.ofNullable(pump));
    }

    @Nullable
    public BlockPos getFuelHose() {
        return this.entityData.get(DATA_FUEL_HOSE).orElse(null);
    }

    /** World position of the refuelling port. */
    public Vec3 fuelPort() {

        // The port is to one side by half the hitbox width, at most 1.6, and 12% of the length
        // forward of the CG, in the body frame.
        double side = Math.min(this.aircraft.hitboxWidth * 0.5, 1.6);
        return position().add(0.0, cgHeight(), 0.0)
                .add(AircraftMath.localToWorld(this.flight.orientation, side, 0.2, this.aircraft.length * 0.12));
    }

    /** True while the aircraft stands still on the ground, or floats still for ships. */
    public boolean isParkedForService() {

        // Below 0.05 horizontal speed, and on the ground unless it is a ship, which counts as
        // parked while afloat.
        return measuredVelocity().horizontalDistance() < 0.05
                && (onGround() || this.aircraft.isNaval());
    }

    public void toggleTow(Player player) {

        // The same player using the tow bar again unhooks it.
        if (player.getUUID().equals(this.towedBy)) {

            releaseTow(player, "message.oblenix.tow_released");
        } else if (!this.aircraft.isNaval() && !isVehicle() && !isHostile() && !isSinking() && isParkedForService()) {

            this.towedBy = player.getUUID();
            playServerSound(ModSounds.TOW_BAR.get(), 1F, 1F);
            statusMessage(player, Component.translatable("message.oblenix.tow_hooked"));
        } else {

            statusMessage(player, Component.translatable("message.oblenix.tow_cannot"));
        }
    }

    public boolean isTowed() {
        return this.towedBy != null;
    }

    private void releaseTow(@Nullable Player player, String key) {

        this.towedBy = null;
        playServerSound(ModSounds.TOW_BAR.get(), 0.8F, 0.85F);
        if (player != null) {

            statusMessage(player, Component.translatable(key));
        }
    }

    /** The nose point the tow bar attaches to. */
    public Vec3 towPoint() {

        Vector3f f = AircraftMath.forward(this.flight.orientation);
        // Only the horizontal heading is used, so a pitched nose still tows along the ground.
        Vec3 heading = new Vec3(f.x, 0.0, f.z).normalize();
        // Half a length forward of the origin is the nose.
        return position().add(heading.scale(this.aircraft.length * 0.5));
    }

    /** Moves the aircraft one tick after its tug; releases the tow and returns false when the tug is gone. */
    private boolean towStep() {

        Player crew = level().getPlayerByUUID(this.towedBy);
        // The tug must hold the tow bar in either hand every tick, or the tow is lost.
        boolean holding = crew != null && (crew.getMainHandItem().is(ModItems.TOW_BAR.get())
                || crew.getOffhandItem().is(ModItems.TOW_BAR.get()));
        // The tug must also be on foot, alive, in this level, within 10 horizontal blocks of the
        // nose, and the aircraft must be empty, not sinking, and not falling faster than 0.6 per
        // tick.
        if (holding && !crew.isPassenger() && crew.isAlive() && crew.level() == level() && !isVehicle() && !isSinking()
                && !(crew.position().subtract(towPoint()).horizontalDistance() > 10.0)
                && (onGround() || !(getDeltaMovement().y < -0.6))) {

            Vec3 toCrew = new Vec3(crew.getX() - getX(), 0.0, crew.getZ() - getZ());
            // Only steers when the tug is more than 0.5 blocks away, so standing on the origin
            // does not spin the aircraft.
            if (toCrew.lengthSqr() > 0.25) {

                // Turns toward the tug by up to 3 degrees per tick.
                alignYaw((float) Math.toDegrees(Math.atan2(-toCrew.x, toCrew.z)), 3F);
            }
            Vector3f f = AircraftMath.forward(this.flight.orientation);
            Vec3 heading = new Vec3(f.x, 0.0, f.z).normalize();
            Vec3 fromNose = crew.position().subtract(towPoint());
            // Slack is how far the tug is ahead of the nose along the heading, minus the bar
            // length. For example, a tug 3 blocks ahead gives a slack of 1.
            double slack = new Vec3(fromNose.x, 0.0, fromNose.z).dot(heading) - TOW_BAR_LENGTH;
            // The speed is 0.3 times the slack, clamped to between 0.1 backward and TOW_SPEED
            // forward. A slack of 1 gives 0.2; a slack of -0.5 backs off at 0.1.
            double speed = Mth.clamp(slack * 0.3, -0.1, TOW_SPEED);
            // A dead band of 0.15 around the bar length, so the aircraft stops instead of creeping
            // back and forth.
            if (Math.abs(slack) < 0.15) {

                speed = 0.0;
            }
            this.flight.throttle = 0F;
            this.flight.onGround = onGround();
            // On the ground, a small downward push keeps ground contact; in the air, gravity
            // builds at 0.08 per tick, capped at 1 per tick.
            double fall = onGround() ? -0.08 : Math.max(-1.0, getDeltaMovement().y - 0.08);
            Vec3 intended = heading.scale(speed).add(0.0, fall, 0.0);
            setDeltaMovement(intended);
            move(MoverType.SELF, intended);
            Vec3 after = getDeltaMovement();
            // Keeps what collision allowed, with vertical motion zeroed once the wheels land.
            this.flight.velocity = new Vec3(after.x, this.verticalCollisionBelow ? 0.0 : after.y, after.z);
            setYRot(AircraftMath.yawDegrees(this.flight.orientation));
            setXRot(AircraftMath.xRotDegrees(this.flight.orientation));
            return true;
        }
        releaseTow(crew, "message.oblenix.tow_lost");
        return false;
    }

    public boolean isRampOpen() {
        return level().isClientSide() ? this.entityData.get(DATA_RAMP) : this.rampOpen;
    }

    public float getRampProgress(float partialTick) {
        return Mth.lerp(partialTick, this.prevRampProgress, this.rampProgress);
    }

    public SimpleContainer cargo() {
        return this.cargo;
    }

    public void openCargo(Player player) {

        // A six-row chest menu over the hold's container, titled with the type's designation.
        player.openMenu(new SimpleMenuProvider((id, inventory, p) -> ChestMenu.sixRows(id, inventory, this.cargo),
                Component.translatable("container.oblenix.cargo_hold", this.aircraft.designation)));
    }

    /** Catapult hold, run-up and stroke, and arresting-wire capture. */
    private void updateCarrierDeck(FlightParams params) {

        FlightState s = this.flight;
        // The catapult only engages with the wheels on the ground and the gear locked down.
        boolean wheelsOnDeck = onGround() && this.gear.isLockedDown();
        BlockPos track = wheelsOnDeck ? catapultTrackUnder() : null;
        // Hold and stroke are recomputed every tick, so they drop as soon as their conditions
        // fail.
        s.catapultHold = false;
        s.catapultStroke = false;
        // A running stroke continues only while the aircraft stays on a track.
        if (this.catapultStrokeTicks > 0 && track != null) {

            this.catapultStrokeTicks--;
            // The stroke ends at 1.3 times takeoff speed. For example, a takeoff speed of 0.8
            // launches at 1.04.
            if (s.speed() < params.takeoffSpeed() * CATAPULT_END_SPEED_FACTOR) {

                s.catapultStroke = true;
                alignWithCatapult(track, this.catapultYaw, 4F);
            } else {

                this.catapultStrokeTicks = 0;
            }
        } else if (track != null && s.speed() < 0.5 && !s.hookDown) {

            Direction launch = level().getBlockState(track).getValue(CatapultTrackBlock.FACING);
            float launchYaw = launch.toYRot();
            if (Math.abs(Mth.wrapDegrees(launchYaw - AircraftMath.yawDegrees(s.orientation))) < CATAPULT_CAPTURE_DEGREES) {

                s.catapultHold = true;
                alignWithCatapult(track, launchYaw, 3F);
                // Full power means throttle at 95% or more, engine running and power at 90% or
                // more. Dropping below for one tick restarts the run-up.
                boolean fullPower = s.throttle >= 0.95F && s.engineRunning && s.powerFactor >= 0.9F;
                this.catapultRunUp = fullPower ? this.catapultRunUp + 1 : 0;
                // After 20 consecutive full-power ticks, the shuttle fires and the stroke begins
                // on this same tick.
                if (this.catapultRunUp >= CATAPULT_RUN_UP_TICKS) {

                    this.catapultRunUp = 0;
                    this.catapultStrokeTicks = CATAPULT_STROKE_TICKS;
                    this.catapultYaw = launchYaw;
                    // The push is sized from how much track lies ahead, so a shorter track gives a
                    // harder launch.
                    s.catapultAcceleration = catapultAcceleration(params, trackLengthAhead(track, launch));
                    s.catapultHold = false;
                    s.catapultStroke = true;
                    onCatapultFired();
                }
            } else {

                this.catapultRunUp = 0;
            }
        } else if (track != null) {

            this.catapultRunUp = 0;
        }
        if (track == null) {

            // Without a track block under the wheels, a carrier entity's deck can still launch or
            // trap the aircraft.
            updateShipDeck(params, s, wheelsOnDeck);
        }
        if (this.wireTicks > 0) {

            // Counts down before any refresh, so the wire holds for 40 ticks after the hook last
            // passed over it.
            this.wireTicks--;
        }
        if (s.hookDown && hookOverArrestingWire()) {

            this.wireTicks = WIRE_HOLD_TICKS;
        }
        // The physics reads wireCaught to decelerate the aircraft.
        s.wireCaught = this.wireTicks > 0;
    }

    /** The carrier entity's built-in bow catapult and stern wires. */
    private void updateShipDeck(FlightParams params, FlightState s, boolean wheelsOnDeck) {

        // Only searched with the wheels down on something.
        AircraftEntity ship = wheelsOnDeck ? carrierDeckUnder() : null;
        if (ship == null) {

            // With no track and no carrier under the wheels, any stroke or run-up still running ends.
            this.catapultStrokeTicks = 0;
            // With no track and no carrier under the wheels, any run-up in progress ends too.
            this.catapultRunUp = 0;
            return;
        }
        float shipYaw = AircraftMath.yawDegrees(ship.flight().orientation);
        // Positive along means forward of the ship's origin. The bow catapult zone starts 10
        // blocks forward.
        double along = deckLocal(ship).z;
        if (this.catapultStrokeTicks > 0) {

            this.catapultStrokeTicks--;
            if (s.speed() < params.takeoffSpeed() * CATAPULT_END_SPEED_FACTOR) {

                s.catapultStroke = true;
                // A deck stroke turns toward the fixed launch heading without centring, since the
                // deck has no track block to centre on.
                alignYaw(this.catapultYaw, 4F);
            } else {

                this.catapultStrokeTicks = 0;
            }
        } else if (along > 10.0 && s.speed() < 0.5 && !s.hookDown
                && Math.abs(Mth.wrapDegrees(shipYaw - AircraftMath.yawDegrees(s.orientation))) < CATAPULT_CAPTURE_DEGREES) {

            s.catapultHold = true;
            alignYaw(shipYaw, 3F);
            boolean fullPower = s.throttle >= 0.95F && s.engineRunning && s.powerFactor >= 0.9F;
            this.catapultRunUp = fullPower ? this.catapultRunUp + 1 : 0;
            if (this.catapultRunUp >= CATAPULT_RUN_UP_TICKS) {

                this.catapultRunUp = 0;
                this.catapultStrokeTicks = CATAPULT_STROKE_TICKS;
                this.catapultYaw = shipYaw;
                // The remaining deck to the bow is used as the track length, at least 12 blocks.
                // For example, starting 30 forward gives 82 - 30 = 52.
                s.catapultAcceleration = catapultAcceleration(params, (int) Math.max(12.0, 82.0 - along));
                s.catapultHold = false;
                s.catapultStroke = true;
                onCatapultFired();
            }
        }
        // The stern wire zone begins 32.8 blocks aft (0.4 × 82). The hook catches there above 0.15
        // speed.
        if (s.hookDown && along < -82.0 * 0.4 && s.speed() > 0.15) {

            this.wireTicks = WIRE_HOLD_TICKS;
        }
    }

    /** The carrier whose flight deck this aircraft stands on, or null. */
    @Nullable
    public AircraftEntity carrierDeckUnder() {

        // Searches 100 blocks sideways and 24 up or down for carriers that are not sinking. The
        // first one whose deck contains this position wins.
        for (AircraftEntity ship : level().getEntitiesOfClass(AircraftEntity.class,
                getBoundingBox().inflate(100.0, 24.0, 100.0),
                other -> other != this && other.aircraft().isCarrier() && !other.isSinking())) {

            Vec3 local = deckLocal(ship);
            // The deck box is ±18 across, ±82 along, and within 1.6 of the 15.5 deck height, all
            // in the ship's frame.
            if (Math.abs(local.x) <= 18.0 && Math.abs(local.z) <= 82.0 && Math.abs(local.y - 15.5) < 1.6) {

                return ship;
            }
        }
        return null;
    }

    /** A world position in the ship's local frame, measured from the ship's origin. */
    public static Vec3 deckLocalOf(AircraftEntity ship, Vec3 pos) {

        // The conjugate undoes the ship's rotation about its CG, so the result is in the ship's
        // own axes.
        Vector3f v = new Quaternionf(ship.flight().orientation).conjugate()
                .transform(new Vector3f((float) (pos.x - ship.getX()), (float) (pos.y - ship.getY() - ship.cgHeight()),
                        (float) (pos.z - ship.getZ())));
        // cgHeight is added back so heights are measured from the ship's origin, matching the 15.5
        // deck height.
        return new Vec3(v.x, v.y + ship.cgHeight(), v.z);
    }

    /** True when another aircraft with its engine running stands on the forward deck. */
    public boolean aircraftReadyForLaunch() {

        // Looks for other powered, grounded, non-naval aircraft within 90 blocks.
        for (AircraftEntity jet : level().getEntitiesOfClass(AircraftEntity.class,
                getBoundingBox().inflate(90.0, 20.0, 90.0),
                other -> other != this && other.onGround() && other.isEngineRunning() && !other.aircraft().isNaval())) {

            // Only aircraft on the forward deck, more than 10 blocks ahead of the origin, count as
            // ready.
            if (onFlightDeck(jet.position()) && deckLocalOf(this, jet.position()).z > 10.0) {

                return true;
            }
        }
        return false;
    }

    public boolean onFlightDeck(Vec3 pos) {

        Vec3 local = deckLocalOf(this, pos);
        return Math.abs(local.x) <= 18.0 && Math.abs(local.z) <= 82.0 && Math.abs(local.y - 15.5) < 1.6;
    }

    public float yawChangeThisTick() {
        // Wrapped into -180..180, so crossing north does not read as a full turn.
        return Mth.wrapDegrees(AircraftMath.yawDegrees(this.flight.orientation) - AircraftMath.yawDegrees(this.prevOrientation));
    }

    private Vec3 deckLocal(AircraftEntity ship) {

        // The same transform as deckLocalOf, applied to this aircraft's own position.
        Vector3f v = new Quaternionf(ship.flight().orientation).conjugate()
                .transform(new Vector3f((float) (getX() - ship.getX()),
                        (float) (getY() - ship.getY() - ship.cgHeight()), (float) (getZ() - ship.getZ())));
        return new Vec3(v.x, v.y + ship.cgHeight(), v.z);
    }

    /** Turns toward {@code yaw} by at most {@code maxTurn} degrees. */
    private void alignYaw(float yaw, float maxTurn) {

        // Turns by the wrapped error, clamped to maxTurn. For example, a 10-degree error with a
        // 3-degree limit takes four ticks.
        float error = Mth.wrapDegrees(yaw - AircraftMath.yawDegrees(this.flight.orientation));
        float turn = Mth.clamp(error, -maxTurn, maxTurn);
        // Premultiplying applies the turn about the world vertical axis, so pitch and roll are
        // kept.
        this.flight.orientation.premul(new Quaternionf().rotationY((float) Math.toRadians(-turn))).normalize();
    }

    /** Moves and turns the aircraft with the carrier deck it stands on. */
    private void rideCarrierDeck() {

        if (!onGround()) {

            // Only grounded aircraft ride a deck; once airborne, the ship's motion no longer
            // carries them.
            return;
        }
        AircraftEntity ship = carrierDeckUnder();
        if (ship == null) {

            return;
        }
        // The ship's motion since its last tick, taken from its old position fields.
        Vec3 shipMove = ship.position().subtract(ship.xo, ship.yo, ship.zo);
        // The ship's turn this tick, wrapped so crossing north is not a full circle.
        float turn = AircraftMath.yawDegrees(ship.flight().orientation) - AircraftMath.yawDegrees(ship.prevOrientation);
        turn = Mth.wrapDegrees(turn);
        Vec3 offset = position().subtract(ship.position());
        if (Math.abs(turn) > 0.0001F) {

            Quaternionf swing = new Quaternionf().rotationY((float) Math.toRadians(-turn));
            // The offset from the ship's origin is swung by the same turn, so the aircraft pivots
            // with the deck instead of sliding off.
            Vector3f o = swing.transform(new Vector3f((float) offset.x, (float) offset.y, (float) offset.z));
            offset = new Vec3(o.x, o.y, o.z);
            // The aircraft's own heading turns with the ship as well.
            this.flight.orientation.premul(swing).normalize();
        }
        Vec3 target = ship.position().add(offset).add(shipMove);
        // Horizontal placement follows the swung offset; height follows the ship's vertical motion
        // only.
        setPos(target.x, getY() + shipMove.y, target.z);
    }

    /** The nearest catapult track block under the wheels, or null. */
    @Nullable
    private BlockPos catapultTrackUnder() {

        // The block just under the wheels is the centre of a 5 × 5 search.
        BlockPos below = BlockPos.containing(getX(), getY() - 0.2, getZ());
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int dx = -CATAPULT_CAPTURE_BLOCKS; dx <= CATAPULT_CAPTURE_BLOCKS; dx++) {

            for (int dz = -CATAPULT_CAPTURE_BLOCKS; dz <= CATAPULT_CAPTURE_BLOCKS; dz++) {

                BlockPos pos = below.offset(dx, 0, dz);
                if (level().getBlockState(pos).getBlock() instanceof CatapultTrackBlock) {

                    // Measured at the track block's own height, so only horizontal distance
                    // decides the nearest track.
                    double distance = Vec3.atCenterOf(pos).distanceToSqr(getX(), pos.getY() + 0.5, getZ());
                    if (distance < bestDistance) {

                        bestDistance = distance;
                        best = pos;
                    }
                }
            }
        }
        return best;
    }

    /** Track blocks from {@code start} in the launch direction, at most 160. */
    private int trackLengthAhead(BlockPos start, Direction launch) {

        // Counts the start block plus each consecutive track block ahead, up to 160.
        int length = 1;
        BlockPos pos = start.relative(launch);
        while (length < 160 && level().getBlockState(pos).getBlock() instanceof CatapultTrackBlock) {

            length++;
            pos = pos.relative(launch);
        }
        return length;
    }

    /** Extra acceleration the catapult adds to the engines to reach launch speed over the track. */
    public static double catapultAcceleration(FlightParams params, int trackLength) {

        double launchSpeed = params.takeoffSpeed() * CATAPULT_END_SPEED_FACTOR;
        // Three blocks are taken off for the hold position, then 85% of the rest is usable, at
        // least 6 blocks.
        double usable = Math.max(6.0, (trackLength - 3) * 0.85);
        // From v² = 2as. For example, a launch speed of 1.04 over 14.45 usable blocks needs about
        // 0.0374 per tick².
        double needed = launchSpeed * launchSpeed / (2.0 * usable);
        double engines = params.thrust() * 1.2;
        // The engines' share (1.2 times thrust) is subtracted, and the rest is clamped to
        // 0.004..0.09. For example, 0.0374 - 0.024 = 0.0134.
        return Mth.clamp(needed - engines, 0.004, 0.09);
    }

    /** Turns toward the launch heading and centres the aircraft on the track. */
    private void alignWithCatapult(BlockPos track, float launchYaw, float maxTurn) {

        float error = Mth.wrapDegrees(launchYaw - AircraftMath.yawDegrees(this.flight.orientation));
        float turn = Mth.clamp(error, -maxTurn, maxTurn);
        this.flight.orientation.premul(new Quaternionf().rotationY((float) Math.toRadians(-turn))).normalize();
        Direction launch = level().getBlockState(track).getValue(CatapultTrackBlock.FACING);
        // The lateral axis is the launch direction turned clockwise.
        Vec3 lateral = Compat.normal(launch.getClockWise());
        double offset = Vec3.atCenterOf(track).subtract(position()).dot(lateral);
        // Off-centre by more than 0.02, the aircraft is nudged up to 0.12 per tick toward the
        // track's centre line.
        if (Math.abs(offset) > 0.02) {

            Vec3 nudge = lateral.scale(Mth.clamp(offset, -0.12, 0.12));
            setPos(getX() + nudge.x, getY(), getZ() + nudge.z);
        }
    }

    /** True when an arresting wire block lies under the line from the centre to the hook. */
    private boolean hookOverArrestingWire() {

        Quaternionf q = this.flight.orientation;
        // The first nozzle's z marks how far aft the hook reaches, so the type needs at least one
        // nozzle. A non-negative z gives no samples aft, so the check is always false.
        double hookZ = this.aircraft.nozzles.get(0).z;
        // Samples from the CG aft in 0.8 steps, and tests each at both hook depths.
        for (double z = 0.0; z >= hookZ; z -= 0.8) {

            Vec3 point = AircraftMath.localToWorld(q, 0.0, 0.0, z);
            for (double depth : HOOK_REACH) {

                BlockPos below = BlockPos.containing(getX() + point.x, getY() - depth, getZ() + point.z);
                if (level().getBlockState(below).getBlock() instanceof ArrestingWireBlock) {

                    return true;
                }
            }
        }
        return false;
    }

    private void onCatapultFired() {

        if (level().isClientSide()) {

            // The pilot's client plays its launch effect at once, and asks the server to play the
            // world effects.
            SidedHooks.catapultLaunch.accept(this);
            Platform.sendToServer(new AircraftActionPacket(AircraftActionPacket.Action.CATAPULT_LAUNCH));
        } else {

            // A server-side launch plays its effects directly.
            catapultEffects();
        }
    }

    /** The pilot's client reports a launch; the server plays the effects if plausible. */
    public void receiveCatapultLaunch(ServerPlayer player) {

        // Only the pilot may report, at most once per 40 ticks, and only over a track or a carrier
        // deck.
        if (getControllingPassenger() == player && this.tickCount - this.lastCatapultEffectTick >= 40
                && (catapultTrackUnderLoose() != null || carrierDeckUnder() != null)) {

            catapultEffects();
        }
    }

    @Nullable
    private BlockPos catapultTrackUnderLoose() {

        // A loose check: a 5 × 5 area, two blocks deep, returning the first track found rather
        // than the nearest. The position is copied because the iteration reuses one mutable
        // position.
        BlockPos below = BlockPos.containing(getX(), getY() - 0.2, getZ());
        for (BlockPos pos : BlockPos.betweenClosed(below.offset(-2, -1, -2), below.offset(2, 0, 2))) {

            if (level().getBlockState(pos).getBlock() instanceof CatapultTrackBlock) {

                return pos.immutable();
            }
        }
        return null;
    }

    /** Raises the blast deflectors behind a catapult the aircraft waits on. */
    private void raiseBlastDeflectors() {

        // Only every 10 ticks, while slow (0.3 or less) and grounded, on a server level.
        if (this.tickCount % 10 != 0 || this.measuredVelocity.horizontalDistance() > 0.3 || !onGround()
                || !(level() instanceof ServerLevel server)) {

            return;
        }
        BlockPos track = catapultTrackUnderLoose();
        if (track != null) {

            // Deflectors are raised behind the track in its facing direction.
            JetBlastDeflectorBlock.raiseBehind(server, track,
                    server.getBlockState(track).getValue(CatapultTrackBlock.FACING));
        }
    }

    private void catapultEffects() {

        this.lastCatapultEffectTick = this.tickCount;
        playServerSound(ModSounds.CATAPULT_LAUNCH.get(), 5F, 0.95F + this.random.nextFloat() * 0.1F);
        if (level() instanceof ServerLevel server) {

            Vec3 forward = AircraftMath.toVec3(AircraftMath.forward(this.flight.orientation));
            // Clouds at 12 points 2.5 blocks apart, marking 30 blocks of track ahead.
            for (int i = 0; i < 12; i++) {

                Vec3 p = position().add(forward.scale(i * 2.5));
                server.sendParticles(ParticleTypes.CLOUD, p.x, p.y + 0.3, p.z, 6, 0.6, 0.15, 0.6, 0.04);
            }
            server.sendParticles(ParticleTypes.POOF, getX(), getY() + 0.5, getZ(), 30, 2.0, 0.4, 2.0, 0.08);
        }
    }

    public boolean isOnCatapult() {
        return this.flight.catapultHold;
    }

    public boolean isCatapultLaunching() {
        return this.flight.catapultStroke;
    }

    public float catapultRunUpProgress() {
        // The run-up as a 0..1 fraction for the HUD. It stays 0 until full power is held.
        return this.catapultRunUp / (float) CATAPULT_RUN_UP_TICKS;
    }

    /** Clients report impacts to the server; the server applies them directly. */
    private void onImpact(double impactSpeed) {

        // Impacts below 0.15 are ignored on both sides.
        if (impactSpeed < 0.15) {

            return;
        }
        if (level().isClientSide()) {

            // A client reports at most once per 4 ticks, and plays its own impact effect at the
            // same time.
            if (this.tickCount - this.lastClientImpactTick >= 4) {

                this.lastClientImpactTick = this.tickCount;
                Platform.sendToServer(new ImpactPacket((float) impactSpeed));
                SidedHooks.pilotImpact.accept(this, impactSpeed);
            }
        } else {

            applyCollisionDamage(impactSpeed);
        }
    }

    /** A client-reported impact, capped by the speeds the server has recently seen. */
    public void receiveImpactReport(ServerPlayer player, float reportedSpeed) {

        // The report must come from the pilot, be a finite number, and arrive at least 4 ticks
        // after the last applied impact.
        if (getControllingPassenger() == player && Float.isFinite(reportedSpeed)
                && this.tickCount - this.lastImpactTick >= 4) {

            double maxObserved = 0.0;
            for (double s : this.recentSpeeds) {

                maxObserved = Math.max(maxObserved, s);
            }
            // A report is capped at 1.25 times the highest recent speed plus 0.4. For example, if
            // the recent maximum was 1.0, no report above 1.65 is believed.
            double speed = Math.min(reportedSpeed, maxObserved * 1.25 + 0.4);
            applyCollisionDamage(speed);
        }
    }

    private void applyCollisionDamage(double impactSpeed) {

        // Recorded first, so receiveImpactReport throttles against every applied impact.
        this.lastImpactTick = this.tickCount;
        // At or above the configured catastrophic speed, the aircraft is destroyed outright.
        if (impactSpeed >= F22Config.CATASTROPHIC_IMPACT_SPEED.get().doubleValue()) {

            playServerSound(ModSounds.IMPACT.get(), 3F, 0.6F);
            destroyAircraft(ModDamageTypes.source(level(), ModDamageTypes.AIRCRAFT_CRASH, this, null));
            return;
        }
        float amount = DamageSystem.collisionDamage(impactSpeed);
        // Below the damage threshold, only hits over 0.4 make a quiet sound.
        if (amount <= 0F) {

            if (impactSpeed > 0.4) {

                playServerSound(ModSounds.IMPACT.get(), 0.6F, 1.3F);
            }
            return;
        }
        // Louder with damage: 1 plus amount / 40, capped at 3.
        playServerSound(ModSounds.IMPACT.get(), Math.min(3F, 1F + amount / 40F), 0.9F);
        if (level() instanceof ServerLevel server) {

            server.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 1.0, getZ(), 12, 1.5, 0.5, 1.5, 0.05);
        }
        DamageSource crash = ModDamageTypes.source(level(), ModDamageTypes.AIRCRAFT_CRASH, this, null);
        for (Entity passenger : getPassengers()) {

            // Only crashes of more than 15 damage hurt the passengers, at 15% of the amount.
            if (amount > 15F) {

                Compat.hurt(passenger, crash, amount * 0.15F);
            }
        }
        damageAirframe(amount, crash);
    }

    /** Lightning, belly landings, drowned engines and idle shutdown. */
    private void tickHazards() {

        double speed = this.measuredVelocity.horizontalDistance();
        // With the per-tick chance of 1 in 2400, a player flying in a thunderstorm under open sky
        // is struck about once per 2400 ticks on average.
        if (level() instanceof ServerLevel server && server.isThundering() && !onGround() && !this.aircraft.isNaval()
                && getControllingPassenger() instanceof Player && this.random.nextInt(LIGHTNING_ODDS) == 0
                && server.canSeeSky(blockPosition())) {

            lightningStrike(server);
        }
        // Sliding on the belly grinds the airframe.
        if (onGround() && this.gear.progress() < 0.5F && speed > 0.25) {

            // Grinding costs 0.6 damage per unit of horizontal speed each tick. For example, 1.0
            // blocks per tick costs 0.6 per tick.
            damageAirframe((float) (speed * 0.6),
                    ModDamageTypes.source(level(), ModDamageTypes.AIRCRAFT_CRASH, this, null));
            if (level() instanceof ServerLevel server && this.tickCount % 2 == 0) {

                server.sendParticles(ParticleTypes.LAVA, getX(), getY() + 0.2, getZ(), 2, 1.0, 0.1, 1.0, 0.0);
            }
        }
        // Non-naval engines under water stop at once.
        if (isUnderWater() && this.engine.isRunning() && !this.aircraft.isNaval()) {

            // The same toggle call toggleEngine uses to shut a running engine down.
            this.engine.toggle(true);
            playServerSound(ModSounds.ENGINE_SHUTDOWN.get(), 1.5F, 0.6F);
        }
        // An unmanned aircraft idling on the ground shuts down after 100 ticks.
        if (getControllingPassenger() == null && onGround() && this.engine.isRunning() && speed < 0.02) {

            // Counts 100 idle ticks, then shuts down. Any movement, pilot or takeoff resets the
            // count.
            if (++this.unmannedIdleTicks > 100) {

                this.engine.toggle(true);
                playServerSound(ModSounds.ENGINE_SHUTDOWN.get(), 1.5F, 1F);
                this.unmannedIdleTicks = 0;
            }
        } else {

            this.unmannedIdleTicks = 0;
        }
    }

    private void lightningStrike(ServerLevel server) {

        LightningBolt bolt = Compat.create(EntityTypes.LIGHTNING_BOLT, server);
        if (bolt != null) {

            // A visual-only bolt: the damage is applied below instead of by the bolt.
            bolt.setVisualOnly(true);
            bolt.setPos(getX(), getY() + cgHeight(), getZ());
            server.addFreshEntity(bolt);
        }
        // Each strike costs 5% of the maximum integrity.
        damageAirframe(this.damage.maxIntegrity() * 0.05F, server.damageSources().lightningBolt());
        if (getControllingPassenger() instanceof ServerPlayer pilot) {

            Compat.message(pilot,
                    Component.translatable("message.oblenix.lightning").withStyle(ChatFormatting.YELLOW), true);
        }
    }

    /** Applies the pilot's input, limiting throttle and orientation changes to plausible rates. */
    public void receivePilotInput(ServerPlayer player, FlightInput input, boolean trigger, float throttle,
            Quaternionf orientation, float gLoad) {

        // Packets from anyone but the current pilot, or to a wreck, are dropped.
        if (getControllingPassenger() != player || this.destroyed) {

            return;
        }
        FlightParams p = flightParams();
        // Sanitized before storing, so out-of-range axes from a client never reach the physics.
        this.serverInput = input.sanitized();
        this.serverTrigger = trigger;
        this.lastInputTick = this.tickCount;
        // A non-finite G load falls back to 1. Finite values are clamped to -6..16.
        this.crewGLoad = Float.isFinite(gLoad) ? Mth.clamp(gLoad, -6F, 16F) : 1F;
        if (Float.isFinite(throttle)) {

            // Throttle moves at most 4 times the throttle rate plus 0.02 per packet. For example,
            // a rate of 0.02 allows 0.1 per packet.
            float maxStep = (float) p.throttleRate() * 4F + 0.02F;
            // Ships may run astern, down to -0.5. Other types stay between 0 and 1.
            float target = Mth.clamp(throttle, this.aircraft.isNaval() ? -0.5F : 0F, 1F);
            this.flight.throttle += Mth.clamp(target - this.flight.throttle, -maxStep, maxStep);
        }
        if (AircraftMath.isFinite(orientation)) {

            Quaternionf q = new Quaternionf(orientation).normalize();
            double angle = AircraftMath.angleBetweenDegrees(this.flight.orientation, q);
            // The largest attitude change accepted per packet is the sum of the three rates plus
            // 3, times 2.5, plus 15 degrees.
            double maxStep = (p.pitchRate() + p.rollRate() + p.yawRate() + 3.0) * 2.5 + 15.0;
            if (angle > maxStep) {

                // A larger jump is slerped by maxStep / angle, which moves exactly maxStep degrees
                // toward the client's attitude.
                this.flight.orientation.slerp(q, (float) (maxStep / angle)).normalize();
            } else {

                this.flight.orientation.set(q);
            }
        }
        // Throttling up with the engine off starts it, provided fuel and engine health allow.
        if (this.serverInput.throttleUp() && !this.engine.isRunning() && this.fuel.hasFuel()
                && this.engine.health() > 0F) {

            startEngine(player);
        }
    }

    /** Gear key: toggles the cargo ramp on the ground for cargo aircraft, the landing gear otherwise. */
    public void toggleGear(ServerPlayer player) {

        // The gear key does nothing on ships, on helicopters without a hold, or for anyone but the
        // pilot.
        if (getControllingPassenger() != player || this.aircraft.isNaval()
                || (this.aircraft.isHelicopter() && !this.aircraft.hasCargoHold())) {

            return;
        }
        // Helicopters with a hold only use the key on the ground, for the ramp.
        if (this.aircraft.isHelicopter() && !onGround()) {

            return;
        }
        // On the ground, a cargo type works the ramp instead of the gear.
        if (this.aircraft.hasCargoHold() && onGround()) {

            if (!this.rampOpen && this.aircraft.isHelicopter()) {

                // A helicopter drops its carried vehicles just as it opens the ramp.
                unloadVehicles();
            }
            this.rampOpen = !this.rampOpen;
            playServerSound(ModSounds.CARGO_RAMP.get(), 1.6F, this.rampOpen ? 0.9F : 1.05F);
            Compat.message(player,
                    Component.translatable(this.rampOpen ? "message.oblenix.ramp_down" : "message.oblenix.ramp_up")
                            .withStyle(ChatFormatting.AQUA), true);
            syncData();
            return;
        }
        // The gear system refuses retraction with weight on the wheels.
        if (!this.gear.toggle(onGround())) {

            Compat.message(player,
                    Component.translatable("message.oblenix.gear_weight_on_wheels")
                            .withStyle(ChatFormatting.YELLOW), true);
        }
        syncData();
    }

    /** Hook key: the tailhook, or hover mode on STOVL aircraft. */
    public void toggleHook(ServerPlayer player) {

        // The key does nothing unless the type has a tailhook or is STOVL.
        if (getControllingPassenger() != player || !(this.aircraft.hasTailhook() || this.aircraft.isStovl())) {

            return;
        }
        // One flag serves both uses; isHoverMode reads it for STOVL types.
        this.hookDown = !this.hookDown;
        playServerSound(ModSounds.TAILHOOK.get(), 1.4F, this.hookDown ? 0.9F : 1.1F);
        String key = this.aircraft.isStovl()
                ? (this.hookDown ? "message.oblenix.hover_on" : "message.oblenix.hover_off")
                : (this.hookDown ? "message.oblenix.hook_down" : "message.oblenix.hook_up");
        Compat.message(player, Component.translatable(key).withStyle(ChatFormatting.AQUA), true);
        syncData();
    }

    public void toggleEngine(ServerPlayer player) {

        if (getControllingPassenger() != player) {

            return;
        }
        if (this.engine.isRunning()) {

            // The same toggle call shuts down a running engine.
            this.engine.toggle(this.fuel.hasFuel());
            playServerSound(ModSounds.ENGINE_SHUTDOWN.get(), 2F, 1F);
        } else {

            startEngine(player);
        }
        syncData();
    }

    private void startEngine(ServerPlayer player) {

        // The pilot is told why the engine did not start: no fuel first, then a destroyed engine.
        if (!this.fuel.hasFuel()) {

            Compat.message(player, Component.translatable("message.oblenix.no_fuel").withStyle(ChatFormatting.RED),
                    true);
            return;
        }
        if (this.engine.health() <= 0F) {

            Compat.message(player,
                    Component.translatable("message.oblenix.engine_destroyed").withStyle(ChatFormatting.RED), true);
            return;
        }
        // The start sound plays only when the engine reports it actually started.
        if (this.engine.tryStart(true) == EngineSystem.Event.STARTED) {

            playServerSound(ModSounds.ENGINE_START.get(), 2F, this.aircraft.enginePitch);
        }
    }

    public void cycleWeapon(ServerPlayer player) {

        // Any passenger may cycle weapons, not only the pilot.
        if (!hasPassenger(player)) {

            return;
        }
        this.weapons.cycle();
        playServerSound(ModSounds.WEAPON_SELECT.get(), 0.6F, 1F);
        syncData();
    }

    public void dispenseFlares(ServerPlayer player) {

        if (!hasPassenger(player) || this.destroyed || this.aircraft.isNaval()) {

            return;
        }
        // Only starts the burst. The flares themselves are released over the following ticks by
        // serverTick.
        switch (this.countermeasures.startBurst()) {

            case STARTED -> playServerSound(ModSounds.FLARE_DISPENSE.get(), 2.5F, 1F);
            case EMPTY -> {
                Compat.message(player,
                        Component.translatable("message.oblenix.no_flares").withStyle(ChatFormatting.RED), true);
                playServerSound(ModSounds.CANNON_EMPTY.get(), 0.7F, 1.6F);
            }
            default -> { }
        }
        syncData();
    }

    /** Ejects one flare or chaff bundle to the given side. */
    private void releaseFlare(int side, boolean chaff) {

        // Flares only exist on the server.
        if (!(level() instanceof ServerLevel server)) {

            return;
        }
        FlareEntity flare = Compat.create(ModEntities.FLARE.get(), server);
        if (flare == null) {

            return;
        }
        flare.setChaff(chaff);
        Quaternionf q = this.flight.orientation;
        // Released from 18% of the width out to the given side, 0.45 down and 28% of the length
        // aft, in the body frame.
        Vec3 local = new Vec3(side * this.aircraft.hitboxWidth * 0.18, -0.45, -this.aircraft.length * 0.28);
        Vec3 pos = position().add(0.0, cgHeight(), 0.0).add(AircraftMath.localToWorld(q, local.x, local.y, local.z));
        // Thrown outward to the same side and downward, with some random spread.
        Vec3 kick = AircraftMath.localToWorld(q, side * (0.25 + this.random.nextDouble() * 0.15),
                -0.3 - this.random.nextDouble() * 0.1, -0.1 + this.random.nextDouble() * 0.1);
        // Flares inherit 85% of the aircraft's measured velocity, plus the kick.
        flare.launch(this, pos, this.measuredVelocity.scale(0.85).add(kick));
        server.addFreshEntity(flare);
    }

    /** A crew member other than the pilot launches a store. */
    public void crewLaunch(ServerPlayer player) {

        // Crew launches come from passengers other than the pilot.
        if (hasPassenger(player) && getControllingPassenger() != player && !this.destroyed) {

            this.weapons.crewLaunch(this, player);
            syncData();
        }
    }

    /** Leaves normally when parked; otherwise fires the ejection seats, if the aircraft has them. */
    public void eject(ServerPlayer player) {

        if (!hasPassenger(player)) {

            return;
        }
        // When a normal exit is not possible, types with ejection seats, and propeller types,
        // eject instead of dismounting.
        if (!canExitNormally() && (this.aircraft.hasEjectionSeats() || this.aircraft.isPropeller())) {

            // A crew whose seats were used already is refused.
            if (!this.ejectionSeat) {

                Compat.message(player,
                        Component.translatable("message.oblenix.no_ejection_seat").withStyle(ChatFormatting.RED),
                        true);
                playServerSound(ModSounds.CANNON_EMPTY.get(), 0.8F, 0.7F);
                return;
            }
            fireEjectionSeat(player);
            return;
        }
        // A normal exit is wrapped in the permission flag, so isDismountPermitted lets this
        // dismount through.
        this.dismountPermitted = true;
        player.stopRiding();
        this.dismountPermitted = false;
    }

    /** Ejects every player on board in their own seat; the seats are used up. */
    public boolean fireEjectionSeat(ServerPlayer initiator) {

        // Only a passenger may fire the seats, and only while they remain.
        if (!hasPassenger(initiator) || !this.ejectionSeat || !(level() instanceof ServerLevel server)) {

            return false;
        }
        // A copy, because each stopRiding below changes the passenger list.
        List<Entity> crew = new ArrayList<>(getPassengers());
        // The seats are spent even if no seat entity is created.
        this.ejectionSeat = false;
        this.canopyJettisoned = true;
        Quaternionf q = this.flight.orientation;
        Vec3 up = AircraftMath.toVec3(AircraftMath.up(q));
        Vec3 canopy = null;
        // Walks from the last seat to the first; each crew member launches from their own seat
        // position.
        for (int i = crew.size() - 1; i >= 0; i--) {

            if (crew.get(i) instanceof ServerPlayer member) {

                Vec3 eye = seatEye(i);
                // The seat base is SEAT_BELOW_EYE below the eye point, which is where the ejection
                // seat entity starts.
                Vec3 local = new Vec3(eye.x, eye.y - SEAT_BELOW_EYE, eye.z);
                Vec3 cockpit = position().add(0.0, cgHeight(), 0.0)
                        .add(AircraftMath.localToWorld(q, local.x, local.y, local.z));
                EjectionSeatEntity seat = Compat.create(ModEntities.EJECTION_SEAT.get(), server);
                if (seat != null) {

                    // Permission is granted only around this one dismount.
                    this.dismountPermitted = true;
                    member.stopRiding();
                    this.dismountPermitted = false;
                    seat.launch(cockpit, AircraftMath.yawDegrees(q), this.measuredVelocity,
                            up.add(AircraftMath.localToWorld(q, 0.0, 0.0, -0.08 * i)));
                    server.addFreshEntity(seat);
                    Compat.forceRide(member, seat);
                    member.resetFallDistance();
                    Compat.message(member,
                            Component.translatable("message.oblenix.rescue_hint").withStyle(ChatFormatting.YELLOW),
                            false);
                    // Overwritten for each crew member; the debris puff appears above the last
                    // seat handled.
                    canopy = cockpit.add(up.scale(1.2));
                }
            }
        }
        playServerSound(ModSounds.EJECTION_SEAT_FIRE.get(), 4F, 0.95F + this.random.nextFloat() * 0.1F);
        if (canopy != null) {

            server.sendParticles(ParticleTypes.CLOUD, canopy.x, canopy.y, canopy.z, 16, 0.6, 0.3, 0.6, 0.08);
            server.sendParticles(Compat.itemParticle(structureItem()), canopy.x, canopy.y, canopy.z, 14, 0.8, 0.3,
                    0.8, 0.35);
        }
        syncData();
        return true;
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {

        // Only players board through this path, up to the type's seat count, and never a wreck.
        return getPassengers().size() < this.aircraft.seatCount() && passenger instanceof Player && !this.destroyed;
    }

    @Nullable
    @Override
    public LivingEntity getControllingPassenger() {

        // While the rescue autopilot flies, nobody controls the aircraft.
        if (this.entityData.get(DATA_AUTOPILOT)) {

            return null;
        }
        // Only a player in the first seat can be the pilot.
        return getFirstPassenger() instanceof Player player ? player : null;
    }

    public Vec3 seatEye(int index) {

        List<Vec3> seats = this.aircraft.seats;
        // The index is clamped, so extra riders share the last seat; the type needs at least one
        // seat.
        return seats.get(Mth.clamp(index, 0, seats.size() - 1));
    }

    public int seatIndexOf(Entity passenger) {
        // A non-passenger's index of -1 becomes seat 0.
        return Math.max(0, getPassengers().indexOf(passenger));
    }

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction callback) {

        if (!hasPassenger(passenger)) {

            return;
        }
        Vec3 seat = seatEye(seatIndexOf(passenger));
        // The seat offset rotates with the aircraft, so riders stay in their seats through any
        // attitude.
        Vec3 eye = AircraftMath.localToWorld(this.flight.orientation, seat.x, seat.y, seat.z);
        double x = getX() + eye.x;
        // The eye height is subtracted, so the rider's eyes sit at the seat's eye point.
        double y = getY() + cgHeight() + eye.y - passenger.getEyeHeight();
        double z = getZ() + eye.z;
        // The boarding climb animation on jets.
        if (level().isClientSide() && this.aircraft.kind == AircraftType.Kind.JET
                && SidedHooks.boardingAnimation.getAsBoolean()) {

            // Only clients add the boarding climb offset, and only when the hook enables it.
            y += RealismFx.climbOffset(this.animation.ticksSinceBoarding(this));
        }
        callback.accept(passenger, x, y, z);
        // Chain-gun types always let riders look freely on the server.
        boolean chainGun = this.aircraft.gun == AircraftType.GunType.CHAIN_GUN;
        // Free look is decided by the client hook on the client. On the server a pilot whose client is
        // sending input keeps the look it sent; otherwise the look follows the gun type.
        boolean freeLook = level().isClientSide() ? SidedHooks.freeLookPassenger.test(passenger)
                : chainGun || passenger == getControllingPassenger() && this.tickCount - this.lastInputTick <= 10;
        // Ships never lock the rider's view. On other types a rider without free look is turned to
        // face along the nose.
        if (!this.aircraft.isNaval() && !freeLook) {

            // Riders face along the aircraft.
            float yaw = AircraftMath.yawDegrees(this.flight.orientation);
            // Body and head, current and previous values, are all set, so no interpolation swings
            // them back.
            if (passenger instanceof LivingEntity living) {

                living.setYBodyRot(yaw);
                living.yBodyRotO = yaw;
                living.setYHeadRot(yaw);
                living.yHeadRotO = yaw;
            }
            passenger.setYRot(yaw);
            passenger.yRotO = yaw;
            // Chain-gun crews look along the nose's pitch; others look level.
            float lookPitch = chainGun ? (float) -Math.toDegrees(AircraftMath.pitchRadians(this.flight.orientation)) : 0F;
            passenger.setXRot(lookPitch);
            passenger.xRotO = lookPitch;
            passenger.resetFallDistance();
            return;
        }
        // Free-looking riders turn with the aircraft.
        float turn = Mth.wrapDegrees(getYRot() - this.yRotO);
        // Free-looking riders are carried round by the aircraft's yaw change this tick, keeping
        // their relative view.
        passenger.setYRot(passenger.getYRot() + turn);
        passenger.setYHeadRot(passenger.getYHeadRot() + turn);
        passenger.resetFallDistance();
    }

    @Override
    protected void addPassenger(Entity passenger) {

        // Read before the add, so the boarding animation plays only for the first rider.
        boolean wasEmpty = getPassengers().isEmpty();
        super.addPassenger(passenger);
        if (wasEmpty && level().isClientSide()) {

            this.animation.onBoarded(this);
        }
        // Naval riders start facing the bow, looking level.
        if (this.aircraft.isNaval()) {

            float yaw = AircraftMath.yawDegrees(this.flight.orientation);
            passenger.setYRot(yaw);
            passenger.setYHeadRot(yaw);
            passenger.setXRot(0F);
        }
    }

    public void onPassengerTurned(Entity passenger) {

        // Ships leave a rider's turn alone. On other types the rider's yaw snaps back to the nose.
        if (this.aircraft.isNaval()) {

            return;
        }
        passenger.setYRot(AircraftMath.yawDegrees(this.flight.orientation));
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {

        // The body's left axis, flattened. An aircraft pointing straight up falls back to the
        // world x axis.
        Vec3 left = AircraftMath.toVec3(AircraftMath.left(this.flight.orientation));
        Vec3 flatLeft = new Vec3(left.x, 0.0, left.z);
        if (flatLeft.lengthSqr() < 0.0001) {

            flatLeft = new Vec3(1.0, 0.0, 0.0);
        }
        flatLeft = flatLeft.normalize();
        // Beside the hitbox, plus 1.1 blocks. For example, a width of 2 tries 2.1, 4.1, -2.1 and
        // -4.1 along the left axis.
        double side = this.aircraft.hitboxWidth * 0.5 + 1.1;
        // Try beside the aircraft, left then right, before falling back to on top.
        for (double distance : new double[]{side, side + 2.0, -side, -side - 2.0}) {

            Vec3 spot = position().add(flatLeft.scale(distance));
            AABB box = passenger.getDimensions(passenger.getPose()).makeBoundingBox(spot);
            // The first spot where the rider's box fits wins; otherwise the rider is put on top of
            // the hitbox.
            if (level().noCollision(passenger, box)) {

                return spot;
            }
        }
        return new Vec3(getX(), getBoundingBox().maxY, getZ());
    }

    public boolean canExitNormally() {

        // Submarines never allow a normal exit. Surface ships always do.
        if (this.aircraft.isSubmarine()) {

            return false;
        }
        if (this.aircraft.isNaval()) {

            return true;
        }
        // Either parked (grounded, below 0.3 horizontal speed) or in water.
        return onGround() && this.measuredVelocity.horizontalDistance() < 0.3 || isInWater();
    }

    @Override
    protected void removePassenger(Entity passenger) {

        super.removePassenger(passenger);
        // A player at the conn who leaves is taken out of the conn set and returned through the
        // server's executor.
        if (passenger instanceof ServerPlayer player && Interiors.AT_THE_CONN.remove(player.getUUID())) {

            ((ServerLevel) level()).getServer().execute(() -> Interiors.returnFromConn(player, this));
        }
    }

    public void takeConnSoon(Player player) {

        this.connPlayer = player.getUUID();
        // The player takes the controls after a 5-tick countdown in tick().
        this.connCountdown = 5;
    }

    public int paintScheme() {
        return this.entityData.get(DATA_PAINT);
    }

    public void setPaintScheme(int scheme) {
        // Clamped into the scheme table, so a bad index never reaches the renderer.
        this.entityData.set(DATA_PAINT, Mth.clamp(scheme, 0, PaintSchemes.COUNT - 1));
    }

    @Nullable
    public RescueFlight rescueAi() {
        return this.rescueAi;
    }

    @Nullable
    public NavalAi navalAi() {
        return this.navalAi;
    }

    public void setRescueAi(@Nullable RescueFlight ai) {

        this.rescueAi = ai;
        // Clearing the rescue AI also clears the flag, giving the controls back to a seated
        // player.
        this.entityData.set(DATA_AUTOPILOT, ai != null);
    }

    public void setNavalAi(@Nullable NavalAi ai) {

        this.navalAi = ai;
        // Setting a naval autopilot marks the vessel hostile; clearing it unmarks it.
        this.entityData.set(DATA_HOSTILE, ai != null);
    }

    public boolean isEnemyFlag() {
        return this.entityData.get(DATA_HOSTILE);
    }

    public boolean isAutopilot() {
        return this.entityData.get(DATA_AUTOPILOT);
    }

    /** Flies one tick under the rescue or naval autopilot. */
    private void flyArcadeAi() {

        // The rescue autopilot takes priority; serverTick only calls this when one of the two is
        // set.
        FlightInput input = this.rescueAi != null ? this.rescueAi.tick(this) : this.navalAi.tick(this);
        // The autopilot may have discarded the craft during its tick.
        if (isRemoved()) {

            return;
        }
        this.serverInput = input;
        simulateAndMove(input);
        // As with other AI flight, the physics velocity is authoritative and the track is cleared.
        this.measuredVelocity = this.flight.velocity;
        this.trackSize = 0;
        keepEnemyChunksTicking();
    }

    public void prepareForCombat() {

        // Used for enemy vessels. It makes the craft battle-ready at once: engine running, full
        // stores, fuel, battery and oxygen.
        this.engine.startAirborne();
        rearmFull();
        this.fuel.refuel(this.fuel.capacity());
        this.battery = 1F;
        this.oxygen = 1F;
        syncData();
    }

    public void rearmFull() {

        this.weapons.loadCannon(this.aircraft.cannonCapacity());
        for (MissileType missile : MissileType.values()) {

            // Loads until each kind refuses, which fills every station or capacity.
            while (this.weapons.loadMissile(missile)) {
            }
        }
        this.countermeasures.load(this.aircraft.flareCapacity);
        this.chaff.load(this.aircraft.flareCapacity);
        syncData();
    }

    public void refuelFull() {

        this.fuel.refuel(this.fuel.capacity());
        syncData();
    }

    public boolean isHoverMode() {
        // Hover mode is the hook flag on STOVL types.
        return this.aircraft.isStovl() && this.hookDown;
    }

    /** Point defence: shoots at the nearest threat within 70 blocks. */
    private void ciwsTick() {

        ServerLevel server = (ServerLevel) level();
        // The gun sits 60% of the hitbox height above the CG.
        Vec3 mount = position().add(0.0, cgHeight() + this.aircraft.hitboxHeight * 0.6, 0.0);
        Entity target = null;
        // Only threats within 70 blocks of the mount count; the nearest is chosen.
        double best = 70.0 * 70.0;
        for (Entity candidate : server.getEntities(this, getBoundingBox().inflate(70.0),
                other -> other.isAlive() && ciwsThreat(other))) {

            double d = candidate.distanceToSqr(mount);
            if (d < best) {

                best = d;
                target = candidate;
            }
        }
        if (target == null) {

            return;
        }
        Vec3 aim = target.getBoundingBox().getCenter();
        Vec3 dir = aim.subtract(mount);
        // Eleven tracer points from a twelfth to eleven twelfths of the way to the target.
        for (int i = 2; i < 24; i += 2) {

            Vec3 p = mount.add(dir.scale(i / 24.0));
            server.sendParticles(ParticleTypes.CRIT, p.x, p.y, p.z, 1, 0.1, 0.1, 0.1, 0.0);
        }
        server.playSound(null, mount.x, mount.y, mount.z, ModSounds.CANNON_FIRE.get(), SoundSource.NEUTRAL, 3F, 1.6F);
        if (target instanceof MissileEntity missile) {

            // Each burst has a 35% chance to destroy a missile outright.
            if (this.random.nextFloat() < 0.35F) {

                server.sendParticles(ParticleTypes.EXPLOSION, aim.x, aim.y, aim.z, 1, 0.0, 0.0, 0.0, 0.0);
                missile.discard();
            }
        } else {

            // Other threats take 2 damage per burst, every third tick.
            target.hurt(damageSources().mobProjectile(this, null), 2F);
        }
    }

    /** Crewed by a pilot, or for carriers, by a player on the flight deck nearby. */
    private boolean isCrewed() {

        if (getControllingPassenger() != null) {

            return true;
        }
        // A carrier also counts as crewed while any player within 120 blocks stands on its deck.
        return this.aircraft.isCarrier() && level().players().stream()
                .anyMatch(p -> p.distanceToSqr(this) < 120.0 * 120.0 && onFlightDeck(p.position()));
    }

    /** Missiles from the other side (not torpedoes or depth charges) and aircraft hostile to a friendly ship. */
    private boolean ciwsThreat(Entity candidate) {

        if (candidate instanceof MissileEntity missile) {

            // A missile counts as a threat unless this craft fired it, or it is a torpedo or depth
            // charge.
            if (missile.launcherId() != getId() && !missile.missileType().isTorpedo()
                    && missile.missileType() != MissileType.DEPTH_CHARGE) {

                // An unknown launcher counts as a threat. A known launcher counts only when it is
                // on the other side.
                return !(level().getEntity(missile.launcherId()) instanceof AircraftEntity launcher)
                        || launcher.isHostile() != isHostile();
            }
            return false;
        }
        // Aircraft are engaged only by a friendly ship, and only when they are hostile.
        return candidate instanceof AircraftEntity other && other.isHostile() && !isHostile();
    }

    /** Game time each entity was last unloaded, so it is not loaded straight back up the ramp. */
    private final Map<Integer, Long> unloadedAt = new HashMap<>();

    private void loadVehiclesUpTheRamp() {

        // The ramp foot is one block below the CG and one block past the tail.
        Vec3 foot = position().add(0.0, cgHeight(), 0.0)
                .add(AircraftMath.localToWorld(this.flight.orientation, 0.0, -1.0, -(this.aircraft.length * 0.5 + 1.0)));
        long now = level().getGameTime();
        // Picks up rideable vehicles and animals that are not riding, and never players or
        // aircraft.
        for (Entity candidate : level().getEntities(this, new AABB(foot, foot).inflate(2.5, 2.0, 2.5),
                other -> !other.isPassenger() && !(other instanceof Player) && !(other instanceof AircraftEntity)
                        && !(other instanceof AircraftPartEntity)
                        && (Compat.isRideableVehicle(other) || other instanceof Animal))) {

            Long left = this.unloadedAt.get(candidate.getId());
            // Skips anything unloaded less than 100 ticks ago, stops once the seats are full, and
            // skips failed rides.
            if (left != null && now - left < 100L || getPassengers().size() >= this.aircraft.seatCount()
                    || !Compat.forceRide(candidate, this)) {

                continue;
            }
            playServerSound(ModSounds.CARGO_RAMP.get(), 0.8F, 1.3F);
        }
    }

    /** Drops every non-player passenger behind the tail. */
    private void unloadVehicles() {

        // Vehicles are set down four blocks past the tail.
        Vec3 behind = position()
                .add(AircraftMath.localToWorld(this.flight.orientation, 0.0, 0.0, -(this.aircraft.length * 0.5 + 4.0)));
        long now = level().getGameTime();
        // A copy, since stopRiding changes the passenger list during the loop.
        for (Entity passenger : List.copyOf(getPassengers())) {

            if (!(passenger instanceof Player)) {

                passenger.stopRiding();
                passenger.teleportTo(behind.x, getY() + 0.2, behind.z);
                // Remembered, so the ramp does not load the vehicle straight back.
                this.unloadedAt.put(passenger.getId(), now);
            }
        }
    }

    private Missions.Role missionRole = Missions.Role.NONE;
    @Nullable
    private UUID missionOwner;
    private Vec3 missionTarget = Vec3.ZERO;
    private int missionId;
    private int missionTicks;

    public Missions.Role missionRole() {
        return this.missionRole;
    }

    @Nullable
    public UUID missionOwner() {
        return this.missionOwner;
    }

    public Vec3 missionTarget() {
        return this.missionTarget;
    }

    public int missionId() {
        return this.missionId;
    }

    /** Spawns an airborne mission aircraft of {@code type} flying toward {@code target}. */
    @Nullable
    public static AircraftEntity createMissionAircraft(ServerLevel level, AircraftType type, Vec3 pos, float yaw,
            Missions.Role role, UUID owner, Vec3 target, int id, boolean hostile) {

        // Built as an uncrewed cruise-speed aircraft, then given its mission fields.
        AircraftEntity jet = createAirborne(level, type, pos, yaw);
        if (jet == null) {

            return null;
        }
        jet.missionRole = role;
        jet.missionOwner = owner;
        jet.missionTarget = target;
        jet.missionId = id;
        // Mission aircraft can be friendly or hostile, so the flag is set explicitly either way.
        jet.entityData.set(DATA_HOSTILE, hostile);
        jet.syncData();
        return jet;
    }

    /** Steers toward the mission target at the held altitude and runs the role's events. */
    private FlightInput missionAutopilot() {

        this.missionTicks++;
        // Altitude is held at wherever the autopilot first took over, unless createAirborne
        // already set it.
        if (Double.isNaN(this.holdAltitude)) {

            this.holdAltitude = getY();
        }
        Vec3 to = this.missionTarget.subtract(position());
        double horizontal = Math.sqrt(to.x * to.x + to.z * to.z);
        // A bomber releases once within 50 blocks horizontally. It then drops its role and heads
        // for a point twenty times the remaining offset away, flying on past the target.
        if (this.missionRole == Missions.Role.BOMBER && horizontal < 50.0) {

            // Bombs away, then fly on past the target.
            Missions.bombsAway(this);
            this.missionRole = Missions.Role.NONE;
            this.missionTarget = position().add(to.scale(20.0));
        } else if (this.missionRole == Missions.Role.ESCORTEE) {

            // An escortee arriving within 80 blocks completes the mission and leaves the world.
            if (horizontal < 80.0) {

                Missions.onArrived(this);
                discard();
            } else if (this.missionTicks % 500 == 150) {

                // Escort waves come when the mission tick count mod 500 equals 150: at 150, 650,
                // 1150 and so on.
                Missions.escortWave(this);
            }
        }
        // The horizontal direction to the target plus a climb term of height error / 60, clamped
        // to ±0.3. For example, 30 blocks low gives 0.5, clamped to 0.3.
        Vec3 desired = new Vec3(to.x / Math.max(1.0, horizontal), Mth.clamp((this.holdAltitude - getY()) / 60.0, -0.3, 0.3),
                to.z / Math.max(1.0, horizontal)).normalize();
        FlightInput stick = EnemyPilot.steer(this.flight, desired, flightParams());
        // Accelerates below 55% of maximum speed, and slows down above it.
        boolean faster = this.flight.speed() < flightParams().maxSpeed() * 0.55;
        return new FlightInput(stick.pitch(), stick.roll(), stick.yaw(), faster, !faster, false);
    }

    /**
     * NaN means no altitude has been chosen yet.
     */
    private double holdAltitude = Double.NaN;
    private int sinkTicks;

    /** Holds altitude in a gentle 15° banked orbit at cruise speed. */
    private FlightInput tankerAutopilot() {

        if (Double.isNaN(this.holdAltitude)) {

            this.holdAltitude = getY();
        }
        Quaternionf q = this.flight.orientation;
        double pitchDeg = Math.toDegrees(AircraftMath.pitchRadians(q));
        // The wanted pitch grows 0.4 degrees per block of height error, damped by 12 times the
        // vertical speed, and is limited to ±6 degrees.
        double wantPitch = Mth.clamp((this.holdAltitude - getY()) * 0.4 - this.flight.velocity.y * 12.0, -6.0, 6.0);
        // The pitch input is 0.08 per degree of error, limited to ±0.5.
        float pitch = (float) Mth.clamp((wantPitch - pitchDeg) * 0.08, -0.5, 0.5);
        double bank = AircraftMath.cameraAngles(q)[2];
        // Banks toward 15 degrees with 0.02 of roll per degree of error, limited to ±0.3, which
        // keeps the tanker in its orbit.
        float roll = (float) Mth.clamp((15.0 - bank) * 0.02, -0.3, 0.3);
        boolean faster = this.flight.speed() < flightParams().maxSpeed() * 0.55;
        return new FlightInput(pitch, roll, 0F, faster, !faster, false);
    }

    /** World position of the refuelling boom's tip. */
    public Vec3 boomTip() {

        // 2.2 below the CG and 3.5 blocks past the tail, in the body frame.
        Vec3 local = AircraftMath.localToWorld(this.flight.orientation, 0.0, -2.2, -(this.aircraft.length * 0.5 + 3.5));
        return position().add(0.0, cgHeight(), 0.0).add(local);
    }

    /** Refuels receivers close to the boom tip that match the tanker's speed. */
    private void serveBoom() {

        boolean contact = false;
        // Only an airborne tanker with fuel serves receivers.
        if (!onGround() && this.fuel.hasFuel()) {

            Vec3 tip = boomTip();
            for (AircraftEntity receiver : level().getEntitiesOfClass(AircraftEntity.class,
                    new AABB(tip, tip).inflate(8.0),
                    other -> other != this && !other.aircraft.isNaval()
                            && !other.aircraft.isTanker() && !other.destroyed)) {

                Vec3 port = receiver.position().add(0.0, receiver.cgHeight(), 0.0);
                boolean close = port.distanceTo(tip) < 6.0;
                // A receiver must be within 6 blocks of the tip and within 0.6 of the tanker's
                // speed, and its tank must be less than 99.9% full.
                boolean matched = receiver.measuredVelocity.subtract(this.measuredVelocity).length() < 0.6;
                if (close && matched && receiver.fuel.fraction() < 0.999F) {

                    contact = true;
                    // 2% of the receiver's capacity per call, and calls come every 5 ticks. From
                    // empty, that takes about 50 calls, or 250 ticks.
                    receiver.fuel.refuel(receiver.fuel.capacity() * 0.02);
                    receiver.syncData();
                    // The pilot is told the fill level about once per 20 ticks, when this tick is
                    // a multiple of 20.
                    if (receiver.getControllingPassenger() instanceof ServerPlayer pilot && this.tickCount % 20 == 0) {

                        Compat.message(pilot,
                                Component.translatable("message.oblenix.boom_contact",
                                        Math.round(receiver.fuel.fraction() * 100F))
                                        .withStyle(ChatFormatting.AQUA), true);
                    }
                }
            }
        }
        // Written only on a change, with a sound when contact begins.
        if (this.entityData.get(DATA_BOOM) != contact) {

            this.entityData.set(DATA_BOOM, contact);
            if (contact) {

                playServerSound(ModSounds.TAILHOOK.get(), 2F, 1.4F);
            }
        }
    }

    public void dispenseChaff(ServerPlayer player) {

        // Any passenger may dispense chaff, but not on ships or wrecks.
        if (!hasPassenger(player) || this.destroyed || this.aircraft.isNaval()) {

            return;
        }
        switch (this.chaff.startBurst()) {

            case STARTED -> playServerSound(ModSounds.FLARE_DISPENSE.get(), 2F, 1.35F);
            case EMPTY -> {
                Compat.message(player,
                        Component.translatable("message.oblenix.no_chaff").withStyle(ChatFormatting.RED), true);
                playServerSound(ModSounds.CANNON_EMPTY.get(), 0.7F, 1.6F);
            }
            default -> { }
        }
        syncData();
    }

    public void toggleEcm(ServerPlayer player) {

        // Only the pilot of a jet-kind type can switch the jammer.
        if (getControllingPassenger() == player && this.aircraft.kind == AircraftType.Kind.JET) {

            boolean on = !this.entityData.get(DATA_ECM);
            this.entityData.set(DATA_ECM, on);
            Compat.message(player,
                    Component.translatable(on ? "message.oblenix.ecm_on" : "message.oblenix.ecm_off")
                            .withStyle(on ? ChatFormatting.AQUA : ChatFormatting.GRAY), true);
        }
    }

    /** Cycles the smoke colour; while overheating, the colour to return to is cycled instead. */
    public void toggleSmoke(ServerPlayer player) {

        if (getControllingPassenger() != player || this.aircraft.isNaval()) {

            return;
        }
        // Overheat smoke is shown while OVERHEAT_SMOKE is the synced value.
        boolean overheated = this.entityData.get(DATA_SMOKE) == OVERHEAT_SMOKE;
        // Cycles 0 (off), 1, 2, 3, 4, then back to 0. While overheated, the remembered colour
        // cycles instead, and the smoke stays on overheat until it clears.
        byte colour = (byte) (((overheated ? this.smokeBeforeOverheat : this.entityData.get(DATA_SMOKE))
                + 1) % SMOKE_COLOURS.length);
        if (overheated) {

            this.smokeBeforeOverheat = colour;
        } else {

            this.entityData.set(DATA_SMOKE, colour);
        }
        Compat.message(player,
                Component.translatable("message.oblenix.smoke_" + SMOKE_COLOURS[colour])
                        .withStyle(SMOKE_STYLES[colour]), true);
    }

    public boolean isSmokeOn() {
        return this.entityData.get(DATA_SMOKE) != 0;
    }

    public int smokeColour() {
        return this.entityData.get(DATA_SMOKE);
    }

    /** Engine power after altitude loss; zero while flamed out. */
    public float enginePower() {
        // Zero during a flameout; otherwise the raw power times the type's ceiling factor at the
        // current height.
        return this.flameout > 0 ? 0F : this.engine.powerFactor() * this.aircraft.ceilingFactor(getY());
    }

    public boolean isFlamedOut() {
        return this.flameout > 0;
    }

    /** Sustained afterburner near top speed overheats the engine: smoke first, then a flameout. */
    public void tickOverheat(double speed, boolean afterburner) {

        // Only types marked as able to overheat track any of this.
        if (!this.aircraft.canOverheat()) {

            return;
        }
        if (this.flameout > 0) {

            // While flamed out, the count holds. When the flameout ends, the count resets and the
            // remembered smoke returns.
            if (--this.flameout == 0) {

                this.overheat = 0;
                this.entityData.set(DATA_SMOKE, this.smokeBeforeOverheat);
            }
            return;
        }
        // Flat out means the afterburner is lit at 90% or more of its top speed.
        boolean flatOut = afterburner && speed >= flightParams().afterburnerMaxSpeed() * 0.9;
        // Heats by 1 per tick flat out and cools by 2 otherwise. From 200 ticks, it takes 21 cool
        // ticks to drop below the smoke threshold.
        this.overheat = flatOut ? this.overheat + 1 : Math.max(0, this.overheat - 2);
        byte smoke = this.entityData.get(DATA_SMOKE);
        // At 160 ticks the smoke switches to the overheat value, and the previous colour is
        // remembered.
        if (this.overheat >= OVERHEAT_SMOKE_TICKS && smoke != OVERHEAT_SMOKE) {

            this.smokeBeforeOverheat = smoke;
            this.entityData.set(DATA_SMOKE, OVERHEAT_SMOKE);
            overheatMessage("message.oblenix.overheat", ChatFormatting.GOLD);
        } else if (this.overheat < OVERHEAT_SMOKE_TICKS && smoke == OVERHEAT_SMOKE) {

            this.entityData.set(DATA_SMOKE, this.smokeBeforeOverheat);
        }
        // At 260 ticks the engine flames out for 100 ticks. The count is not reset until the
        // flameout ends.
        if (this.overheat >= OVERHEAT_LIMIT) {

            this.flameout = FLAMEOUT_TICKS;
            overheatMessage("message.oblenix.flameout", ChatFormatting.RED);
        }
    }

    private void overheatMessage(String key, ChatFormatting style) {

        // Only a player pilot gets the message.
        if (getControllingPassenger() instanceof ServerPlayer pilot) {

            Compat.message(pilot, Component.translatable(key).withStyle(style), true);
        }
    }

    public boolean isBoomInContact() {
        return this.entityData.get(DATA_BOOM);
    }

    /** Spawns an allied AI wingman flying in the given slot beside {@code leader}. */
    @Nullable
    public static AircraftEntity createWingman(ServerLevel level, AircraftType type, Vec3 pos, float yaw, Player leader,
            int slot) {

        // Built as a fully armed AI aircraft first; then the pilot is replaced and the hostile
        // flag cleared.
        AircraftEntity jet = createHostile(level, type, pos, yaw, leader.blockPosition());
        if (jet == null) {

            return null;
        }
        // The wingman pilot flies the given slot off the leader and uses the leader's position as
        // home.
        jet.enemyPilot = EnemyPilot.wingman(leader.getUUID(), slot, leader.blockPosition(), level.getRandom());
        jet.entityData.set(DATA_HOSTILE, false);
        // Match the leader's speed.
        if (leader.getVehicle() instanceof AircraftEntity lead) {

            // If the leader is flying, the wingman starts at the leader's measured speed instead
            // of cruise speed.
            jet.flight.velocity = lead.measuredVelocity;
            jet.measuredVelocity = jet.flight.velocity;
            jet.setDeltaMovement(jet.flight.velocity);
        }
        jet.syncData();
        return jet;
    }

    public boolean isAllyAi() {
        // True only for an AI pilot that reports itself as an ally.
        return this.enemyPilot != null && this.enemyPilot.isAlly();
    }

    @Nullable
    public static AircraftEntity createAirborneTanker(ServerLevel level, Vec3 pos, float yaw) {
        return createAirborne(level, AircraftType.KC135_TANKER, pos, yaw);
    }

    /** Spawns an uncrewed aircraft already flying at cruise speed, holding the spawn altitude. */
    @Nullable
    public static AircraftEntity createAirborne(ServerLevel level, AircraftType type, Vec3 pos, float yaw) {

        // The chunk ticket is requested even when creation fails.
        AircraftEntity tanker = Compat.create(ModEntities.aircraftType(type), level);
        ModTickets.flightPath(level, Compat.chunkPos(BlockPos.containing(pos)), 3);
        if (tanker == null) {

            return null;
        }
        Compat.moveTo(tanker, pos.x, pos.y, pos.z, yaw, 0F);
        tanker.initialiseOrientation(yaw);
        tanker.engine.startAirborne();
        // Helicopters keep their gear down; all other types spawn with it up.
        tanker.gear.snap(type.isHelicopter());
        tanker.fuel.refuel(tanker.fuel.capacity());
        tanker.flight.throttle = 0.7F;
        Vec3 forward = AircraftMath.toVec3(AircraftMath.forward(tanker.flight.orientation));
        // Starts at 55% of maximum speed and 70% throttle, which is the speed the tanker autopilot
        // holds.
        tanker.flight.velocity = forward.scale(tanker.flightParams().maxSpeed() * 0.55);
        tanker.measuredVelocity = tanker.flight.velocity;
        tanker.setDeltaMovement(tanker.flight.velocity);
        tanker.lastServerPos = tanker.position();
        // The spawn height becomes the altitude the tanker and mission autopilots hold.
        tanker.holdAltitude = pos.y;
        tanker.syncData();
        return tanker;
    }

    public byte lostWing() {
        return this.entityData.get(DATA_WING_LOST);
    }

    public boolean isSinking() {
        return this.entityData.get(DATA_SINKING);
    }

    public boolean dragChuteOpen() {

        // The chute is out when a chute-equipped type is grounded above 0.35 airspeed with the
        // throttle below 30%, and not wrecked.
        return this.aircraft.hasDragChute() && onGround() && getAirspeed() > 0.35 && getThrottle() < 0.3F
                && !this.destroyed;
    }

    /**
     * One tick of a sinking hull: it heels and trims over, settles at an increasing rate in water
     * and falls in air, and is removed on the bottom or after a time limit.
     */
    private void sinkStep() {

        this.sinkTicks++;
        // Heel builds at 0.08 degrees per tick to 28 (after 350 ticks); bow pitch builds at 0.03
        // to 9 (after 300 ticks).
        float heel = Math.min(28F, this.sinkTicks * 0.08F);
        float pitch = Math.min(9F, this.sinkTicks * 0.03F);
        float yaw = AircraftMath.yawDegrees(this.flight.orientation);
        // The attitude is rebuilt from the heading each tick, so heel and pitch never compound.
        this.flight.orientation.set(AircraftMath.fromYaw(yaw))
                .rotateX((float) Math.toRadians(pitch))
                .rotateZ((float) Math.toRadians(heel)).normalize();
        // In water, it sinks at 0.02 plus 0.0002 per tick, up to 0.08 after 300 ticks. In air, it
        // falls at 0.3.
        double vy = isInWater() ? -0.02 - Math.min(0.06,
                this.sinkTicks * 0.0002) : -0.3;
        Vec3 v = this.flight.velocity;
        // Horizontal drift loses 5% per tick.
        this.flight.velocity = new Vec3(v.x * 0.95, vy, v.z * 0.95);
        this.move(MoverType.SELF, this.flight.velocity);
        // The server removes the hull after 1600 ticks, or after 700 once it rests on the bottom.
        if (!level().isClientSide() && (this.sinkTicks > 80 * 20
                || (onGround() && this.sinkTicks > 35 * 20))) {

            discard();
        }
    }

    public boolean isDismountPermitted() {

        // Wrecks and removed entities always let riders off.
        return this.dismountPermitted || this.destroyed || isRemoved();
    }

    /**
     * Shows the exit instructions to a player who tried to leave when a normal exit is not
     * possible. Rate-limited because the key is reported while held.
     */
    public void showExitHint(ServerPlayer player) {

        boolean submarine = this.aircraft.isSubmarine();
        // A submarine underway or submerged gives no hint, since exiting is not possible then
        // anyway.
        if (submarine && (isSubmerged() || Math.abs(this.flight.throttle) > 0.01F)) {

            return;
        }
        if (this.exitHintCooldown <= 0) {

            // The hint repeats at most every 200 ticks for submarines and every 60 for other
            // types.
            this.exitHintCooldown = submarine ? 200 : 60;
            Compat.message(player, Component.translatable(submarine
                    ? "message.oblenix.exit_hint_submarine" : "message.oblenix.exit_hint")
                    .withStyle(ChatFormatting.YELLOW), true);
        }
    }

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 interactionPos) {

        // Handlers are tried in order; the first one that matches the held item or situation
        // returns.
        ItemStack held = player.getItemInHand(hand);
        boolean clientSide = level().isClientSide();

        // Hostile aircraft refuse all interaction.
        if (isHostile()) {

            if (!clientSide) {

                statusMessage(player, Component.translatable("message.oblenix.hostile_aircraft"));
            }
            // Hostile craft are refused before any item is looked at.
            return Compat.success(clientSide);
        }

        if (held.is(ModItems.PORTABLE_HANGAR.get())) {

            if (!clientSide) {

                // The hangar item handles storing, including its own refusal checks.
                PortableHangarItem.store(held, this, player);
            }
            return Compat.success(clientSide);
        }

        if (held.is(ModItems.FUEL_NOZZLE.get())) {

            // Plugs in the hose of the pump the nozzle belongs to.
            if (!clientSide) {

                // Finds the pump whose nozzle this player holds, near the aircraft.
                FuelPumpBlockEntity pump = FuelPumpBlockEntity.heldBy(level(), player, blockPosition());
                if (pump != null && isParkedForService()) {

                    // The pump decides whether to connect; a message is shown only on success.
                    if (pump.plugInto(this, player)) {

                        statusMessage(player, Component.translatable("message.oblenix.nozzle_plugged"));
                    }
                } else {

                    statusMessage(player, Component.translatable(pump == null
                            ? "message.oblenix.nozzle_no_pump" : "message.oblenix.wrench_park_first"));
                }
            }
            return Compat.success(clientSide);
        }

        if (held.getItem() instanceof RepairWrenchItem) {

            if (!clientSide) {

                // The wrench only works on a parked aircraft.
                if (!isParkedForService()) {

                    statusMessage(player, Component.translatable("message.oblenix.wrench_park_first"));
                } else if (wrenchRepair(F22Config.WRENCH_REPAIR_AMOUNT.get().floatValue())) {

                    RepairWrenchItem.afterRepair(held, player, hand, this);
                    statusMessage(player, Component.translatable("message.oblenix.wrench_repaired",
                            Math.round(this.damage.fraction() * 100F)));
                } else {

                    statusMessage(player, Component.translatable("message.oblenix.wrench_nothing"));
                }
            }
            return Compat.success(clientSide);
        }

        if (held.is(ModItems.TOW_BAR.get())) {

            if (!clientSide) {

                toggleTow(player);
            }
            return Compat.success(clientSide);
        }

        // The paint kit applies the next scheme the player's rank allows.
        if (held.is(ModItems.PAINT_KIT.get())) {

            // Painting needs a server player, whose rank limits the schemes.
            if (!clientSide && player instanceof ServerPlayer resprayer) {

                // Hostile and wingman AI craft cannot be painted.
                if (isHostile() || isAllyAi()) {

                    statusMessage(player, Component.translatable("message.oblenix.paint_not_yours"));
                } else {

                    // Steps one scheme forward among those the player's rank allows.
                    int next = PaintSchemes.next(paintScheme(), 1, PilotRecords.rank(resprayer));
                    setPaintScheme(next);
                    statusMessage(player, Component.translatable("message.oblenix.painted",
                            PaintSchemes.name(next)));
                    // A burst of dust in the scheme's first colour.
                    ServerLevel server = (ServerLevel) level();
                    int[] colours = PaintSchemes.get(next).colours();
                    // Falls back to a fixed grey-blue when the scheme lists no colours.
                    int rgb = colours.length > 0 ? colours[0] : 0x9AA0A8;
                    // Each channel is split out of packed RGB and scaled to 0..1. For example,
                    // 0xFF8000 gives 1.0, about 0.50 and 0.0.
                    server.sendParticles(Compat.dust(((rgb >> 16) & 255) / 255F,
                                    ((rgb >> 8) & 255) / 255F, (rgb & 255) / 255F, 2.0F),
                            getX(), getY() + cgHeight(), getZ(), 60,
                            aircraft.hitboxWidth * 0.4, 0.6, aircraft.length * 0.3, 0.0);
                    server.playSound(null, getX(), getY(), getZ(),
                            SoundEvents.DYE_USE, SoundSource.PLAYERS, 1F, 0.8F);
                }
            }
            return Compat.success(clientSide);
        }

        // Reinstalling the ejection seats takes one seat item per crew seat.
        if (held.is(ModItems.EJECTION_SEAT.get())) {

            if (!clientSide) {

                // One seat item per crew seat.
                int needed = this.aircraft.seatCount();
                if (this.ejectionSeat) {

                    statusMessage(player, Component.translatable("message.oblenix.seat_already_installed"));
                } else if (isVehicle()) {

                    statusMessage(player, Component.translatable("message.oblenix.seat_cockpit_occupied"));
                } else if (held.getCount() < needed && !player.getAbilities().instabuild) {

                    statusMessage(player, Component.translatable("message.oblenix.seat_needs", needed));
                } else {

                    this.ejectionSeat = true;
                    this.canopyJettisoned = false;
                    held.consume(needed, player);
                    playServerSound(ModSounds.SEAT_INSTALL.get(), 1F, 1F);
                    statusMessage(player, Component.translatable("message.oblenix.seat_installed"));
                }

                syncData();
            }
            return Compat.success(clientSide);
        }

        if (held.is(ModItems.JET_FUEL.get())) {

            if (!clientSide) {

                // A false result means the tank is already full, and no item is used.
                if (this.fuel.refuel(F22Config.FUEL_PER_ITEM.get().doubleValue())) {

                    held.consume(1, player);
                    playServerSound(ModSounds.REFUEL.get(), 1F, 1F);
                    statusMessage(player, Component.translatable("message.oblenix.refuelled",
                            Math.round(this.fuel.fraction() * 100F)));
                } else {

                    statusMessage(player, Component.translatable("message.oblenix.tank_full"));
                }

                syncData();
            }
            return Compat.success(clientSide);
        }

        if (held.is(ModItems.CANNON_AMMO.get())) {

            if (!clientSide) {

                // The number of rounds actually added; 0 means the magazine is full.
                int added = this.weapons.loadCannon(F22Config.ROUNDS_PER_AMMO_BOX.get().intValue());
                if (added > 0) {

                    held.consume(1, player);
                    playServerSound(ModSounds.RELOAD.get(), 1F, 1F);
                    statusMessage(player, Component.translatable("message.oblenix.cannon_loaded",
                            this.weapons.cannonAmmo()));
                } else {

                    statusMessage(player, Component.translatable("message.oblenix.cannon_full"));
                }

                syncData();
            }
            return Compat.success(clientSide);
        }

        // The held item is matched against each store kind in enum order.
        for (MissileType type : MissileType.values()) {

            if (held.is(type.item())) {

                if (!clientSide) {

                    // Loading fails when every compatible station or slot is already full.
                    if (this.weapons.loadMissile(type)) {

                        held.consume(1, player);
                        playServerSound(ModSounds.RELOAD.get(), 1F, 0.8F);
                        statusMessage(player, Component.translatable("message.oblenix.missile_loaded",
                                Component.translatable("item.oblenix." + type.id),
                                this.weapons.missiles(type),
                                this.weapons.capacity(type)));
                    } else {

                        statusMessage(player, Component.translatable("message.oblenix.bay_full"));
                    }

                    syncData();
                }
                return Compat.success(clientSide);
            }
        }

        if (held.is(ModItems.FLARE_CARTRIDGE.get())) {

            if (!clientSide) {

                // Cartridges fill the flares first, then the chaff.
                boolean flaresFull = this.countermeasures.flares() >= this.aircraft.flareCapacity;
                // Flares are filled first. Once they are full, cartridges go to chaff instead, 12
                // per cartridge.
                CountermeasureSystem stock = flaresFull ? this.chaff : this.countermeasures;
                int loaded = stock.load(12);
                if (loaded > 0) {

                    held.consume(1, player);
                    playServerSound(ModSounds.RELOAD.get(), 1F, 1.3F);
                    statusMessage(player, flaresFull
                            ? Component.translatable("message.oblenix.chaff_loaded",
                            this.chaff.flares(), this.aircraft.flareCapacity)
                            : Component.translatable("message.oblenix.flares_loaded",
                            this.countermeasures.flares(), this.aircraft.flareCapacity));
                } else {

                    statusMessage(player, Component.translatable("message.oblenix.flares_full"));
                }

                syncData();
            }
            return Compat.success(clientSide);
        }

        if (held.is(ModItems.MAINTENANCE_KIT.get())) {

            if (!clientSide) {

                // The kit repairs the airframe and engine through the same damage system as the
                // wrench.
                if (this.damage.repair(F22Config.REPAIR_PER_KIT.get().floatValue(), this.engine)) {

                    afterRepair();
                    held.consume(1, player);
                    playServerSound(ModSounds.RELOAD.get(), 1F, 1.2F);
                    statusMessage(player, Component.translatable("message.oblenix.repaired",
                            Math.round(this.damage.fraction() * 100F)));
                } else {

                    statusMessage(player, Component.translatable("message.oblenix.no_repair_needed"));
                }

                syncData();
            }
            return Compat.success(clientSide);
        }

        // Carriers: from below the deck a bare hand climbs up onto the flight deck; on the deck it boards.
        if (this.aircraft.isCarrier() && held.isEmpty() && !player.isSecondaryUseActive()
                && !this.destroyed) {

            if (!clientSide) {

                // The player's position in the ship's frame tells whether they are below the deck
                // or on it.
                Vec3 local = deckLocalOf(this, player.position());
                // Below 14.5 (one block under the deck), a bare hand lifts the player onto the
                // deck, clamped to ±16 across and ±70 along.
                if (local.y < 14.5) {

                    Vec3 deckPos = position().add(AircraftMath.localToWorld(this.flight.orientation,
                            Mth.clamp(local.x, -16, 16), 15.5 - cgHeight(),
                            Mth.clamp(local.z, -70, 70))).add(0, cgHeight() + 0.1, 0);
                    player.teleportTo(deckPos.x, deckPos.y, deckPos.z);
                    level().playSound(null, deckPos.x, deckPos.y, deckPos.z, SoundEvents.LADDER_STEP,
                            SoundSource.PLAYERS, 1F, 1F);
                } else if (this.getPassengers().isEmpty()) {

                    // On the deck, a bare hand boards the carrier, but only while it is empty.
                    player.startRiding(this);
                }
            }
            return Compat.success(clientSide);
        }

        // Aircraft with an interior are entered bare-handed; ships without sneaking, others with it.
        if (held.isEmpty() && Interiors.hasInterior(this.aircraft)
                && Interiors.canEnter(this)
                && player.isSecondaryUseActive() != this.aircraft.isNaval() && !this.destroyed) {

            // Ships are entered without sneaking and other types with it; Interiors handles the
            // entry.
            if (!clientSide && player instanceof ServerPlayer rider) {

                Interiors.enter(rider, this);
            }
            return Compat.success(clientSide);
        }

        // Sneaking with an empty hand opens a cargo hold.
        if (player.isSecondaryUseActive() && this.aircraft.hasCargoHold() && held.isEmpty()) {

            // A sneaking bare hand opens the hold, and only on types that have one.
            if (!clientSide) {

                openCargo(player);
            }
            return Compat.success(clientSide);
        }
        // Any other sneaking use shows the status.
        if (player.isSecondaryUseActive()) {

            if (!clientSide) {

                // Shows fuel and integrity as percents, cannon rounds, the two main missile kinds
                // and whether seats are installed.
                statusMessage(player, Component.translatable("message.oblenix.status",
                        Math.round(this.fuel.fraction() * 100F), Math.round(this.damage.fraction() * 100F),
                        this.weapons.cannonAmmo(), this.weapons.missiles(MissileType.BASIC),
                        this.weapons.missiles(MissileType.ADVANCED),
                        Component.translatable(this.ejectionSeat ? "message.oblenix.seat_yes"
                                : "message.oblenix.seat_no")));
            }
            return Compat.success(clientSide);
        }

        // Otherwise, an empty seat is offered to the player.
        if (!this.destroyed && getPassengers().size() < this.aircraft.seatCount()) {

            // The server decides whether the mount happens; the client predicts it.
            return clientSide ? InteractionResult.SUCCESS
                    : (player.startRiding(this) ? InteractionResult.CONSUME : InteractionResult.PASS);
        }
        // Full or wrecked aircraft fall through to vanilla handling.
        return InteractionResult.PASS;
    }

    private void statusMessage(Player player, Component text) {

        // Every status line is shown in aqua on the action bar.
        Compat.message(player, text.copy().withStyle(ChatFormatting.AQUA), true);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {

        // Server damage goes through the same filters as any other hit.
        return damage(source, amount);
    }

    /** Whether a client-side hit counts as handled. */
    public boolean hurtClient(DamageSource source) {

        // Clients count a hit as handled on anything not removed or wrecked.
        return !isRemoved() && !this.destroyed;
    }

    /** Riders and their own projectiles do no damage; a sneaking owner picks the aircraft up, a creative one deletes it. */
    public boolean damage(DamageSource source, float amount) {

        // Base invulnerability, removal or destruction stop the hit before anything else.
        if (isInvulnerableToBase(source) || isRemoved() || this.destroyed) {

            return false;
        }

        if (level().isClientSide()) {

            // Clients acknowledge the hit, and the server applies it.
            return true;
        }

        // The same source twice in one tick is one hit.
        if (source == this.lastDamageSource && this.tickCount == this.lastDamageTick) {

            return false;
        }
        // Recorded before the filters below, so a filtered hit also blocks its own repeat in this
        // tick.
        this.lastDamageSource = source;
        this.lastDamageTick = this.tickCount;
        Entity attacker = source.getEntity();
        // A passenger's own attacks never damage the aircraft they ride.
        if (attacker != null && hasPassenger(attacker)) {

            return false;
        }
        if (source.getDirectEntity() instanceof Player attackerPlayer) {

            // A sneaking creative player deletes the aircraft with no drops.
            if (attackerPlayer.getAbilities().instabuild && attackerPlayer.isShiftKeyDown()) {

                discard();
                return true;
            }

            // The owner (or a game master) picks the empty aircraft back up as an item.
            if (attackerPlayer.isShiftKeyDown() && !isVehicle()
                    && (this.ownerId == null || this.ownerId.equals(attackerPlayer.getUUID()) || Compat.isGamemaster(attackerPlayer))) {

                // Picking the aircraft up drops the hold's contents and the aircraft item. It
                // needs an empty cockpit, and the owner, a game master, or no owner.
                Containers.dropContents(level(), this, this.cargo);
                Compat.spawnAtLocation(this, new ItemStack(ModItems.aircraftItem(this.aircraft)));
                discard();
                return true;
            }
        }
        // Scaled by the damage system's per-source multiplier, and by 0.3 for bosses.
        float scaled = amount * DamageSystem.multiplierFor(source)
                * (this.bossOf != null ? 0.3F : 1F); // bosses take less damage
        // Projectiles fired by a passenger are filtered here as well.
        if (source.getDirectEntity() instanceof Projectile projectile && projectile.getOwner() != null
                && hasPassenger(projectile.getOwner())) {

            return false;
        }
        // A source whose multiplier is zero does nothing.
        if (scaled <= 0F) {

            return false;
        }
        // markHurt flags the hit for the engine before the sound and the airframe damage follow.
        markHurt();
        playServerSound(ModSounds.IMPACT.get(), 0.8F, 1.1F);
        damageAirframe(scaled, source);
        return true;
    }

    /** Applies damage to the airframe; a badly damaged airframe may lose a wing. */
    private void damageAirframe(float amount, DamageSource source) {

        // A wreck takes no more damage.
        if (this.destroyed) {

            return;
        }
        // Parts are only hit on non-naval types, and only when the source has a position.
        if (!this.aircraft.isNaval() && source.getSourcePosition() != null) {

            damageParts(amount, source.getSourcePosition());
        }
        // A true result means integrity is gone, and the aircraft is destroyed.
        if (this.damage.apply(amount, this.engine)) {

            destroyAircraft(source);
        } else if (this.entityData.get(DATA_WING_LOST) == 0 && !this.aircraft.isNaval()
                && !this.aircraft.isHelicopter() && this.damage.fraction() < 0.3F
                && this.random.nextFloat() < 0.2F + amount / Math.max(1F, this.damage.maxIntegrity())) {

            // The side is random. The entity event lets clients play the wing-loss effect.
            this.entityData.set(DATA_WING_LOST, (byte) (this.random.nextBoolean() ? 1 : 2));
            level().broadcastEntityEvent(this, EVENT_WING_LOST);
            playServerSound(ModSounds.IMPACT.get(), 3F, 0.55F);
        }

        syncData();
    }

    /** Hits from behind damage the engine; heavy hits out on a wing can jam an aileron. */
    private void damageParts(float amount, Vec3 source) {

        // The hit as a fraction of maximum integrity, with the divisor at least 1.
        float share = amount / Math.max(1F, this.damage.maxIntegrity());
        Vec3 rel = source.subtract(position().add(0, cgHeight(), 0));
        // The conjugate takes the hit point into the aircraft's own frame.
        Quaternionf inv = new Quaternionf(this.flight.orientation).conjugate();
        Vec3 local = AircraftMath.localToWorld(inv, rel.x, rel.y, rel.z);

        // Hits more than 15% of the length aft of the CG damage the engine at 1.5 times their
        // share.
        if (local.z < -this.aircraft.length * 0.15) {

            this.engine.damage(share * 1.5F);
        }
        // A heavy hit (over 6% of maximum) out beyond a quarter of the wingtip distance jams that
        // side's aileron 35% of the time. Only one aileron can be jammed, and never on
        // helicopters.
        if (this.entityData.get(DATA_AILERON) == 0 && !this.aircraft.isHelicopter()
                && share > 0.06F && Math.abs(local.x) > this.aircraft.wingtip * 0.25
                && this.random.nextFloat() < 0.35F) {

            // Positive x is side 1. simulateAndMove rolls side 1 negative.
            this.entityData.set(DATA_AILERON, (byte) (local.x > 0 ? 1 : 2));
        }
    }

    /** The structure item dropped by the wreck — stealth plates for the F-22. */
    private Item structureItem() {

        // One type drops a dedicated plate item; all others drop airframe panels.
        return this.aircraft == AircraftType.F22_RAPTOR
                ? ModItems.STEALTH_PLATE.get() : ModItems.AIRFRAME_PANEL.get();
    }

    /**
     * Destroys the aircraft. Ships start sinking; aircraft explode, drop two structure items and are removed.
     */
    private void destroyAircraft(DamageSource source) {

        // Clients never destroy; the server runs this once.
        if (this.destroyed || level().isClientSide()) {

            return;
        }
        if (this.bossOf != null) {

            // The boss is reported once, and the field cleared, so a second call cannot report it
            // again.
            Campaign.onBossDown((ServerLevel) level(), this.bossOf);
            this.bossOf = null;
        }
        // Team games and missions are told about the kill before the wreck is handled.
        TeamDogfight.onAircraftDestroyed(this, source);
        if (this.missionRole != Missions.Role.NONE) {

            Missions.onShotDown(this);
            this.missionRole = Missions.Role.NONE;
        }

        if (this.aircraft.isNaval()) {

            // Ships stay in the world as sinking hulls. Riders are let off, effects play, and the
            // hold spills.
            this.destroyed = true;
            this.dismountPermitted = true;
            this.ejectPassengers();
            ServerLevel naval = (ServerLevel) level();
            Vec3 at = position().add(0, cgHeight(), 0);
            naval.sendParticles(ParticleTypes.EXPLOSION_EMITTER, at.x, at.y, at.z,
                    2, 2, 1, 2, 0);
            naval.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y + 1, at.z, 60,
                    3, 1.5, 3, 0.05);
            naval.playSound(null, at.x, at.y, at.z, ModSounds.CATASTROPHIC_EXPLOSION.get(),
                    SoundSource.BLOCKS, 4F, 0.7F);
            this.entityData.set(DATA_SINKING, true);
            Containers.dropContents(level(), this, this.cargo);
            // Only AI-crewed ships leave salvage.
            if (this.enemyPilot != null || this.navalAi != null) {

                EnemySalvage.onShotDown(this, source);
            }
            // Clearing the naval AI does not clear the hostile flag, because this sets the field
            // directly instead of calling setNavalAi.
            this.navalAi = null;
            return; // the hull stays until it has sunk
        }
        this.destroyed = true;
        this.dismountPermitted = true;
        ejectPassengers();
        ServerLevel server = (ServerLevel) level();
        Vec3 blastCenter = position().add(0.0, cgHeight(), 0.0);
        float base = F22Config.CATASTROPHIC_EXPLOSION_POWER.get().floatValue();
        // A base power of zero in the config turns off the explosion, the effects and the distant
        // rumble.
        if (base > 0.0F) {

            float power = catastrophicExplosionPower(base, this.fuel.fraction(),
                    this.weapons.missiles(MissileType.BASIC) + this.weapons.missiles(MissileType.ADVANCED),
                    this.weapons.cannonAmmo());

            // Clients play the catastrophic-explosion effect from this event.
            server.broadcastEntityEvent(this, EVENT_CATASTROPHIC_EXPLOSION);

            Level.ExplosionInteraction interaction = F22Config.CATASTROPHIC_EXPLOSION_BREAKS_BLOCKS.get().booleanValue()
                    ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE;
            // Damage from the blast is attributed to whoever caused the destruction.
            server.explode(this, ModDamageTypes.source(server, ModDamageTypes.AIRCRAFT_CRASH,
                            this, source.getEntity()),
                    null, blastCenter.x, blastCenter.y, blastCenter.z, power,
                    F22Config.CATASTROPHIC_EXPLOSION_FIRE.get().booleanValue(), interaction,
                    ParticleTypes.EXPLOSION, ParticleTypes.EXPLOSION_EMITTER,
                    Compat.explosionBlockParticles(),
                    ModSounds.CATASTROPHIC_EXPLOSION.holder());
            spawnWreckParticles(server, blastCenter, power);
            sendDistantRumble(server, blastCenter);
        }
        // Two structure items and the hold's contents are dropped before removal.
        Compat.spawnAtLocation(this, new ItemStack(structureItem(), 2));
        Containers.dropContents(level(), this, this.cargo);
        if (this.enemyPilot != null) {

            EnemySalvage.onShotDown(this, source);
        }
        discard();
    }

    /** Explosion power grows with remaining fuel, missiles and cannon rounds, capped at 16. */
    public static float catastrophicExplosionPower(float basePower, float fuelFraction,
            int remainingMissiles, int remainingCannonRounds) {

        // Fuel adds up to 2.5, each missile 0.5, and any cannon ammo a flat 0.5. For example, base
        // 4 with half fuel, 4 missiles and ammo gives 4 + 1.25 + 2 + 0.5 = 7.75.
        float powerFromFuel = 2.5F * fuelFraction;
        float powerFromMissiles = 0.5F * remainingMissiles;
        float powerFromCannon = remainingCannonRounds > 0 ? 0.5F : 0F;
        return Math.min(16F, basePower + powerFromFuel + powerFromMissiles + powerFromCannon);
    }

    /** Fire, smoke and debris, spread with the explosion's power. */
    private void spawnWreckParticles(ServerLevel server, Vec3 at, float power) {

        // The spread grows by a quarter block per unit of power. For example, power 8 gives a
        // spread of 3.
        double spread = 1.0 + power * 0.25;
        server.sendParticles(ParticleTypes.EXPLOSION_EMITTER, at.x, at.y, at.z,
                3, spread, spread * 0.5, spread, 0.0);
        server.sendParticles(ParticleTypes.FLAME, at.x, at.y, at.z, 90,
                spread, spread * 0.6, spread, 0.3);
        server.sendParticles(ParticleTypes.LAVA, at.x, at.y, at.z, 40,
                spread, spread * 0.5, spread, 0.0);
        server.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y + 1.0, at.z, 70,
                spread * 1.5, spread, spread * 1.5, 0.1);
        server.sendParticles(Compat.itemParticle(structureItem()), at.x, at.y, at.z, 80,
                spread, spread * 0.5, spread, 0.9);
    }

    /**
     * Players between 64 and 512 blocks away hear a distant explosion, quieter with distance.
     */
    private void sendDistantRumble(ServerLevel server, Vec3 at) {

        for (ServerPlayer player : server.players()) {

            double distance = player.position().distanceTo(at);
            // Only players between 64 and 512 blocks away hear the rumble; nearer players hear the
            // real explosion.
            if (distance <= 64.0 || distance > 512.0) {

                continue;
            }

            // Played 24 blocks from the listener in the explosion's direction.
            Vec3 heard = player.getEyePosition().add(
                    at.subtract(player.getEyePosition()).normalize().scale(24.0));
            // Volume falls linearly from 1.6 toward 0 at 512 blocks, never below 0.35. For
            // example, 256 blocks gives 0.8.
            float volume = (float) Math.max(0.35, 1.6 * (1.0 - distance / 512.0));
            // Sent to that player alone, 24 blocks from their eyes in the explosion's direction,
            // so it is always in hearing range.
            player.connection.send(new ClientboundSoundPacket(ModSounds.EXPLOSION_FAR.holder(),
                    SoundSource.NEUTRAL, heard.x, heard.y, heard.z, volume,
                    0.9F + this.random.nextFloat() * 0.15F, this.random.nextLong()));
        }
    }

    @Override
    public void handleEntityEvent(byte id) {

        // Custom event bytes go to the client hooks; all others pass to vanilla handling.
        if (id == EVENT_CATASTROPHIC_EXPLOSION) {

            SidedHooks.catastrophicExplosion.accept(this);
        } else if (id == EVENT_WING_LOST) {

            SidedHooks.wingLost.accept(this);
        } else {

            super.handleEntityEvent(id);
        }
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {

        // Landings are handled by the impact model.
        return false;
    }

    private void triggerSonicBoom() {

        // The counter bump tells every client to play its boom effect.
        this.entityData.set(DATA_BOOM_COUNTER, this.entityData.get(DATA_BOOM_COUNTER) + 1);
        level().playSound(null, getX(), getY() + cgHeight(), getZ(), ModSounds.SONIC_BOOM.get(),
                SoundSource.NEUTRAL, 10F, 0.9F + this.random.nextFloat() * 0.15F);

        // The shockwave pushes nearby entities away, weaker with distance.
        double radius = F22Config.SONIC_BOOM_SHOCKWAVE_RADIUS.get().doubleValue();
        double strength = F22Config.SONIC_BOOM_KNOCKBACK.get().doubleValue();
        // A zero radius or strength in the config disables the shockwave.
        if (radius <= 0 || strength <= 0) {

            return;
        }
        Vec3 center = position().add(0, cgHeight(), 0);
        // Skips riders, projectiles, part entities and spectators.
        for (Entity target : level().getEntities(this, getBoundingBox().inflate(radius),
                entity -> !hasPassenger(entity) && !(entity instanceof Projectile) && !Platform.isPartEntity(entity)
                        && !entity.isSpectator())) {

            Vec3 away = target.position().subtract(center);
            double distance = away.length();
            if (distance < 0.001 || distance > radius) {

                continue;
            }
            // The push falls off linearly with distance. For example, 5 blocks out in a radius of
            // 20 gets 75% strength.
            double falloff = 1.0 - distance / radius;
            Vec3 push = away.normalize().scale(strength * falloff);
            // Vertical push is halved, plus a small lift of 0.1 times the falloff.
            target.push(push.x, push.y * 0.5 + 0.10 * falloff, push.z);
            // Forces the velocity change to reach the pushed entity's client.
            target.syncVelocity = true;
        }
    }

    /** Bumps the cannon counter; clients play the firing effects on the change. */
    public void onCannonFired() {

        // Called by the weapon system for each shot.
        this.entityData.set(DATA_CANNON_COUNTER, this.entityData.get(DATA_CANNON_COUNTER) + 1);
    }

    public void playServerSound(SoundEvent sound, float volume, float pitch) {

        if (!level().isClientSide()) {

            // Played at the CG for everyone in range.
            level().playSound(null, getX(), getY() + cgHeight(), getZ(), sound,
                    SoundSource.NEUTRAL, volume, pitch);
        }
    }

    @Override
    public boolean isPickable() {

        // Stays pickable while wrecked, until removed.
        return !isRemoved();
    }

    @Override
    public boolean isAlwaysTicking() {

        // Ticks everywhere, so flight continues outside player-loaded areas.
        return true;
    }

    @Override
    public float getPickRadius() {

        // The pick radius grows the pick box beyond the hitbox.
        return PICK_MARGIN;
    }

    @Override
    public boolean canBeCollidedWith(@Nullable Entity entity) {

        // Riders never collide with their own vehicle.
        return !isRemoved() && !this.destroyed && (entity == null || entity.getVehicle() != this);
    }

    @Override
    public boolean canCollideWith(Entity other) {

        // Aircraft only collide with the parts of other carriers.
        if (other instanceof AircraftPartEntity part) {

            // Another aircraft's part only collides when it belongs to a carrier, so aircraft can
            // land on a deck.
            return part.getParent() != this && part.getParent().aircraft().isCarrier()
                    && super.canCollideWith(other);
        }
        // Aircraft pass through each other's main boxes.
        return !(other instanceof AircraftEntity) && super.canCollideWith(other);
    }

    @Override
    public boolean isPushable() {

        // Never pushed by entities; all motion comes from physics.
        return false;
    }

    @Override
    public float maxUpStep() {

        // A slowly taxiing aircraft can climb one-block steps.
        return this.onGround() && this.flight.speed() < 0.6 ? 1.0F : 0F;
    }

    public ItemStack getPickResult() {

        return new ItemStack(ModItems.aircraftItem(this.aircraft));
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSqr) {

        // Renders out to 512 blocks.
        return distanceSqr < 512.0 * 512.0;
    }

    @Override
    public AABB getBoundingBoxForCulling() {

        // The culling box is enlarged beyond the hitbox.
        return getBoundingBox().inflate(8, 4, 8);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {

        // Builds a plain tag so the same writer serves both world saves and hangar items.
        CompoundTag tag = new CompoundTag();
        writeF22(tag);
        Nbt.write(output, tag);
    }

    /** Writes the aircraft's state, shared by world saves and the portable hangar. */
    private void writeF22(CompoundTag tag) {

        // The attitude is stored as the raw quaternion, not as Euler angles, so no pitch or roll
        // is lost.
        Quaternionf q = this.flight.orientation;
        tag.putFloat("QX", q.x);
        tag.putFloat("QY", q.y);
        tag.putFloat("QZ", q.z);
        tag.putFloat("QW", q.w);
        tag.putFloat("Throttle", this.flight.throttle);
        this.engine.save(tag);
        this.fuel.save(tag);
        this.damage.save(tag);
        this.gear.save(tag);
        this.weapons.save(tag);
        this.countermeasures.save(tag);
        this.chaff.save(tag);
        tag.putBoolean("EjectionSeat", this.ejectionSeat);
        tag.putBoolean("CanopyJettisoned", this.canopyJettisoned);
        tag.putBoolean("HookDown", this.hookDown);
        // Battery and oxygen are stored only for submarines, and the ramp and cargo only for types
        // with a hold.
        if (this.aircraft.isSubmarine()) {

            tag.putFloat("Battery", this.battery);
            tag.putFloat("Oxygen", this.oxygen);
        }
        if (this.aircraft.hasCargoHold()) {

            tag.putBoolean("RampOpen", this.rampOpen);
            tag.put("Cargo", Compat.saveItems(level(), this.cargo));
        }

        if (this.ownerId != null) {

            Nbt.putUUID(tag, "Owner", this.ownerId);
        }

        // The paint index is stored as an int; readF22 clamps it on load.
        tag.putInt("Paint", paintScheme());
        // Overheat smoke is not saved; the chosen colour is.
        tag.putInt("Smoke", smokeColour() == OVERHEAT_SMOKE ? this.smokeBeforeOverheat : smokeColour());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {

        readF22(Nbt.read(input));
    }

    /** Reads the aircraft's state, clamping values and resetting transient state. */
    private void readF22(CompoundTag tag) {

        // Missing keys read as 0, which gives a zero quaternion, so the finite check below guards
        // the load.
        Quaternionf q = new Quaternionf(
                Nbt.getFloat(tag, "QX"), Nbt.getFloat(tag, "QY"),
                Nbt.getFloat(tag, "QZ"), Nbt.getFloat(tag, "QW"));
        if (AircraftMath.isFinite(q)) {

            this.flight.orientation.set(q).normalize();
        } else {

            // A bad stored attitude falls back to the entity's saved yaw, level.
            this.flight.orientation.set(AircraftMath.fromYaw(getYRot()));
        }
        this.prevOrientation.set(this.flight.orientation);
        // The stored throttle is clamped to 0..1.
        this.flight.throttle = Mth.clamp(Nbt.getFloat(tag, "Throttle"), 0F, 1F);
        this.engine.load(tag);
        this.fuel.load(tag);
        this.damage.load(tag);
        this.gear.load(tag);
        this.weapons.load(tag);
        this.countermeasures.load(tag);
        this.chaff.load(tag);
        // A tag with no seat entry counts as seats installed.
        this.ejectionSeat = !tag.contains("EjectionSeat") || Nbt.getBoolean(tag, "EjectionSeat");
        this.canopyJettisoned = Nbt.getBoolean(tag, "CanopyJettisoned");
        // The hook is only restored on tailhook types, and it starts fully in its saved position.
        this.hookDown = this.aircraft.hasTailhook() && Nbt.getBoolean(tag, "HookDown");
        this.hookProgress = this.hookDown ? 1F : 0F;
        if (this.aircraft.isSubmarine()) {

            // Missing values default to full charge and full oxygen.
            this.battery = tag.contains("Battery")
                    ? Mth.clamp(Nbt.getFloat(tag, "Battery"), 0F, 1F) : 1F;
            this.oxygen = tag.contains("Oxygen")
                    ? Mth.clamp(Nbt.getFloat(tag, "Oxygen"), 0F, 1F) : 1F;
        }
        if (this.aircraft.hasCargoHold()) {

            this.rampOpen = Nbt.getBoolean(tag, "RampOpen");
            // The ramp starts fully at its saved position, with no slew on load.
            this.rampProgress = this.prevRampProgress = this.rampOpen ? 1F : 0F;
            Compat.loadItems(level(), tag, "Cargo", this.cargo);
        }

        this.prevHookProgress = this.hookProgress;
        this.ownerId = Nbt.getUUID(tag, "Owner");

        // Clamped so a stale save cannot name a scheme or colour past the tables.
        this.entityData.set(DATA_PAINT, Mth.clamp(Nbt.getInt(tag, "Paint"), 0,
                PaintSchemes.COUNT - 1));
        this.entityData.set(DATA_SMOKE, (byte) Mth.clamp(Nbt.getInt(tag, "Smoke"), 0, SMOKE_COLOURS.length - 1));
        // Movement checks restart from the loaded position.
        this.lastServerPos = position();
        // On the server, the synced values are refreshed from the loaded systems.
        syncData();
    }

    /** The translation key explaining why the portable hangar cannot store this aircraft, or null when it can. */
    @Nullable
    public String hangarRefusal(Player player) {

        // Checks run in a fixed order, and the first failure's message key is returned.
        if (this.destroyed || isRemoved() || isHostile()) {

            return "message.oblenix.hangar_unavailable";
        }

        if (isVehicle()) {

            return "message.oblenix.hangar_occupied";
        }

        // The aircraft must be grounded and below 0.05 horizontal speed.
        if (!onGround() || measuredVelocity().horizontalDistance() > 0.05) {

            return "message.oblenix.hangar_not_parked";
        }

        // Owned aircraft can only be stored by their owner or a game master.
        if (this.ownerId != null && !this.ownerId.equals(player.getUUID())
                && !Compat.isGamemaster(player)) {

            return "message.oblenix.hangar_not_owner";
        }

        return null;
    }

    /** The aircraft's state for the portable hangar, stored cold with the gear down. */
    public CompoundTag saveHangarState() {

        CompoundTag tag = new CompoundTag();
        writeF22(tag);
        // The type id is stored so the hangar item can create the right entity type.
        tag.putString("AircraftType", this.aircraft.id);
        // Written after writeF22, so these values replace any same-named entries and the stored
        // aircraft comes back cold, with the gear down.
        tag.putBoolean("EngineRunning", false);
        tag.putInt("EngineSpool", 0);
        tag.putFloat("Throttle", 0F);
        tag.putBoolean("GearDown", true);
        tag.putFloat("GearProgress", 1F);
        return tag;
    }

    /** Restores a hangar-stored aircraft, facing {@code yaw}. */
    public void loadHangarState(CompoundTag tag, float yaw) {

        readF22(tag);
        // Restores attitude and motion for the new spot without the refill initialiseOrientation
        // would do.
        initialiseOrientationOnly(yaw);
        syncData();
    }

    /** Resets heading and motion without refilling the aircraft. */
    private void initialiseOrientationOnly(float yaw) {

        // Resets the attitude and velocity and clears the position track, but keeps fuel, stores
        // and damage.
        this.flight.orientation.set(AircraftMath.fromYaw(yaw));
        this.prevOrientation.set(this.flight.orientation);
        this.flight.velocity = Vec3.ZERO;
        this.measuredVelocity = Vec3.ZERO;
        this.lastServerPos = position();
        this.trackSize = 0;
        this.damage.ensureInitialised();
    }

    public FlightState flight() {
        return this.flight;
    }

    public Quaternionf getRenderOrientation(float partialTick) {

        // Slerps from last tick's attitude by the partial tick, for smooth rendering between
        // ticks.
        return new Quaternionf(this.prevOrientation).slerp(this.flight.orientation, partialTick);
    }

    public void setClientInput(FlightInput input) {

        this.clientInput = input;
    }

    /** The local pilot's current input. */
    public FlightInput getClientInput() {

        return this.clientInput;
    }

    public Vec3 measuredVelocity() {

        // Clients use the predicted or observed flight velocity; the server uses its own estimate.
        return level().isClientSide() ? this.flight.velocity : this.measuredVelocity;
    }

    public boolean isLocallyPiloted() {

        // True only on the client whose player is flying this craft.
        return level().isClientSide() && Compat.isLocallyControlled(this);
    }

    /** The synced speed on observers' clients, the simulated speed otherwise. */
    public double getAirspeed() {

        // The local pilot and the server use the simulated speed; observers read the synced,
        // rounded value.
        return isLocallyPiloted() || !level().isClientSide()
                ? this.flight.speed() : this.entityData.get(DATA_SPEED);
    }

    public float getThrottle() {
        return this.flight.throttle;
    }

    /** Speed as a fraction of the surface speed, negative when going astern. */
    public float getNavalSpeedFraction() {

        AircraftType.NavalSpec naval = this.aircraft.naval;
        // Non-naval types report 0.
        if (naval == null) {

            return 0F;
        }
        // The sign follows the throttle, so running astern reads negative.
        return (float) (getAirspeed() / naval.surfaceSpeed()) * (getThrottle() < 0 ? -1F : 1F);
    }

    public boolean isAfterburnerLit() {

        // The local pilot sees its predicted flag without waiting for the sync.
        return isLocallyPiloted() ? this.flight.afterburnerLit : this.entityData.get(DATA_AFTERBURNER);
    }

    public boolean isEngineRunning() {
        return this.entityData.get(DATA_ENGINE_RUNNING);
    }

    public float getEnginePower() {
        return this.entityData.get(DATA_POWER);
    }

    public float getFuelFraction() {
        return this.entityData.get(DATA_FUEL);
    }

    public float getIntegrityFraction() {
        return this.entityData.get(DATA_INTEGRITY);
    }

    public float getEngineHealth() {
        return this.entityData.get(DATA_ENGINE_HEALTH);
    }

    public boolean isGearDownTarget() {
        return this.entityData.get(DATA_GEAR_DOWN);
    }

    public LandingGearSystem gear() {
        return this.gear;
    }

    public WeaponType getSelectedWeapon() {
        return WeaponType.byOrdinal(this.entityData.get(DATA_WEAPON));
    }

    public int getCannonAmmo() {
        return this.entityData.get(DATA_CANNON_AMMO);
    }

    public int getMissileCount(MissileType type) {
        // Both halves of the packed counts are needed to recover any one kind.
        return WeaponSystem.unpackMissiles(this.entityData.get(DATA_MISSILES), this.entityData.get(DATA_MISSILES_HIGH), type);
    }

    /** The store on a station, from the synced load-out. */
    public MissileType stationStore(int station) {
        // Unpacked from the synced load-out, so clients see the current store on each station.
        return Loadout.unpack(this.aircraft, this.entityData.get(DATA_LOADOUT), station);
    }

    /** How many of a store kind the aircraft can carry. */
    public int getMissileCapacity(MissileType type) {

        // The server asks the weapon system directly.
        if (!level().isClientSide()) {

            return this.weapons.capacity(type);
        }
        // Types without stations use the type's fixed capacity.
        if (this.aircraft.stations.isEmpty()) {

            return this.aircraft.missileCapacity(type);
        }
        // With stations, the capacity is the number of stations currently holding this store.
        int n = 0;
        for (int i = 0; i < this.aircraft.stations.size(); i++) {

            if (stationStore(i) == type) {

                n++;
            }
        }
        return n;
    }

    /** Changes the store on one station, on the ground only; unloaded stores go to the player. */
    public void setStationStore(ServerPlayer player, int station, MissileType store) {

        // A non-passenger must be within 12 blocks. Wrecks refuse everyone.
        if (!hasPassenger(player) && player.distanceToSqr(this) > 12.0 * 12.0
                || this.destroyed) {

            return; // crew or ground crew
        }
        // Stores change only on the ground, at below 0.05 horizontal speed.
        if (!onGround() || this.measuredVelocity.horizontalDistance() > 0.05) {

            Compat.message(player, Component.translatable("message.oblenix.loadout_ground")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // A negative result means the change was refused. A positive one is the number of stores
        // taken off, of the weapon system's unloaded type.
        int unloaded = this.weapons.setStation(station, store);
        if (unloaded < 0) {

            return;
        }
        if (unloaded > 0) {

            ItemStack refund = new ItemStack(this.weapons.unloadedType.item(), unloaded);
            // Unloaded stores go to the inventory, or drop at the player's feet when it is full.
            if (!player.getInventory().add(refund)) {

                player.drop(refund, false, Prediction.SERVER_ONLY);
            }
        }
        playServerSound(ModSounds.RELOAD.get(), 0.8F, 1.1F);
        syncData();
    }

    public int getFlareCount() {
        // Clients read the low 16 bits of the packed value; chaff on the next line uses the high
        // 16 bits.
        return level().isClientSide() ? this.entityData.get(DATA_FLARES) & 0xFFFF : this.countermeasures.flares();
    }

    public int getChaffCount() {
        return level().isClientSide() ? this.entityData.get(DATA_FLARES) >>> 16 : this.chaff.flares();
    }

    public boolean isJamming() {
        return this.entityData.get(DATA_ECM);
    }

    /**
     * The range at which a radar of {@code radarRange} detects this aircraft: scaled by the radar
     * signature, which open bays raise on stealth aircraft and jamming changes, never below the
     * visual range.
     */
    public double radarDetectionRange(double radarRange) {
        double s = this.aircraft.radarSignature();
        // Stealth types (signature below 1) with any bay open show 2.5 times their signature,
        // capped at 1.
        if (s < 1.0 && this.weapons.anyBayOpen()) {

            s = Math.min(1.0, s * 2.5);
        }

        if (isJamming()) {

            // Jamming raises a stealth signature to at least 0.7, and cuts any other signature to
            // 60%.
            s = s < 1.0 ? Math.max(s, 0.7) : s * 0.6;
        }

        // Never less than the visual range. For example, signature 0.1 against a 400-block radar
        // gives 40, raised to 110; jamming raises it to 0.7, giving 280.
        return Math.max(VISUAL_DETECTION_RANGE, radarRange * s);
    }

    /** The crew's load factor: predicted for the local pilot, synced otherwise. */
    public double getCrewGLoad() {
        if (isLocallyPiloted()) {

            // The local pilot sees its own predicted G.
            return this.flight.gLoad;
        }
        return level().isClientSide() ? this.entityData.get(DATA_G_LOAD) : this.crewGLoad;
    }

    public CrewGSystem crewG() {
        return this.crewG;
    }

    /** The bay door animation tick; negative when closed. */
    public float getBaySequenceTick(WeaponBay bay, float partialTick) {

        if (level().isClientSide()) {

            // Clients add the partial tick for smooth doors, capped at 28. The server unpacks its
            // own packed state.
            float t = this.clientBayTicks[bay.index];
            return t < 0 ? -1F : Math.min(t + partialTick, 28F);
        }
        return WeaponSystem.unpackBay(this.weapons.packBays(), bay);
    }

    /** Pitch, roll and yaw control deflections. */
    public float[] getControlDeflections() {

        if (isLocallyPiloted()) {

            // The local pilot sees its live input; everyone else sees the synced packed axes.
            return new float[]{this.clientInput.pitch(), this.clientInput.roll(), this.clientInput.yaw()};
        }
        int packed = this.entityData.get(DATA_CONTROLS);
        return new float[]{FlightInput.unpackPitch(packed), FlightInput.unpackRoll(packed), FlightInput.unpackYaw(packed)};
    }

    public FlightMode getFlightMode() {
        return this.flight.mode();
    }

    /** Client ticks since the last sonic boom. */
    public long ticksSinceSonicBoom() {
        return this.tickCount - this.lastBoomClientTick;
    }

    public double getAltitudeAboveGround() {
        // Height above the motion-blocking heightmap at this column, never negative.
        int surface = level().getHeight(Heightmap.Types.MOTION_BLOCKING, getBlockX(), getBlockZ());
        return Math.max(0, getY() - surface);
    }

    public boolean isDestroyed() {

        return this.destroyed;
    }

    public boolean hasEjectionSeat() {

        return level().isClientSide() ? this.entityData.get(DATA_EJECTION_SEAT) : this.ejectionSeat;
    }

    public boolean isCanopyJettisoned() {

        return level().isClientSide() ? this.entityData.get(DATA_CANOPY_JETTISONED) : this.canopyJettisoned;
    }

    public boolean isParked() {
        return this.flight.parked;
    }

    public boolean isBraking() {
        return this.flight.braking && this.flight.onGround;
    }

    /** Interpolated sweep angle, degrees. */
    public float getWingSweep(float partialTick) {
        return Mth.lerp(partialTick, this.prevWingSweep, this.wingSweep);
    }

    /** Sweep position mapped onto 0..1 between 20 and 68 degrees. */
    public float sweepFraction(float partialTick) {

        // Maps 20 degrees to 0 and 68 to 1. For example, 44 degrees gives 0.5; flightParams feeds
        // this into the type's parameters.
        return (getWingSweep(partialTick) - 20F) / (68F - 20F);
    }

    public boolean isHookDownTarget() {
        return this.hookDown;
    }

    /** Interpolated tailhook position, 0 = stowed, 1 = deployed — for the renderer. */
    public float getHookProgress(float partialTick) {
        // Interpolated between last tick's and this tick's slewed hook position.
        return Mth.lerp(partialTick, this.prevHookProgress, this.hookProgress);
    }

    public AircraftAnimationState animation() {
        return this.animation;
    }
}
