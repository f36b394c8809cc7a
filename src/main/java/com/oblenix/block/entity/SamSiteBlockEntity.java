/*
 * Runs a surface-to-air site. Every server tick it counts down its cooldown and reloads rounds,
 * and once every five ticks it picks a target, builds lock on it and launches when lock, rounds
 * and cooldown allow. It keeps the current lock target while canEngage still accepts it, and
 * otherwise takes the nearest aircraft from search; engageNow fires at once, skipping lock and
 * cooldown. Damage comes through blast, which reaches sites in the static ACTIVE set, and through
 * hit. At zero health the block becomes air and a hostile site is reported to SamStrike.
 */
package com.oblenix.block.entity;

import com.oblenix.Compat;
import com.oblenix.Nbt;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.entity.projectile.MissileEntity;
import com.oblenix.mission.SamStrike;
import com.oblenix.registry.ModBlockEntities;
import com.oblenix.registry.ModEntities;
import com.oblenix.registry.ModSounds;
import com.oblenix.weapon.MissileType;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Surface-to-air battery. Scans for, locks onto and launches at aircraft on its own, and can be
 * ordered to engage by a mission. Hostile sites belong to a mission and target players.
 *
 * Detection is capped by the target's own radar detection range, so low-observable aircraft are
 * seen later.
 */
public class SamSiteBlockEntity extends BlockEntity {

    /**
     * Horizontal reach; search spans only 0.6 of it vertically, and canEngage lowers it further
     * for targets reporting a shorter detection range.
     */
    public static final double RANGE = 210.0;
    /** Lock that must build up on one target before a launch. */
    public static final int LOCK_TICKS = 50;
    public static final int MAX_ROUNDS = 4;
    /**
     * 400 ticks per round, counted only while below MAX_ROUNDS, so an empty site needs 1600 ticks
     * to refill all four.
     */
    private static final int RELOAD_TICKS = 20 * 20;
    private static final int COOLDOWN_TICKS = 140;
    private static final int MAX_HEALTH = 6;

    /** Ticking sites, for blast damage from weapons that never hit the block itself. */
    private static final Set<SamSiteBlockEntity> ACTIVE =
            Collections.newSetFromMap(new WeakHashMap<>());

    private boolean hostile;          // true = enemy unit, never engages enemy flags
    private int missionId;
    private int rounds = MAX_ROUNDS;
    private int reload;
    private int cooldown;
    /**
     * Ticks of lock built on lockTarget, raised by 5 per scan. It is not saved, so a reloaded site
     * starts locking from zero.
     */
    private int lock;
    private int lockTarget = -1;
    private int health = MAX_HEALTH;
    private int cannonHits;

    public SamSiteBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SAM_SITE.get(), pos, state);
    }

    public void makeHostile(int missionId) {
        this.hostile = true;
        this.missionId = missionId;
        setChanged();
    }

    public boolean isHostile() {
        return hostile;
    }

    public int missionId() {
        return missionId;
    }

    /** Tells the player the site's rounds and health. */
    public void status(Player player) {
        Compat.message(player, Component.translatable(
                hostile ? "message.oblenix.sam_status_enemy" : "message.oblenix.sam_status",
                rounds, MAX_ROUNDS, health, MAX_HEALTH).withStyle(hostile ? ChatFormatting.RED : ChatFormatting.AQUA), true);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SamSiteBlockEntity sam) {
        // Added again on every tick, so blast can reach a site only after it has ticked once.
        ACTIVE.add(sam);
        if (sam.cooldown > 0) sam.cooldown--;
        if (sam.rounds < MAX_ROUNDS && ++sam.reload >= RELOAD_TICKS) {
            sam.reload = 0;
            sam.rounds++;
        }
        // Scans once per 5 ticks, with the low two bits of the position choosing phase 0 to 3 so
        // that sites spread across ticks; the cooldown and reload above still run every tick.
        if (!(level instanceof ServerLevel server) || level.getGameTime() % 5 != (pos.asLong() & 3)) return;

        Vec3 head = Vec3.atCenterOf(pos).add(0, 1.2, 0);
        // A held lock survives only while the same aircraft still passes canEngage; otherwise
        // search picks the nearest aircraft that passes it.
        AircraftEntity target = sam.lockTarget >= 0 && server.getEntity(sam.lockTarget) instanceof AircraftEntity t
                && sam.canEngage(server, head, t) ? t : sam.search(server, head);
        if (target == null) {
            sam.lock = 0;
            sam.lockTarget = -1;
            return;
        }
        // Changing targets restarts lock at zero, so the 50 ticks must build up on a single
        // aircraft.
        if (target.getId() != sam.lockTarget) {
            sam.lockTarget = target.getId();
            sam.lock = 0;
        }
        // Adds 5 because this point is reached once per 5 ticks, which keeps lock counted in
        // ticks: LOCK_TICKS of 50 takes ten scans in a row.
        sam.lock += 5;

        // Lock takes the values 5, 25, 45 and so on here, so the pilot is warned on the first scan
        // and then every 20 ticks.
        if (target.getControllingPassenger() instanceof ServerPlayer pilot && sam.lock % 20 == 5) {
            Compat.message(pilot, Component.translatable("message.oblenix.sam_lock").withStyle(ChatFormatting.RED, ChatFormatting.BOLD), true);
            server.playSound(null, pilot.getX(), pilot.getY(), pilot.getZ(),
                    ModSounds.MISSILE_WARNING.get(), SoundSource.PLAYERS, 0.8F, 1.4F);
        }
        // After a launch, lock restarts and cooldown is 140. Lock reaches 50 long before the
        // cooldown ends, so a held target draws one missile every 140 ticks while rounds last.
        if (sam.lock >= LOCK_TICKS && sam.rounds > 0 && sam.cooldown == 0) {
            sam.launch(server, head, target);
        }
    }

    /** Nearest engageable aircraft within (degraded) detection range. */
    private @Nullable AircraftEntity search(ServerLevel level, Vec3 head) {
        AircraftEntity nearest = null;
        double best = Double.MAX_VALUE;
        // The box reaches 126 blocks up and down; canEngage then applies the exact distance check.
        for (AircraftEntity jet : level.getEntitiesOfClass(AircraftEntity.class,
                new AABB(head, head).inflate(RANGE, RANGE * 0.6, RANGE))) {
            double dist = jet.distanceToSqr(head);
            if (dist < best && canEngage(level, head, jet)) {
                best = dist;
                nearest = jet;
            }
        }
        return nearest;
    }

    private boolean canEngage(ServerLevel level, Vec3 head, AircraftEntity jet) {
        // Detection never exceeds RANGE. An aircraft reporting 120 is accepted only within 120
        // blocks.
        double detection = Math.min(RANGE, jet.radarDetectionRange(RANGE));
        if (!jet.isAlive() || jet.isDestroyed() || jet.onGround() || jet.aircraft().isNaval()
                || jet.getY() < head.y + 8 || jet.distanceToSqr(head) > detection * detection) {
            return false;
        }
        // A hostile site engages only player-flown aircraft whose pilot is neither creative nor
        // spectator and that are not enemy-flagged; a friendly site engages only enemy-flagged
        // aircraft, piloted or not.
        boolean foe = hostile
                ? jet.getControllingPassenger() instanceof Player p && !p.isCreative() && !p.isSpectator()
                    && !jet.isEnemyFlag()
                : jet.isEnemyFlag();
        if (!foe) return false;
        Vec3 aim = jet.position().add(0, jet.cgHeight(), 0);
        // Traces line of sight from the head to the aircraft's centre-of-gravity height. Block
        // colliders stop it and fluids do not, and MISS means nothing lies in the way.
        return level.clip(new ClipContext(head, aim, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, jet)).getType() == HitResult.Type.MISS;
    }

    /** Mission-commanded engage: spends a round now if the target can be engaged. */
    public boolean engageNow(ServerLevel level, AircraftEntity target) {
        Vec3 head = Vec3.atCenterOf(getBlockPos()).add(0, 1.2, 0);
        // Still needs a round and a passing canEngage; launch then sets the cooldown and clears
        // lock as it does for any other launch.
        if (rounds <= 0 || !canEngage(level, head, target)) return false;
        launch(level, head, target);
        return true;
    }

    private void launch(ServerLevel level, Vec3 head, AircraftEntity target) {
        MissileEntity missile = Compat.create(ModEntities.MISSILE.get(), level);
        // No missile means nothing is spent: rounds and cooldown stay as they were.
        if (missile == null) {
            return;
        }
        Vec3 dir = target.position().subtract(head).normalize();
        // Scales the horizontal aim by 0.4 and adds a climb of 1, so launches are steep. A level
        // target due east gives about (0.37, 0.93, 0), roughly 68 degrees up, and a higher target
        // shrinks the horizontal part further.
        Vec3 start = new Vec3(dir.x * 0.4, 1.0, dir.z * 0.4).normalize();
        missile.setup(MissileType.SAM_HEAVY, null, null,
                head.add(start.scale(3.0)), start.scale(0.7), start, target);
        level.addFreshEntity(missile);
        level.playSound(null, head.x, head.y, head.z, ModSounds.MISSILE_LAUNCH.get(),
                SoundSource.BLOCKS, 6.0F, 0.75F);
        level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, head.x, head.y, head.z,
                12, 0.6, 0.2, 0.6, 0.03);
        rounds--;
        cooldown = COOLDOWN_TICKS;
        lock = 0;
        setChanged();
    }

    /** An explosion near a tracked SAM site damages it. */
    public static void blast(Level level, Vec3 at, double radius, @Nullable Entity attacker) {
        // Iterates over a copy because destroying a site calls setRemoved, which removes it from
        // ACTIVE. Each site strictly inside the radius takes 3 damage, so two blasts destroy a
        // site at full health.
        if (level instanceof ServerLevel server)
            for (SamSiteBlockEntity sam : ACTIVE.toArray(new SamSiteBlockEntity[0]))
                if (sam.getLevel() == level && !sam.isRemoved()
                        && Vec3.atCenterOf(sam.getBlockPos()).distanceToSqr(at) < radius * radius)
                    sam.damage(server, 3, attacker);
    }

    /** Cannon hit on a site: every fourth hit deals damage. */
    public static void hit(ServerLevel level, BlockPos pos, int amount, @Nullable Entity attacker) {
        // cannonHits is held only in memory. Hits four, eight and so on apply amount; the others
        // do nothing.
        if (level.getBlockEntity(pos) instanceof SamSiteBlockEntity sam && ++sam.cannonHits % 4 == 0) {
            sam.damage(level, amount, attacker);
        }
    }

    private void damage(ServerLevel level, int amount, @Nullable Entity attacker) {
        // Health can drop below zero, and any value at or below zero destroys the site.
        health -= amount;
        BlockPos pos = getBlockPos();
        level.sendParticles(ParticleTypes.LARGE_SMOKE, pos.getX() + 0.5, pos.getY() + 1.0,
                pos.getZ() + 0.5, 10, 0.4, 0.3, 0.4, 0.02);
        if (health > 0) {
            setChanged();
            return;
        }
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, pos.getX() + 0.5, pos.getY() + 0.5,
                pos.getZ() + 0.5, 1, 0, 0, 0, 0);
        level.playSound(null, pos, ModSounds.CATASTROPHIC_EXPLOSION.get(), SoundSource.BLOCKS, 3.0F, 1.2F);
        // Copied before setBlock puts air in place and removes this block entity, so the mission
        // report uses the values held while the site was live.
        boolean wasHostile = hostile;
        int mission = missionId;
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        if (wasHostile) {
            SamStrike.onSiteDestroyed(level, pos, mission, attacker);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Keeps removed sites out of blast; the weak map also drops sites that are no longer
        // referenced.
        ACTIVE.remove(this);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        CompoundTag tag = Nbt.read(input);
        hostile = Nbt.getBoolean(tag, "Hostile");
        missionId = Nbt.getInt(tag, "Mission");
        // A missing Rounds or Health key loads as a full site, not as zero.
        rounds = tag.contains("Rounds") ? Nbt.getInt(tag, "Rounds") : MAX_ROUNDS;
        health = tag.contains("Health") ? Nbt.getInt(tag, "Health") : MAX_HEALTH;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Hostile", hostile);
        tag.putInt("Mission", missionId);
        tag.putInt("Rounds", rounds);
        tag.putInt("Health", health);
        Nbt.write(output, tag);
    }
}
