package com.oblenix.mission;

import com.oblenix.entity.AircraftEntity;
import com.oblenix.flight.AircraftMath;
import com.oblenix.flight.FlightInput;
import com.oblenix.flight.FlightState;
import com.oblenix.registry.ModSounds;
import com.oblenix.weapon.MissileType;
import com.oblenix.weapon.WeaponSystem;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Steering and weapons AI for the enemy ships of a naval battle.
 */
public final class NavalAi {
    /**
     * Horizontal search radius. The owner fallback in findTarget allows twice this, 1400 blocks.
     */
    private static final double SEARCH = 700;
    private static final double FIGHT_RANGE = 140;
    private static final double TORPEDO_RANGE = 240;

    private final UUID owner;
    /** Every ship of one fleet carries the same id, so the battle can end. */
    private final int battleId;
    /**
     * The starting cooldowns, in ticks, delay the first torpedo and missile after spawning.
     */
    private int torpedoCooldown = 160;
    private int missileCooldown = 120;

    public NavalAi(UUID owner, int battleId) {
        this.owner = owner;
        this.battleId = battleId;
    }

    public int battleId() {
        return battleId;
    }

    public UUID owner() {
        return owner;
    }

    public FlightInput tick(AircraftEntity ship) {
        ServerLevel level = (ServerLevel) ship.level();
        if (torpedoCooldown > 0) torpedoCooldown--;
        if (missileCooldown > 0) missileCooldown--;

        Entity target = findTarget(level, ship);
        FlightState state = ship.flight();
        if (target == null) {
            // No one in range: idle on station, but a submerged ship still
            // needs to hold depth rather than rise.
            float idleDepth = depthControl(ship, false);
            // With no target, the throttle is only ever lowered, down to about 0.2, so the ship
            // drifts on station.
            return new FlightInput(idleDepth, 0, 0, false, state.throttle > 0.2f, false);
        }

        Vec3 to = target.position().subtract(ship.position());
        double distance = Math.sqrt(to.x * to.x + to.z * to.z);
        float heading = AircraftMath.yawDegrees(state.orientation);
        // This matches Minecraft's yaw, where 0 faces +Z. For example, a target due +X gives
        // atan2(-1, 0) = -90 degrees.
        float bearing = (float) Math.toDegrees(Math.atan2(-to.x, to.z));
        // Head straight for the target while far off; once close, steer 80
        // degrees off the bearing instead of ramming it.
        float pursue = distance > FIGHT_RANGE ? bearing : bearing + 80;
        // Wrapping to [-180, 180) makes the ship turn the short way. Full rudder is reached at 30
        // degrees of error, so 15 degrees gives 0.5.
        float error = Mth.wrapDegrees(pursue - heading);
        float rudder = Mth.clamp(error / 30f, -1, 1);

        float wantThrottle = distance > FIGHT_RANGE ? 0.9f : 0.55f;
        // The 0.05 dead band stops the throttle from flickering. With a target of 0.55, it rises
        // only below 0.5 and falls only above 0.6.
        boolean throttleUp = state.throttle < wantThrottle - 0.05f;
        boolean throttleDown = state.throttle > wantThrottle + 0.05f;

        // Within this range a submarine holds its shallower attack depth.
        boolean attacking = distance < 312.0;
        float depth = depthControl(ship, attacking);
        // This is measured against the true bearing, not the pursuit course. Inside FIGHT_RANGE
        // the bow sits about 80 degrees off, so torpedoes mostly fire between 140 and 240 blocks.
        float bowError = Math.abs(Mth.wrapDegrees(bearing - heading));
        // Torpedoes only at a naval target roughly ahead of the bow.
        boolean shipTarget = target instanceof AircraftEntity targetShip && targetShip.aircraft().isNaval();
        if (shipTarget && distance < TORPEDO_RANGE && bowError < 25 && torpedoCooldown == 0
                && ship.aircraft().missileCapacity(MissileType.TORPEDO) > 0) {
            fireTorpedo(ship, target);
        }
        // Surface ships fire missiles straight up at aircraft overhead.
        Entity raider = airThreat(level, ship);
        // Submarines never fire missiles.
        if (raider != null && missileCooldown == 0 && !ship.aircraft().isSubmarine()) {
            Vec3 up = new Vec3(0, 1, 0);
            WeaponSystem.spawnMissile(ship, null, MissileType.ADVANCED,
                    new Vec3(0, 4, ship.aircraft().length * 0.2), up.scale(0.9), up, raider);
            ship.playServerSound(ModSounds.MISSILE_LAUNCH.get(), 6f, 0.8f);
            missileCooldown = 220;
        }
        return new FlightInput(depth, 0, rudder, throttleUp, throttleDown, false);
    }

    /** Dive/climb input that brings a submarine's keel to its wanted depth. Surface craft get none. */
    private float depthControl(AircraftEntity ship, boolean attacking) {
        if (!ship.aircraft().isSubmarine()) return 0;
        FlightState state = ship.flight();
        // NaN means the keel is not in water, so no depth input is given.
        if (Double.isNaN(state.waterSurface)) return 0;
        // Keel 6 blocks below the surface when attacking, 14 otherwise.
        double want = state.waterSurface - (attacking ? 6 : 14);
        // Positive input means the keel is below the wanted depth. The error saturates at 3
        // blocks. For example, a surface at 62 gives a want of 48, and a keel at 46.5 gives 0.5.
        return (float) Mth.clamp((want - state.keelY) / 3.0, -1, 1);
    }

    private void fireTorpedo(AircraftEntity ship, Entity target) {
        Vec3 ahead = AircraftMath.toVec3(AircraftMath.forward(ship.flight().orientation));
        // The forward vector is flattened so a pitched hull still launches the torpedo level.
        Vec3 flat = new Vec3(ahead.x, 0, ahead.z).normalize();
        // The launch point is 1 block down and 2 blocks past half the hull length.
        WeaponSystem.spawnMissile(ship, null, MissileType.TORPEDO,
                new Vec3(0, -1.0, ship.aircraft().length * 0.5 + 2), flat.scale(MissileType.TORPEDO.ejectSpeed), flat, target);
        ship.playServerSound(ModSounds.TORPEDO_LAUNCH.get(), 4f, 0.9f);
        torpedoCooldown = 260;
    }

    /** The nearest player-crewed naval vessel first, else the owner or what they ride. */
    @Nullable
    private Entity findTarget(ServerLevel level, AircraftEntity ship) {
        AircraftEntity best = null;
        double bestD = SEARCH * SEARCH;
        for (AircraftEntity other : level.getEntitiesOfClass(AircraftEntity.class,
                ship.getBoundingBox().inflate(SEARCH, 80, SEARCH))) {
            // Only player-crewed, non-hostile naval vessels qualify, compared by squared 3D
            // distance.
            if (other == ship || !other.aircraft().isNaval() || other.isHostile() || other.isDestroyed()) continue;
            if (!(other.getControllingPassenger() instanceof Player)) continue;
            double d = other.distanceToSqr(ship);
            if (d < bestD) {
                bestD = d;
                best = other;
            }
        }
        if (best != null) return best;
        Player owner = level.getPlayerByUUID(this.owner);
        if (owner != null && owner.distanceToSqr(ship) < (2 * SEARCH) * (2 * SEARCH)) {
            // If the owner rides something, that vehicle is targeted, so torpedoes can engage the
            // ship they crew.
            return owner.getVehicle() != null ? owner.getVehicle() : owner;
        }
        return null;
    }

    /** A player-flown, airborne aircraft more than 10 blocks above the ship. */
    @Nullable
    private Entity airThreat(ServerLevel level, AircraftEntity ship) {
        for (AircraftEntity other : level.getEntitiesOfClass(AircraftEntity.class,
                ship.getBoundingBox().inflate(180, 150, 180))) {
            if (other.aircraft().isNaval() || other.onGround() || other.isHostile()) continue;
            if (!(other.getControllingPassenger() instanceof Player)) continue;
            // This returns the first match found, not the nearest.
            if (other.getY() > ship.getY() + 10) return other;
        }
        return null;
    }
}
