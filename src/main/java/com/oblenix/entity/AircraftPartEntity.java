/*
 * Gives an AircraftEntity an extra hitbox with a fixed width and height that passes damage,
 * interaction and pick results on to the aircraft, so the aircraft can be hit and used through
 * more than one box. Its collision and targeting checks read the parent's state each time they
 * run. Parts are never written to the world save, so the read and write hooks carry no data.
 */
package com.oblenix.entity;

import com.oblenix.Nbt;
import com.oblenix.platform.PartEntityBase;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class AircraftPartEntity extends PartEntityBase<AircraftEntity> {
    public final Vec3 localCenter;
    private final EntityDimensions size;

    /**
     * Builds a part of the given size for the parent; center is stored as given in localCenter.
     */
    public AircraftPartEntity(AircraftEntity parent, Vec3 center, float width, float height) {
        super(parent);
        localCenter = center;
        size = EntityDimensions.scalable(width, height);
        // size must be set before this call, because getDimensions returns size and the bounding
        // box is rebuilt from it.
        refreshDimensions();
    }

    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
    }

    protected void readAdditionalSaveData(final ValueInput input) {
        readF22(Nbt.read(input));
    }

    private void readF22(final CompoundTag tag) {
    }

    protected void addAdditionalSaveData(final ValueOutput output) {
        final var tag = new CompoundTag();
        writeF22(tag);
        Nbt.write(output, tag);
    }

    private void writeF22(final CompoundTag tag) {
    }

    public boolean canBeCollidedWith(@Nullable final Entity other) {
        return solid(other);
    }

    private boolean solid(@Nullable final Entity other) {
        final var parent = getParent();
        // A part stops blocking once the parent is removed or destroyed, and it never blocks an
        // entity that is riding the parent, so crew are not pushed by their own aircraft.
        return !parent.isRemoved() && !parent.isDestroyed() && (other == null || other.getVehicle() != parent);
    }

    public boolean isPickable() {
        final var parent = getParent();
        // On the server, and on a client where SidedHooks.isLocalCrew fails for the parent, the
        // part can be targeted for as long as the parent exists.
        return !parent.isRemoved() && (!level().isClientSide() || !SidedHooks.isLocalCrew.test(parent));
    }

    public ItemStack getPickResult() {
        return getParent().getPickResult();
    }

    @Override
    public boolean hurtServer(final ServerLevel level, final DamageSource source, final float amount) {
        // Any result comes from the parent's damage call; the part itself has no health.
        return !isInvulnerableToBase(source) && getParent().damage(source, amount);
    }

    public InteractionResult interact(final Player player, final InteractionHand hand, final Vec3 location) {
        return getParent().interact(player, hand, location);
    }

    public boolean is(final Entity entity) {
        // Treats the parent as the same entity, so checks that compare against the aircraft also
        // match its parts.
        return this == entity || getParent() == entity;
    }

    public EntityDimensions getDimensions(final Pose pose) {
        return size;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
