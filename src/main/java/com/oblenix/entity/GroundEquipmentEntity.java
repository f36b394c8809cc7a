/*
 * Runs stationary ground equipment (air-defence launchers, a gun, a munitions loader, a fuel truck
 * and a radar console) as one entity class whose behaviour is picked by a fixed EquipmentKind.
 * Each server tick applies gravity, counts down a shared cooldown, then dispatches to one per-kind
 * routine; antenna and ship-radar kinds do nothing on tick, but they widen the range of Patriot
 * and console sites within 64 blocks. Turret yaw, elevation, a per-kind stock count, an action
 * counter and the hostile flag are synced to clients, which only interpolate them. Player clicks
 * reload or subscribe through interact, damage either dismantles or wears the entity down, and the
 * save data rebuilds the synced stock. The console depends on a static player-to-console map that
 * interact fills and tickConsole reads and prunes.
 */
package com.oblenix.entity;

import com.oblenix.Compat;
import com.oblenix.Nbt;
import com.oblenix.config.F22Config;
import com.oblenix.entity.projectile.CannonRoundEntity;
import com.oblenix.entity.projectile.MissileEntity;
import com.oblenix.flight.AircraftMath;
import com.oblenix.network.ArcadePacket;
import com.oblenix.registry.ModEntities;
import com.oblenix.registry.ModItems;
import com.oblenix.registry.ModSounds;
import com.oblenix.weapon.MissileType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Air defence, logistics and command gear. One class, several kinds — each a
 * fixture (no seats) that does one job from a short, scripted tick.
 *
 * <ul>
 *   <li><b>Patriot</b> — slews to the nearest visible foe inside 450 m, locks,
 *       fires; four rounds in the box.</li>
 *   <li><b>CIWS</b> — engages burning hostile missiles inside 84 m first, then
 *       any visible foe jet inside 140 m.</li>
 *   <li><b>Loader</b> — hands one store every 40 ticks to a friendly, grounded,
 *       stationary jet within 10 blocks.</li>
 *   <li><b>Fuel truck</b> — the same neighbourhood, fuel instead: up to 60 every 10 ticks.</li>
 *   <li><b>Console</b> — feeds the player's radar scope with up to 60 aircraft,
 *       range scaled by a nearby antenna.</li>
 * </ul>
 * Radar antennas and ship radars have no tick behaviour of their own.
 */
public class GroundEquipmentEntity extends Entity {

    /**
     * Turret yaw in degrees, written on the server by place, slew and turnTo; the value is never
     * wrapped, so it can drift past ±180.
     */
    private static final EntityDataAccessor<Float> DATA_TURRET = SynchedEntityData.defineId(GroundEquipmentEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Barrel or launcher elevation in degrees, changed gradually by elevate; positive values point
     * upward.
     */
    private static final EntityDataAccessor<Float> DATA_ELEVATION = SynchedEntityData.defineId(GroundEquipmentEntity.class, EntityDataSerializers.FLOAT);
    /** Generic "how full am I": Patriot rounds, loader stores, fuel truck litres. */
    private static final EntityDataAccessor<Integer> DATA_STOCK = SynchedEntityData.defineId(GroundEquipmentEntity.class, EntityDataSerializers.INT);
    /** Bumps on every action so the client can react to it. */
    private static final EntityDataAccessor<Integer> DATA_ACTION = SynchedEntityData.defineId(GroundEquipmentEntity.class, EntityDataSerializers.INT);
    /**
     * Which side the site fights for; isFoe and isHostileMissile both invert their test on this
     * flag.
     */
    private static final EntityDataAccessor<Boolean> DATA_HOSTILE = SynchedEntityData.defineId(GroundEquipmentEntity.class, EntityDataSerializers.BOOLEAN);

    /** Patriot reload capacity and engagement envelope. */
    public static final int PATRIOT_ROUNDS = 4;
    /**
     * Patriot search radius in blocks before the antenna factor; with an antenna it becomes 450 ×
     * 1.6 = 720.
     */
    public static final double PATRIOT_RANGE = 450.0;
    /**
     * Aircraft engagement radius for the gun; tickCiws also uses its square as the starting
     * distance cap for missiles.
     */
    public static final double CIWS_RANGE = 140.0;
    /**
     * Console scope radius; a nearby antenna multiplies it by 4, giving 2800, which is sent to the
     * client as the first int.
     */
    public static final double CONSOLE_RANGE = 700.0;
    /** Radius within which a radar antenna extends this site's range. */
    public static final double ANTENNA_LINK = 64.0;
    /**
     * Upper bound on the loader's total stores across all types, checked against DATA_STOCK when a
     * player adds items.
     */
    public static final int LOADER_CAPACITY = 32;
    /**
     * Fuel ceiling used when players add fuel items and by fillUp.
     */
    public static final double TRUCK_CAPACITY = 4000.0;

    /**
     * Static, so it is shared by every console in every level: it maps a player UUID to the entity
     * id of the console that player last used. An entry is removed only when that console's tick
     * finds the player more than 12 blocks away.
     */
    private static final Map<UUID, Integer> SCOPE_USERS = new HashMap<>();

    /**
     * Fixed at construction; it selects the tick routine, starting health, interact branch and
     * what DATA_STOCK counts.
     */
    private final EquipmentKind kind;
    /**
     * Hit points left; it starts at kind.health and is restored from the save.
     */
    private int health;
    /**
     * Ticks until the next Patriot launch or gun burst. tick decrements it before dispatch, and
     * firing requires exactly 0.
     */
    private int cooldown;
    /**
     * Number of on-target ticks the Patriot has gathered; a launch needs 40.
     */
    private int lock;
    /**
     * Entity id of the current Patriot target, or -1. It is not saved, and ids are only meaningful
     * within the running level.
     */
    private int targetId = -1;

    /**
     * Truck fuel kept as a double; DATA_STOCK carries only its rounded value.
     */
    private double fuel;
    /**
     * Loader stock per MissileType, indexed by ordinal; readF22 rebuilds the loader's DATA_STOCK
     * from their sum.
     */
    private final int[] stores = new int[MissileType.values().length];

    /**
     * Copied at the start of every tick so turretYaw and elevation can blend last tick's value
     * with the current synced one.
     */
    public float prevTurret;
    public float prevElevation;

    /**
     * Patriots start with all four rounds; every other kind starts with a stock of 0 from
     * defineSynchedData.
     */
    public GroundEquipmentEntity(EntityType<? extends GroundEquipmentEntity> type, Level level, EquipmentKind kind) {
        super(type, level);
        this.kind = kind;
        this.health = kind.health;
        if (kind == EquipmentKind.PATRIOT) this.entityData.set(DATA_STOCK, PATRIOT_ROUNDS);
    }

    public EquipmentKind kind() { return kind; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Entity's constructor runs this during super(...), before kind is assigned, so these
        // defaults cannot depend on kind; that is why the constructor sets the Patriot's stock
        // afterwards.
        builder.define(DATA_TURRET, 0f);
        builder.define(DATA_ELEVATION, 0f);
        builder.define(DATA_STOCK, 0);
        builder.define(DATA_ACTION, 0);
        builder.define(DATA_HOSTILE, false);
    }

    /** Snap into place facing {@code yaw}. */
    public void place(Vec3 pos, float yaw, boolean hostile) {
        // Setting prevTurret as well stops the first rendered frame from swinging from 0 to the
        // placement yaw.
        Compat.moveTo(this, pos.x, pos.y, pos.z, yaw, 0f);
        this.entityData.set(DATA_TURRET, yaw);
        this.entityData.set(DATA_HOSTILE, hostile);
        this.prevTurret = yaw;
    }

    /**
     * rotLerp blends along the shorter arc, so going from 179 to -179 turns 2 degrees rather than
     * 358.
     */
    public float turretYaw(float partialTick) { return Mth.rotLerp(partialTick, prevTurret, entityData.get(DATA_TURRET)); }

    public float elevation(float partialTick) { return Mth.lerp(partialTick, prevElevation, entityData.get(DATA_ELEVATION)); }

    public int stock() { return entityData.get(DATA_STOCK); }

    public int actionCounter() { return entityData.get(DATA_ACTION); }

    public boolean isHostile() { return entityData.get(DATA_HOSTILE); }

    /**
     * Only the change in value matters to the client; after 2^31 actions the int wraps, and it is
     * still a change.
     */
    private void action() { entityData.set(DATA_ACTION, entityData.get(DATA_ACTION) + 1); }

    @Override
    public void tick() {
        // All kinds fall straight down when unsupported: the multiply zeroes horizontal motion,
        // and from rest the first fall step is (0 - 0.08) × 0.98 = -0.0784.
        super.tick();
        prevTurret = entityData.get(DATA_TURRET);
        prevElevation = entityData.get(DATA_ELEVATION);
        if (!onGround()) {
            setDeltaMovement(getDeltaMovement().add(0, -0.08, 0).multiply(0, 0.98, 0));
            move(MoverType.SELF, getDeltaMovement());
        }
        // Everything below runs on the server only; clients just interpolate the synced data.
        if (!(level() instanceof ServerLevel serverLevel)) return;
        // Because the decrement comes before the routine, setting cooldown = 70 on one tick lets
        // the routine fire again exactly 70 ticks later.
        if (cooldown > 0) cooldown--;

        // The default branch covers RADAR_ANTENNA, SHIP_RADAR and any other remaining kind.
        switch (kind) {
            case PATRIOT -> tickPatriot(serverLevel);
            case CIWS -> tickCiws(serverLevel);
            case MUNITIONS_LOADER -> tickLoader(serverLevel);
            case FUEL_TRUCK -> tickFuelTruck(serverLevel);
            case COMMAND_CONSOLE -> tickConsole(serverLevel);
            default -> {}
        }
    }

    private boolean antennaNearby(ServerLevel level) {
        // Searches a box inflated 64 blocks on every axis rather than a sphere. The Patriot calls
        // this on every tick and the console every 10 ticks.
        return !level.getEntitiesOfClass(GroundEquipmentEntity.class, getBoundingBox().inflate(ANTENNA_LINK),
                e -> e.kind == EquipmentKind.RADAR_ANTENNA || e.kind == EquipmentKind.SHIP_RADAR).isEmpty();
    }

    private boolean isFoe(AircraftEntity jet) {
        // Dead, destroyed, grounded and naval jets never count. A hostile site targets only jets
        // flown by a player who is neither creative nor spectator and whose jet is not
        // enemy-flagged; a friendly site targets any enemy-flagged jet, piloted or not.
        if (!jet.isAlive() || jet.isDestroyed() || jet.onGround() || jet.aircraft().isNaval()) return false;
        return isHostile() ? jet.getControllingPassenger() instanceof Player p && !p.isCreative() && !p.isSpectator()
                && !jet.isEnemyFlag() : jet.isEnemyFlag();
    }

    private boolean clearLine(ServerLevel level, Vec3 from, Vec3 to) {
        // True only when the block ray between the two points hits nothing; fluids are ignored, so
        // water never blocks the line.
        return level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    /** Nearest foe this site can see: within detection range, above the head, in line of sight. */
    private @Nullable AircraftEntity search(ServerLevel level, double range, Vec3 head) {
        // The candidate box is flattened to 0.6 of the range vertically. Distances are measured
        // from head rather than from the entity.
        AircraftEntity best = null;
        double best2 = Double.MAX_VALUE;
        for (AircraftEntity jet : level.getEntitiesOfClass(AircraftEntity.class,
                getBoundingBox().inflate(range, range * 0.6, range), this::isFoe)) {
            // The min lets a jet shrink its detection distance but never extend it: with range 450
            // and radarDetectionRange returning 200, a jet 300 blocks away is skipped.
            double seen = Math.min(range, jet.radarDetectionRange(range));
            double d2 = jet.distanceToSqr(head);
            // Anything not at least 6 blocks above the launcher head is ignored.
            if (d2 >= seen * seen || d2 >= best2 || jet.getY() <= head.y + 6) continue;
            // Runs last, so the ray cast is paid only for jets that are already closer than the
            // best found; the ray aims at the jet's cgHeight above its feet.
            if (!clearLine(level, head, jet.position().add(0, jet.cgHeight(), 0))) continue;
            best = jet;
            best2 = d2;
        }
        return best;
    }

    /** Slew the turret toward {@code bearing}; returns the residual error in degrees. */
    private float slew(float bearing, float rate) {
        // Example: with the turret at 170 and a bearing of -170, wrapDegrees(-340) = 20; at rate 3
        // the turret moves to 173 and the method returns 17.
        float current = entityData.get(DATA_TURRET);
        float diff = Mth.wrapDegrees(bearing - current);
        float step = Mth.clamp(diff, -rate, rate);
        entityData.set(DATA_TURRET, current + step);
        return Math.abs(diff - step);
    }

    private void elevate(float target, float rate) {
        // Moves at most rate degrees per call toward target, and stops exactly on it when closer
        // than that.
        float elev = entityData.get(DATA_ELEVATION);
        entityData.set(DATA_ELEVATION, elev + Mth.clamp(target - elev, -rate, rate));
    }

    private static float bearingTo(Vec3 from, Vec3 to) {
        // Uses Minecraft's yaw convention, where 0 faces +Z and bearings grow toward -X; a target
        // lying purely toward +X gives atan2(-1, 0) = -90.
        return (float) Math.toDegrees(Math.atan2(-(to.x - from.x), to.z - from.z));
    }

    // ── Patriot ─────────────────────────────────────────────────────────────

    private void tickPatriot(ServerLevel level) {
        // Both the search origin and the start of the line-of-sight ray.
        Vec3 head = position().add(0, 2.5, 0);
        double range = PATRIOT_RANGE * (antennaNearby(level) ? 1.6 : 1.0);
        // A full search runs only every 10 ticks. In between, the remembered target is kept while
        // it still passes isFoe, with no range or line-of-sight recheck.
        AircraftEntity target = tickCount % 10 == 0 ? search(level, range, head)
                : (targetId >= 0 && level.getEntity(targetId) instanceof AircraftEntity a && isFoe(a) ? a : null);
        // Storing -1 on a miss clears the memory, so the next non-search tick also finds nothing.
        this.targetId = target != null ? target.getId() : -1;

        if (target == null) {
            // Losing the target is one of only two things that clear lock; the other is a launch.
            lock = 0;
            elevate(0, 1.0f);
            return;
        }
        // Slews at 3°/tick while elevation climbs toward 45° at 1.5°/tick.
        float error = slew(bearingTo(head, target.position()), 3.0f);
        elevate(45.0f, 1.5f);
        // Ticks spent off-aim pause the count but do not reset it.
        if (error < 6.0f && entityData.get(DATA_ELEVATION) > 40.0f) lock++;
        // From elevation 0, the 27th tick first passes 40 (40.5), so a fresh engagement launches
        // no earlier than about 66 ticks after first sight.
        if (lock >= 40 && cooldown == 0 && stock() > 0) firePatriot(level, target);
    }

    private void firePatriot(ServerLevel level, AircraftEntity target) {
        MissileEntity missile = Compat.create(ModEntities.MISSILE.get(), level);
        // With no missile entity, nothing is spent and lock stays at 40, so the launch is retried
        // on the next tick.
        if (missile == null) return;
        // Round index 0–3 from rounds already fired: even rounds leave from one side and odd
        // rounds from the other, and each pair sits 0.9 higher. For example, stock 1 gives round
        // 3, side -0.55 and height 2.2 + 0.9 = 3.1.
        int round = PATRIOT_ROUNDS - stock();
        float yaw = entityData.get(DATA_TURRET);
        // In Minecraft a pitch of -45 points upward; the launch angle is fixed here and does not
        // follow DATA_ELEVATION.
        Vec3 dir = Vec3.directionFromRotation(-45f, yaw);
        Vec3 side = Vec3.directionFromRotation(0f, yaw + 90f).scale(round % 2 == 0 ? 0.55 : -0.55);
        Vec3 muzzle = position().add(0, 2.2 + (round / 2) * 0.9, 0).add(side).add(dir.scale(3.4));
        missile.setup(MissileType.SAM_HEAVY, this, null, muzzle, dir.scale(0.9), dir, target);
        level.addFreshEntity(missile);
        level.playSound(null, muzzle.x, muzzle.y, muzzle.z, ModSounds.MISSILE_LAUNCH.get(), SoundSource.BLOCKS, 8f, 0.6f);
        level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, muzzle.x, muzzle.y, muzzle.z, 30, 1.2, 0.6, 1.2, 0.04);
        level.sendParticles(ParticleTypes.FLAME, muzzle.x, muzzle.y, muzzle.z, 20, 0.4, 0.4, 0.4, 0.05);
        entityData.set(DATA_STOCK, stock() - 1);
        // After a launch the site needs both 70 ticks of cooldown and a fresh 40-tick lock, so a
        // full box empties over at least four engagements.
        cooldown = 70;
        lock = 0;
        action();
    }

    // ── CIWS ────────────────────────────────────────────────────────────────

    private void tickCiws(ServerLevel level) {
        // Both the aim origin and the muzzle base for the gun.
        Vec3 head = position().add(0, 2.6, 0);
        Entity target = null;
        // Starting at range² discards anything beyond 140 blocks, even inside a larger search box.
        double best2 = CIWS_RANGE * CIWS_RANGE;

        // Burning hostile missiles take priority over aircraft.
        for (MissileEntity m : level.getEntitiesOfClass(MissileEntity.class, getBoundingBox().inflate(84),
                m -> m.isMotorBurning() && m.getOwner() != this && isHostileMissile(m))) {
            // Missiles need no line of sight, unlike the aircraft search below.
            double d2 = m.distanceToSqr(head);
            if (d2 < best2) { best2 = d2; target = m; }
        }
        // Aircraft are considered only when no missile qualified; best2 still holds 140² here.
        if (target == null) {
            for (AircraftEntity jet : level.getEntitiesOfClass(AircraftEntity.class, getBoundingBox().inflate(CIWS_RANGE), this::isFoe)) {
                double d2 = jet.distanceToSqr(head);
                if (d2 < best2 && clearLine(level, head, jet.position().add(0, jet.cgHeight(), 0))) {
                    best2 = d2;
                    target = jet;
                }
            }
        }
        if (target == null) {
            elevate(10.0f, 2.0f);
            return;
        }
        // Lead the target along its own vector.
        Vec3 aim = target.getBoundingBox().getCenter()
                .add(target.getDeltaMovement().scale(Math.sqrt(best2) / 9.0));
        // The lead above uses distance / 9 because rounds fly 9 blocks per tick. A target 90
        // blocks away moving 2 blocks per tick is led 10 ticks, or 20 blocks, ahead.
        float error = slew(bearingTo(head, aim), 9.0f);
        Vec3 to = aim.subtract(head);
        // Pitch is taken above the horizontal, then clamped to -5..85 and slewed at up to 8°/tick.
        float pitch = (float) Math.toDegrees(Math.atan2(to.y, Math.sqrt(to.x * to.x + to.z * to.z)));
        elevate(Mth.clamp(pitch, -5f, 85f), 8.0f);

        // Only yaw error gates firing, not elevation; with cooldown at 0 the gun fires two rounds
        // every tick.
        if (error < 4.0f && cooldown == 0) {
            Vec3 dir = to.normalize();
            for (int i = 0; i < 2; i++) {
                CannonRoundEntity round = Compat.create(ModEntities.CANNON_ROUND.get(), level);
                // A failed creation skips just that round; the other still fires.
                if (round == null) continue;
                // Gaussian jitter with a deviation of 0.012 per axis on the unit direction; the
                // result is renormalised and scaled back to 9.
                Vec3 spread = new Vec3(random.nextGaussian(), random.nextGaussian(), random.nextGaussian()).scale(0.012);
                round.setupGround(this, head.add(dir.scale(1.6)), dir.add(spread).normalize().scale(9.0));
                level.addFreshEntity(round);
            }
            // The sound plays on every third tick rather than on every tick of the burst.
            if (tickCount % 3 == 0) level.playSound(null, head.x, head.y, head.z,
                    ModSounds.CANNON_FIRE.get(), SoundSource.BLOCKS, 4f, 1.25f);
            action();
            // Now and then, pause for a breather.
            if (random.nextInt(60) == 0) cooldown = 30;
        }
    }

    private boolean isHostileMissile(MissileEntity m) {
        // A missile's side comes from its launching jet's enemy flag, else from a ground-equipment
        // owner's hostile flag, else it counts as friendly. It is a threat when that side differs
        // from this site's; for example, a friendly gun engages missiles from enemy-flagged jets.
        boolean fromFoe = m.getLaunchingJet() instanceof AircraftEntity j ? j.isEnemyFlag()
                : (m.getOwner() instanceof GroundEquipmentEntity g && g.isHostile());
        return isHostile() != fromFoe;
    }

    // ── Logistics ───────────────────────────────────────────────────────────

    /** The nearest friendly, grounded, stationary, non-naval jet within reach. */
    private @Nullable AircraftEntity parkedAircraftNearby(ServerLevel level, double reach) {
        AircraftEntity best = null;
        // Starting at reach² excludes jets in the box corners, so the effective area is a sphere
        // measured from this entity's position.
        double best2 = reach * reach;
        for (AircraftEntity jet : level.getEntitiesOfClass(AircraftEntity.class, getBoundingBox().inflate(reach),
                j -> !j.isDestroyed() && !j.isHostile() && j.onGround() && j.measuredVelocity().horizontalDistance() < 0.05
                        && !j.aircraft().isNaval())) {
            double d2 = jet.distanceToSqr(this);
            if (d2 < best2) { best2 = d2; best = jet; }
        }
        return best;
    }

    private void tickLoader(ServerLevel level) {
        // At most one store every 40 ticks, and nothing happens while the loader is empty.
        if (tickCount % 40 != 0 || stock() <= 0) return;
        AircraftEntity jet = parkedAircraftNearby(level, 10);
        if (jet == null) return;
        // Types are tried in enum order; the first type the loader holds and the jet accepts
        // through loadStore gets exactly one round.
        for (MissileType type : MissileType.values()) {
            if (stores[type.ordinal()] > 0 && jet.loadStore(type)) {
                stores[type.ordinal()]--;
                entityData.set(DATA_STOCK, stock() - 1);
                action();
                turnTo(jet);
                level.playSound(null, jet.getX(), jet.getY(), jet.getZ(), ModSounds.RELOAD.get(), SoundSource.BLOCKS, 1f, 0.9f);
                return;
            }
        }
    }

    private void turnTo(Entity target) {
        // Snaps the turret to the jet's bearing in one step, with no slew.
        entityData.set(DATA_TURRET, bearingTo(position(), target.position()));
    }

    private void tickFuelTruck(ServerLevel level) {
        // Runs every 10 ticks while there is fuel. A full 4000 drained at 60 per pass takes 67
        // passes, or about 670 ticks.
        if (tickCount % 10 != 0 || fuel <= 0) return;
        AircraftEntity jet = parkedAircraftNearby(level, 12);
        if (jet == null) return;
        // Offer up to 60 per pass; the truck loses exactly what the jet took.
        double drawn = jet.pumpFuel(Math.min(fuel, 60.0));
        if (drawn > 0) {
            fuel -= drawn;
            // Clients see only the rounded integer.
            entityData.set(DATA_STOCK, (int) Math.round(fuel));
            action();
            // tickCount is already a multiple of 10 here, so the pump sound plays on every fourth
            // successful pass.
            if (tickCount % 40 == 0) level.playSound(null, getX(), getY(), getZ(),
                    ModSounds.FUEL_PUMP.get(), SoundSource.BLOCKS, 0.8f, 1.0f);
        }
    }

    // ── Command console ─────────────────────────────────────────────────────

    private void tickConsole(ServerLevel level) {
        // Scope updates go out every 10 ticks.
        if (tickCount % 10 != 0) return;
        double range = CONSOLE_RANGE * (antennaNearby(level) ? 4.0 : 1.0);
        for (ServerPlayer player : level.players()) {
            Integer console = SCOPE_USERS.get(player.getUUID());
            // console is unboxed against the int id, so the comparison is by value; players
            // subscribed to other consoles are skipped.
            if (console == null || console != getId()) continue;
            // Walking more than 12 blocks away ends the subscription without a final packet.
            if (player.distanceToSqr(this) > 12 * 12) {
                SCOPE_USERS.remove(player.getUUID());
                continue;
            }
            // Packet layout: ints[0] is the range and floats[0..1] are the console's x and z; each
            // jet then adds one flag int and four floats (x, z, y, yaw). Flag bits: 1 enemy flag,
            // 2 player-piloted, 4 naval, 8 grounded, and the aircraft ordinal from bit 8. For
            // example, an airborne enemy-flagged player jet of ordinal 3 gives 1 | 2 | 768 = 771.
            List<Integer> ints = new ArrayList<>();
            List<Float> floats = new ArrayList<>();
            ints.add((int) range);
            floats.add((float) getX());
            floats.add((float) getZ());
            for (AircraftEntity jet : level.getEntitiesOfClass(AircraftEntity.class,
                    getBoundingBox().inflate(range, 600, range), j -> j.isAlive() && !j.isDestroyed())) {
                // ints starts at size 1, so the break fires once 60 jets are added; the scope gets
                // at most 60. The box reaches 600 blocks up and down.
                if (ints.size() > 60) break;
                ints.add((jet.isEnemyFlag() ? 1 : 0)
                        | (jet.getControllingPassenger() instanceof Player ? 2 : 0)
                        | (jet.aircraft().isNaval() ? 4 : 0)
                        | (jet.onGround() ? 8 : 0)
                        | (jet.aircraft().ordinal() << 8));
                floats.add((float) jet.getX());
                floats.add((float) jet.getZ());
                floats.add((float) jet.getY());
                floats.add(AircraftMath.yawDegrees(jet.flight().orientation));
            }
            // Primitive arrays built from the lists for ArcadePacket.send to this player alone.
            int[] i = ints.stream().mapToInt(Integer::intValue).toArray();
            float[] f = new float[floats.size()];
            for (int k = 0; k < f.length; k++) f[k] = floats.get(k);
            ArcadePacket.send(player, 7, i, f);
        }
    }

    // ── Interaction ─────────────────────────────────────────────────────────

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        if (level().isClientSide()) {
            // On the client, only a console clicked with an empty hand opens the scope; the server
            // side records the subscription separately.
            if (kind == EquipmentKind.COMMAND_CONSOLE && player.getItemInHand(hand).isEmpty()) {
                SidedHooks.openRadarScope.run();
            }
            return Compat.success(true);
        }
        ItemStack stack = player.getItemInHand(hand);
        switch (kind) {
            case PATRIOT -> {
                // One missile item loads one round, and only while fewer than four are held.
                if (stack.is((Item) ModItems.RADAR_MISSILE.get()) && stock() < PATRIOT_ROUNDS) {
                    entityData.set(DATA_STOCK, stock() + 1);
                    consume(player, stack, 1);
                    playSound(ModSounds.RELOAD.get(), 1f, 0.8f);
                }
                // The round count is shown whether or not a round was loaded.
                status(player, Component.translatable("message.oblenix.equipment.rounds", stock(), PATRIOT_ROUNDS));
            }
            case CIWS -> status(player, Component.translatable("message.oblenix.equipment.ciws"));
            case MUNITIONS_LOADER -> {
                // Load as much of the held missile stack as still fits.
                for (MissileType type : MissileType.values()) {
                    // SAM_HEAVY is excluded, so Patriot rounds cannot go into the loader; other
                    // types match the held stack via type.item().
                    if (stack.isEmpty() || type == MissileType.SAM_HEAVY || !stack.is(type.item())) continue;
                    // Example: stock 30 with a stack of 16 loads 2; at stock 32 it loads 0 and
                    // nothing changes. The break ends the loop after the first match.
                    int n = Math.min(stack.getCount(), LOADER_CAPACITY - stock());
                    stores[type.ordinal()] += n;
                    entityData.set(DATA_STOCK, stock() + n);
                    consume(player, stack, n);
                    break;
                }
                status(player, Component.translatable("message.oblenix.equipment.stores", stock(), LOADER_CAPACITY));
            }
            case FUEL_TRUCK -> {
                if (stack.is((Item) ModItems.JET_FUEL.get())) {
                    double per = F22Config.FUEL_PER_ITEM.get();
                    // Only whole items that fit are taken. For example, with 250 per item and 3600
                    // fuel, floor(400 / 250) = 1, so a stack of five loses one and fuel becomes
                    // 3850.
                    int n = (int) Math.min(stack.getCount(), Math.floor((TRUCK_CAPACITY - fuel) / per));
                    if (n > 0) {
                        fuel += n * per;
                        entityData.set(DATA_STOCK, (int) Math.round(fuel));
                        consume(player, stack, n);
                        playSound(ModSounds.REFUEL.get(), 1f, 1f);
                    }
                }
                // Fuel is truncated for the message, while DATA_STOCK rounds it.
                status(player, Component.translatable("message.oblenix.equipment.fuel", (int) fuel, (int) TRUCK_CAPACITY));
            }
            case COMMAND_CONSOLE -> {
                // The server only records which console this player watches; tickConsole then
                // streams data while the player stays within 12 blocks.
                SCOPE_USERS.put(player.getUUID(), getId());
                // The scope screen itself is opened on the client.
            }
            case RADAR_ANTENNA, SHIP_RADAR -> status(player, Component.translatable("message.oblenix.equipment.antenna"));
            default -> {}
        }
        return Compat.success(false);
    }

    private static void consume(Player player, ItemStack stack, int n) {
        // Creative players keep their items.
        if (!player.getAbilities().instabuild) stack.shrink(n);
    }

    private static void status(Player player, Component text) {
        // The component is copied before styling, so the caller's component is not changed.
        Compat.message(player, text.copy().withStyle(ChatFormatting.AQUA), true);
    }

    // ── Damage ──────────────────────────────────────────────────────────────

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // All server-side damage goes through damage.
        return damage(source, amount);
    }

    public boolean hurtClient(DamageSource source) {
        return true;
    }

    private boolean damage(DamageSource source, float amount) {
        if (isRemoved() || !(level() instanceof ServerLevel level)) return false;
        // A sneaking or creative player dismantles it; only survival players get the item back.
        if (source.getEntity() instanceof Player player && (player.isShiftKeyDown() || player.getAbilities().instabuild)) {
            if (!player.getAbilities().instabuild) Compat.spawnAtLocation(this, new ItemStack(ModItems.equipmentItem(kind)));
            // Dismantling skips health, smoke and the explosion entirely.
            discard();
            return true;
        }
        // Every hit costs at least 1 HP, and fractions round: 0.3 costs 1 and 2.6 costs 3.
        health -= Math.max(1, Math.round(amount));
        // Smoke rises from 60% of the kind's height.
        level.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + kind.height * 0.6, getZ(), 8, 0.5, 0.4, 0.5, 0.02);
        if (health <= 0) {
            // ExplosionInteraction.NONE means the blast breaks no blocks; a site destroyed this
            // way drops no item.
            level.explode(this, getX(), getY() + 1.0, getZ(), 3.0f, Level.ExplosionInteraction.NONE);
            discard();
        }
        return true;
    }

    @Override public boolean isPickable() { return !isRemoved(); }
    @Override public boolean isAttackable() { return true; }
    @Override public boolean canBeCollidedWith(@Nullable Entity other) { return !isRemoved(); }
    /**
     * Rendered out to 256 blocks.
     */
    @Override public boolean shouldRenderAtSqrDistance(double distance) { return distance < 256 * 256; }

    // ── Persistence ─────────────────────────────────────────────────────────

    @Override
    protected void readAdditionalSaveData(ValueInput input) { readF22(Nbt.read(input)); }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Saving goes through a CompoundTag built by writeF22 and handed to Nbt.write.
        CompoundTag tag = new CompoundTag();
        writeF22(tag);
        Nbt.write(output, tag);
    }

    private void readF22(CompoundTag tag) {
        // A missing Health key falls back to full health for the kind.
        health = tag.contains("Health") ? Nbt.getInt(tag, "Health") : kind.health;
        fuel = Nbt.getDouble(tag, "Fuel");
        int magazine = 0;
        for (MissileType type : MissileType.values()) {
            // Each type is stored under "Store_" plus its id, summed for the loader's stock.
            stores[type.ordinal()] = Nbt.getInt(tag, "Store_" + type.id);
            magazine += stores[type.ordinal()];
        }
        entityData.set(DATA_TURRET, Nbt.getFloat(tag, "Turret"));
        entityData.set(DATA_HOSTILE, Nbt.getBoolean(tag, "Hostile"));
        // Stock is rebuilt per kind: Patriot from Rounds (4 when absent), truck from rounded fuel,
        // and every other kind from the stores sum. targetId, lock and cooldown are not saved, so
        // they restart at -1, 0 and 0.
        entityData.set(DATA_STOCK, switch (kind) {
            case PATRIOT -> tag.contains("Rounds") ? Nbt.getInt(tag, "Rounds") : PATRIOT_ROUNDS;
            case FUEL_TRUCK -> (int) Math.round(fuel);
            default -> magazine;
        });
    }

    private void writeF22(CompoundTag tag) {
        // Writes the same keys readF22 reads; Rounds is written only for Patriots.
        tag.putInt("Health", health);
        tag.putDouble("Fuel", fuel);
        for (MissileType type : MissileType.values()) tag.putInt("Store_" + type.id, stores[type.ordinal()]);
        tag.putFloat("Turret", entityData.get(DATA_TURRET));
        tag.putBoolean("Hostile", isHostile());
        if (kind == EquipmentKind.PATRIOT) tag.putInt("Rounds", stock());
    }

    /** Fills a fuel truck to capacity; other kinds are unaffected. */
    public void fillUp() {
        if (kind == EquipmentKind.FUEL_TRUCK) {
            // Sets both the real fuel and the synced display to 4000.
            fuel = TRUCK_CAPACITY;
            entityData.set(DATA_STOCK, (int) TRUCK_CAPACITY);
        }
    }
}
