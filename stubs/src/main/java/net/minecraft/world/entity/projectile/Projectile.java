// Stand-in for the host's net.minecraft.world.entity.projectile.Projectile, written from the mod's calls.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

/** A flying thing with an owner that hits entities and blocks. */
public abstract class Projectile extends Entity {
    @Nullable
    private UUID ownerId;
    @Nullable
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) {
        this.owner = owner;
        this.ownerId = owner == null ? null : owner.getUUID();
    }

    /** The owner, looked up again by id after the entity was reloaded. */
    @Nullable
    public Entity getOwner() {
        if (owner != null && !owner.isRemoved()) {
            return owner;
        }
        if (ownerId != null && level() instanceof ServerLevel server) {
            owner = server.getEntity(ownerId);
        }
        return owner;
    }

    /** Living, pickable entities other than what carries the owner. */
    protected boolean canHitEntity(Entity target) {
        if (target.isSpectator() || !target.isAlive() || !target.isPickable()) {
            return false;
        }
        Entity shooter = getOwner();
        return shooter == null || !shooter.isPassengerOfSameVehicle(target);
    }

    /** Hands the hit to onHitEntity or onHitBlock. */
    protected void hitTargetOrDeflectSelf(HitResult hit) {
        if (hit.getType() == HitResult.Type.ENTITY) {
            onHitEntity((EntityHitResult) hit);
        } else if (hit.getType() == HitResult.Type.BLOCK) {
            onHitBlock((BlockHitResult) hit);
        }
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    protected void onHitBlock(BlockHitResult result) {
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
