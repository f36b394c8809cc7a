/*
 * Picks the entity a seeker should lock. findTarget gathers entities in a box around the seeker
 * cone and filters them with isValidTarget, plus isWaterTarget for torpedoes. It keeps those
 * inside the cone with clear line of sight and returns the lowest-scoring one, or null when none
 * qualifies.
 */
package com.oblenix.weapon;

import com.oblenix.Compat;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.mission.TeamDogfight;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Shared seeker target acquisition. */
public final class MissileGuidance {
    private MissileGuidance() {}

    @Nullable
    public static Entity findTarget(final Level level, final Vec3 origin, final Vec3 forward,
            final MissileType type, @Nullable final Entity shooter) {
        final var range = type.lockRange;
        final var coneCos = Math.cos(Math.toRadians(type.seekerConeDegrees));
        final var searchEnd = origin.add(forward.scale(range));
        // The box runs from the origin to the far end of the cone axis and is widened by the
        // cone's radius at full range plus 4 blocks, so the whole cone fits; exact checks follow
        // in the loop.
        final var area = new AABB(origin, searchEnd).inflate(range * Math.sin(Math.toRadians(type.seekerConeDegrees)) + 4.0D);

        Entity best = null;
        var bestScore = Double.MAX_VALUE;
        for (final var candidate : level.getEntities(shooter, area,
                entity -> isValidTarget(entity, shooter) && (!type.isTorpedo() || isWaterTarget(entity)))) {
            final var center = candidate.getBoundingBox().getCenter();
            final var toTarget = center.subtract(origin);
            final var distance = toTarget.length();
            // Skips anything nearer than 4 blocks, as well as box corners that lie beyond
            // lockRange.
            if (distance < 4.0D || distance > range) {
                continue;
            }
            final var alignment = toTarget.dot(forward) / distance;
            // Dividing by distance gives the cosine of the off-axis angle for a unit-length
            // forward vector; a value below coneCos lies outside the cone.
            if (alignment < coneCos || !hasLineOfSight(level, origin, center, candidate)) {
                continue;
            }
            // min guards acos against rounding just above 1, which would give NaN.
            final var offAngle = Math.toDegrees(Math.acos(Math.min(1.0D, alignment)));
            // Angle dominates the score: 10 degrees off at 100 blocks scores 20 + 5 = 25, and a
            // preferred class halves that to 12.5.
            var score = offAngle * 2.0D + distance * 0.05D;
            // Monsters, jets and players are preferred over other entities.
            if (candidate instanceof Enemy || candidate instanceof AircraftEntity || candidate instanceof Player) {
                score *= 0.5D;
            }
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    public static boolean isValidTarget(final Entity entity, @Nullable final Entity shooter) {
        if (!entity.isAlive() || entity.isSpectator() || entity == shooter) {
            return false;
        }
        if (shooter != null && (entity.getRootVehicle() == shooter.getRootVehicle() || shooter.hasPassenger(entity))) {
            return false;
        }
        if (entity instanceof Player player && player.isCreative()) {
            return false;
        }
        if (TeamDogfight.sameTeam(entity, shooter)) {
            return false;
        }
        // An allied AI wingman only locks onto hostile aircraft; every other entity is rejected
        // for it.
        if (shooter instanceof AircraftEntity wingman && wingman.isAllyAi()
                && !(entity instanceof AircraftEntity foe && foe.isHostile())) {
            return false;
        }
        if (entity instanceof AircraftEntity target) {
            // A hostile jet never locks onto another hostile jet.
            return !(shooter instanceof AircraftEntity jet && jet.isHostile() && target.isHostile());
        }
        if (entity instanceof LivingEntity living) {
            // Living targets must be visible, have a hitbox area above 0.05, and not be riding the
            // shooting jet.
            return !living.isInvisible() && living.getBbWidth() * living.getBbHeight() > 0.05F
                    && !(entity.getVehicle() instanceof AircraftEntity jet && jet == shooter);
        }
        return false;
    }

    /** Whether an entity counts as a target on or in the water, for torpedoes. */
    public static boolean isWaterTarget(final Entity entity) {
        if (entity instanceof AircraftEntity vessel) {
            return vessel.aircraft().isNaval() || vessel.isInWater();
        }
        return Compat.isBoat(entity) || entity.isInWater() && entity.getBbWidth() * entity.getBbHeight() > 0.3F;
    }

    private static boolean hasLineOfSight(final Level level, final Vec3 from, final Vec3 to, final Entity target) {
        final var hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, target));
        return hit.getType() == HitResult.Type.MISS;
    }
}
