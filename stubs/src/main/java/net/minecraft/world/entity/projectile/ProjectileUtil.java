// Stand-in for the host's net.minecraft.world.entity.projectile.ProjectileUtil, written from the mod's calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Ray tests for projectiles. */
public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** What the entity meets along this tick's motion: the nearest hit entity before the first block, else the block hit. */
    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 from = projectile.position();
        Vec3 motion = projectile.getDeltaMovement();
        Vec3 to = from.add(motion);
        HitResult blockHit = projectile.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, projectile));
        if (blockHit.getType() != HitResult.Type.MISS) {
            to = blockHit.getLocation();
        }
        AABB area = projectile.getBoundingBox().expandTowards(motion).inflate(1.0);
        Entity nearest = null;
        Vec3 nearestAt = null;
        double best = Double.MAX_VALUE;
        for (Entity target : projectile.level().getEntities(projectile, area, filter)) {
            // This stub always widens each target by 0.3 plus its pick radius, while the game's
            // margin grows from zero to 0.3 over the projectile's first ticks.
            AABB box = target.getBoundingBox().inflate(0.3 + target.getPickRadius());
            Optional<Vec3> at = box.contains(from) ? Optional.of(from) : box.clip(from, to);
            if (at.isPresent()) {
                double d = from.distanceToSqr(at.get());
                if (d < best) {
                    best = d;
                    nearest = target;
                    nearestAt = at.get();
                }
            }
        }
        return nearest != null ? new EntityHitResult(nearest, nearestAt) : blockHit;
    }
}
