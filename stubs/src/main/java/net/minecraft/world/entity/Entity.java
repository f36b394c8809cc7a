// Stand-in for the host's net.minecraft.world.entity.Entity, written from the mod's calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** A thing in a level: position, rotation, motion, box, passengers, synched data. */
public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final EntityDataAccessor<Integer> DATA_AIR_SUPPLY = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Optional<Component>> DATA_CUSTOM_NAME = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.OPTIONAL_COMPONENT);
    private static final EntityDataAccessor<Boolean> DATA_CUSTOM_NAME_VISIBLE = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    /** From the entity's own (seeded) randomness, so a run gives its entities the same UUIDs each time. */
    private UUID uuid = new UUID(random.nextLong(), random.nextLong());
    private final Set<String> tags = new HashSet<>();

    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private EntityDimensions dimensions;
    private AABB bb;
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean verticalCollisionBelow;
    public boolean noPhysics;
    public boolean blocksBuilding;
    public double fallDistance;
    protected boolean wasTouchingWater;
    public int tickCount;
    private int ticksFrozen;
    private boolean shiftKeyDown;
    private int invulnerableTime;
    public boolean syncVelocity;

    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private Entity vehicle;
    @Nullable
    private RemovalReason removalReason;
    private final InterpolationHandler interpolation;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        builder.define(DATA_AIR_SUPPLY, 300);
        builder.define(DATA_CUSTOM_NAME, Optional.empty());
        builder.define(DATA_CUSTOM_NAME_VISIBLE, false);
        defineSynchedData(builder);
        this.entityData = builder.build();
        this.bb = dimensions.makeBoundingBox(position);
        this.interpolation = createInterpolationHandler();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    // ---- identity ----

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Nullable
    public MinecraftServer getServer() {
        return level.getServer();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public RandomSource getRandom() {
        return random;
    }

    public Set<String> entityTags() {
        return tags;
    }

    public boolean is(Entity entity) {
        return entity == this;
    }

    public Component getName() {
        return entityData.get(DATA_CUSTOM_NAME).orElseGet(() -> Component.translatable(type.getDescriptionId()));
    }

    public Component getDisplayName() {
        return getName();
    }

    public void setCustomName(@Nullable Component name) {
        entityData.set(DATA_CUSTOM_NAME, Optional.ofNullable(name));
    }

    public void setCustomNameVisible(boolean visible) {
        entityData.set(DATA_CUSTOM_NAME_VISIBLE, visible);
    }

    public void setAirSupply(int air) {
        entityData.set(DATA_AIR_SUPPLY, air);
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public boolean fireImmune() {
        return type.fireImmune();
    }

    /**
     * Always false in this stub; the game's class reads the invisible flag from the entity's
     * shared synched flags.
     */
    public boolean isInvisible() {
        return false;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    public boolean isSpectator() {
        return false;
    }

    // ---- position and rotation ----

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public int getBlockX() {
        return blockPosition.getX();
    }

    public int getBlockZ() {
        return blockPosition.getZ();
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public ChunkPos chunkPosition() {
        return ChunkPos.containing(blockPosition);
    }

    /** Position between the last tick's and this tick's. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()), Mth.lerp(partialTick, zo, getZ()));
    }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        this.bb = dimensions.makeBoundingBox(position);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    private void setPosRaw(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.blockPosition = BlockPos.containing(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) {
            this.xRot = Mth.clamp(xRot % 360.0F, -90.0F, 90.0F);
        }
    }

    public float getYHeadRot() {
        return getYRot();
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? getYRot() : Mth.rotLerp(partialTick, yRotO, getYRot());
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? getXRot() : Mth.lerp(partialTick, xRotO, getXRot());
    }

    /** Unit vector the entity looks along. */
    public Vec3 getLookAngle() {
        return Vec3.directionFromRotation(getXRot(), getYRot());
    }

    /** Places the entity and its rotation, and makes this the old position too (no interpolation). */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void snapTo(Vec3 pos) {
        snapTo(pos.x, pos.y, pos.z, getYRot(), getXRot());
    }

    private void setOldPosAndRot() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = getYRot();
        xRotO = getXRot();
    }

    public void teleportTo(double x, double y, double z) {
        snapTo(x, y, z, getYRot(), getXRot());
        for (Entity passenger : passengers) {
            positionRider(passenger);
        }
    }

    /** Where the other side tells this copy to be; copies with an interpolation handler glide there. */
    public void moveOrInterpolateTo(Vec3 pos, float yRot, float xRot) {
        if (interpolation != null) {
            interpolation.interpolateTo(pos, yRot, xRot);
        } else {
            setPos(pos);
            setYRot(yRot);
            setXRot(xRot);
        }
    }

    @Nullable
    protected InterpolationHandler createInterpolationHandler() {
        return null;
    }

    @Nullable
    public InterpolationHandler getInterpolation() {
        return interpolation;
    }

    /**
     * Does nothing in this stub; the game's class stores this position as the base that later
     * movement packets are encoded against as deltas.
     */
    public void syncPacketPositionCodec(double x, double y, double z) {
    }

    /** Whether this side moves the entity: its pilot's side, else the server. */
    public boolean isLocalInstanceAuthoritative() {
        LivingEntity pilot = getControllingPassenger();
        return pilot != null ? pilot.isLocalInstanceAuthoritative() : !level.isClientSide();
    }

    public double distanceTo(Entity other) {
        return Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- size ----

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public Pose getPose() {
        // Always standing in this stub; the game's class reads the pose from synched data, so
        // sneaking, swimming or sleeping never change the dimensions here.
        return Pose.STANDING;
    }

    public void refreshDimensions() {
        this.dimensions = getDimensions(getPose());
        this.bb = dimensions.makeBoundingBox(position);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public AABB getBoundingBoxForCulling() {
        return getBoundingBox();
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public float getEyeHeight() {
        return dimensions.eyeHeight();
    }

    public double getEyeY() {
        return getY() + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        AABB box = getBoundingBox();
        // There is no NaN guard and no view scale factor in this stub; the game's class falls back
        // to a size of 1 on NaN and multiplies by the entity view scale.
        double size = (box.maxX - box.minX + box.maxY - box.minY + box.maxZ - box.minZ) / 3.0 * 64.0;
        return distanceSqr < size * size;
    }

    // ---- motion ----

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        syncVelocity = true;
    }

    public void markHurt() {
        syncVelocity = true;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public float maxUpStep() {
        return 0.0F;
    }

    public void resetFallDistance() {
        fallDistance = 0.0;
    }

    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    /**
     * Moves by {@code movement}, stopping at the level's block collision shapes axis by axis
     * (Y, then X, then Z), and steps up ledges no higher than {@link #maxUpStep()}.
     */
    public void move(MoverType type, Vec3 movement) {
        if (noPhysics) {
            setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
            horizontalCollision = verticalCollision = verticalCollisionBelow = false;
            return;
        }
        AABB start = getBoundingBox();
        Vec3 done = collide(start, movement);
        float step = maxUpStep();
        boolean blockedSideways = done.x != movement.x || done.z != movement.z;
        if (step > 0.0F && blockedSideways && (onGround || movement.y < 0.0 && done.y != movement.y)) {
            Vec3 up = collide(start, new Vec3(0.0, step, 0.0));
            Vec3 across = collide(start.move(up), new Vec3(movement.x, 0.0, movement.z));
            Vec3 down = collide(start.move(up).move(across), new Vec3(0.0, -up.y + Math.min(0.0, movement.y), 0.0));
            Vec3 stepped = up.add(across).add(down);
            if (stepped.x * stepped.x + stepped.z * stepped.z > done.x * done.x + done.z * done.z) {
                done = stepped;
            }
        }
        setPos(getX() + done.x, getY() + done.y, getZ() + done.z);
        horizontalCollision = done.x != movement.x || done.z != movement.z;
        verticalCollision = done.y != movement.y;
        verticalCollisionBelow = verticalCollision && movement.y < 0.0;
        setOnGround(verticalCollisionBelow);
        if (verticalCollisionBelow) {
            if (fallDistance > 0.0 && level instanceof ServerLevel) {
                // The multiplier here is fixed at 1 and the block landed on plays no part; in the
                // game the block decides, so a hay bale or a bed lessens the fall damage.
                causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            }
            resetFallDistance();
        } else if (done.y < 0.0) {
            fallDistance -= done.y;
        }
        Vec3 motion = getDeltaMovement();
        if (done.x != movement.x || done.z != movement.z) {
            setDeltaMovement(done.x != movement.x ? 0.0 : motion.x, motion.y, done.z != movement.z ? 0.0 : motion.z);
        }
        if (verticalCollision) {
            setDeltaMovement(getDeltaMovement().x, 0.0, getDeltaMovement().z);
        }
    }

    /**
     * The part of {@code movement} the box can make before it meets the collision boxes of the
     * blocks (and collidable entities) around it: Y first, then the larger of X and Z. Boxes the
     * entity already overlaps do not stop it.
     */
    private Vec3 collide(AABB box, Vec3 movement) {
        if (movement.lengthSqr() == 0.0) {
            return movement;
        }
        List<AABB> obstacles = new ArrayList<>();
        AABB area = box.expandTowards(movement).inflate(1.0E-7);
        for (VoxelShape shape : level.getBlockCollisions(this, area)) {
            obstacles.addAll(shape.toAabbs());
        }
        for (Entity other : level.getEntities(this, area, other -> canCollideWith(other))) {
            obstacles.add(other.getBoundingBox());
        }
        double y = sweep(box, obstacles, 1, movement.y);
        box = box.move(0.0, y, 0.0);
        double x;
        double z;
        if (Math.abs(movement.x) >= Math.abs(movement.z)) {
            x = sweep(box, obstacles, 0, movement.x);
            box = box.move(x, 0.0, 0.0);
            z = sweep(box, obstacles, 2, movement.z);
        } else {
            z = sweep(box, obstacles, 2, movement.z);
            box = box.move(0.0, 0.0, z);
            x = sweep(box, obstacles, 0, movement.x);
        }
        return new Vec3(x, y, z);
    }

    /** How far the box can go along one axis (0 x, 1 y, 2 z) before it touches one of the obstacles. */
    private static double sweep(AABB box, List<AABB> obstacles, int axis, double distance) {
        if (distance == 0.0) {
            return 0.0;
        }
        double eps = 1.0E-7;
        for (AABB o : obstacles) {
            double[] lo = {box.minX, box.minY, box.minZ};
            double[] hi = {box.maxX, box.maxY, box.maxZ};
            double[] olo = {o.minX, o.minY, o.minZ};
            double[] ohi = {o.maxX, o.maxY, o.maxZ};
            boolean across = true;
            for (int i = 0; i < 3; i++) {
                if (i != axis && (ohi[i] <= lo[i] + eps || olo[i] >= hi[i] - eps)) {
                    across = false;
                }
            }
            if (!across) {
                continue;
            }
            if (distance > 0.0 && olo[axis] >= hi[axis] - eps) {
                distance = Math.min(distance, olo[axis] - hi[axis]);
            } else if (distance < 0.0 && ohi[axis] <= lo[axis] + eps) {
                distance = Math.max(distance, ohi[axis] - lo[axis]);
            }
        }
        return Math.abs(distance) < eps && !obstacles.isEmpty() ? 0.0 : distance;
    }

    public boolean isEyeInFluid(TagKey<Fluid> fluid) {
        return level.getFluidState(BlockPos.containing(getX(), getEyeY(), getZ())).is(fluid);
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        ticksFrozen = ticks;
    }

    public boolean isInWater() {
        return wasTouchingWater;
    }

    public boolean isUnderWater() {
        return isEyeInFluid(FluidTags.WATER);
    }

    public boolean isInLava() {
        // Only the block at the feet is checked here, while the game's class counts lava touching
        // anywhere in the box.
        return level.getFluidState(blockPosition()).is(FluidTags.LAVA);
    }

    private void updateInWater() {
        AABB box = getBoundingBox();
        wasTouchingWater = false;
        // Only asks whether any block the box reaches holds water; unlike the game's class there
        // is no fluid height check against the box and no push from currents.
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX) && !wasTouchingWater; x++) {
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY) && !wasTouchingWater; y++) {
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ) && !wasTouchingWater; z++) {
                    wasTouchingWater = level.getFluidState(new BlockPos(x, y, z)).is(FluidTags.WATER);
                }
            }
        }
        if (wasTouchingWater) {
            resetFallDistance();
        }
    }

    // ---- ticking ----

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        // Only old position, water state, the invulnerability countdown and the tick count are
        // updated here; the game's base tick also handles fire, lava, freezing, portals and
        // falling below the world.
        xOld = xo = getX();
        yOld = yo = getY();
        zOld = zo = getZ();
        yRotO = getYRot();
        xRotO = getXRot();
        updateInWater();
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        tickCount++;
    }

    /** Tick of a passenger: its own tick, then its vehicle places it. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) {
            vehicle.positionRider(this);
        }
    }

    public boolean isAlwaysTicking() {
        return false;
    }

    public void handleEntityEvent(byte id) {
    }

    // ---- damage and removal ----

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    /** Damage that only lands on the server side. */
    public final boolean hurt(DamageSource source, float amount) {
        return level instanceof ServerLevel server && hurtServer(server, source, amount);
    }

    public final boolean isInvulnerableToBase(DamageSource source) {
        // Only removal and fire immunity count in this stub; the game's check also honours the
        // invulnerable flag, creative players and fall-damage-immune entity types.
        return isRemoved() || source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE) && fireImmune();
    }

    /** Ticks during which further hits are ignored. */
    public void setInvulnerableTime(int ticks) {
        invulnerableTime = ticks;
    }

    public int getInvulnerableTime() {
        return invulnerableTime;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean canBeCollidedWith(@Nullable Entity entity) {
        return false;
    }

    public boolean canCollideWith(Entity other) {
        return other.canBeCollidedWith(this) && !isPassengerOfSameVehicle(other);
    }

    public float getPickRadius() {
        return 0.0F;
    }

    @Nullable
    public ItemStack getPickResult() {
        return null;
    }

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return InteractionResult.PASS;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    /** Marks the entity removed; riders get off, it leaves its vehicle. The level drops removed entities. */
    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        stopRiding();
        ejectPassengers();
    }

    public boolean shouldBeSaved() {
        return removalReason == null;
    }

    /**
     * This stub has only two reasons; the game's enum also has reasons for unloading with a chunk
     * or player and for changing dimension.
     */
    public enum RemovalReason {
        KILLED,
        DISCARDED
    }

    // ---- passengers and vehicle ----

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false, true);
    }

    public boolean startRiding(Entity vehicle, boolean force) {
        return startRiding(vehicle, force, true);
    }

    public boolean startRiding(Entity vehicle, boolean force, boolean sendEvent) {
        if (vehicle == this.vehicle) {
            return false;
        }
        for (Entity e = vehicle; e != null; e = e.vehicle) {
            if (e == this) {
                return false;
            }
        }
        if (!force && !vehicle.canAddPassenger(this)) {
            return false;
        }
        if (isPassenger()) {
            stopRiding();
        }
        if (isPassenger()) {
            return false;
        }
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        return true;
    }

    /** Leaves the vehicle through {@link #removeVehicle()}, which may refuse. */
    public void stopRiding() {
        removeVehicle();
    }

    public void removeVehicle() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
        }
    }

    public void ejectPassengers() {
        for (int i = passengers.size() - 1; i >= 0; i--) {
            passengers.get(i).stopRiding();
        }
    }

    protected void addPassenger(Entity passenger) {
        if (passenger.getVehicle() != this) {
            throw new IllegalStateException("Use startRiding to add a passenger");
        }
        // On the server a player takes the front seat unless a player already holds it.
        if (!level.isClientSide() && passenger instanceof Player && !(getFirstPassenger() instanceof Player)) {
            passengers.add(0, passenger);
        } else {
            passengers.add(passenger);
        }
    }

    protected void removePassenger(Entity passenger) {
        if (passenger.getVehicle() == this) {
            throw new IllegalStateException("Use stopRiding to remove a passenger");
        }
        passengers.remove(passenger);
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    public List<Entity> getPassengers() {
        return Collections.unmodifiableList(passengers);
    }

    @Nullable
    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null) {
            root = root.vehicle;
        }
        return root;
    }

    public boolean isPassengerOfSameVehicle(Entity other) {
        return getRootVehicle() == other.getRootVehicle();
    }

    @Nullable
    public LivingEntity getControllingPassenger() {
        return null;
    }

    public final void positionRider(Entity passenger) {
        positionRider(passenger, Entity::setPos);
    }

    /** Sets the rider on top of this entity's box. */
    protected void positionRider(Entity passenger, MoveFunction callback) {
        if (hasPassenger(passenger)) {
            // Seats the rider at the centre of the box top here; the game's class works out the
            // seat from attachment points of vehicle and rider.
            callback.accept(passenger, getX(), getBoundingBox().maxY, getZ());
        }
    }

    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(getX(), getBoundingBox().maxY, getZ());
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    // ---- world effects ----

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // Plays even for a silent entity in this stub; the game's class skips the sound when the
        // entity is silent.
        level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    @Nullable
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, getX(), getY(), getZ(), stack);
        // No pickup delay is set in this stub; the game's class gives the dropped item its default
        // pickup delay before adding it.
        level.addFreshEntity(item);
        return item;
    }

    // ---- save ----

    /** Writes id, position, motion and rotation, then the entity's own data. */
    public void saveWithoutId(ValueOutput output) {
        // A simplified layout in this stub, with the UUID as a string and Pos, Motion and Rotation
        // as named children; the game's class stores the UUID as an int array, those three as
        // lists, and also air, fire, fall distance, tags, name and passengers.
        output.putString("UUID", uuid.toString());
        ValueOutput pos = output.child("Pos");
        pos.putDouble("x", getX());
        pos.putDouble("y", getY());
        pos.putDouble("z", getZ());
        ValueOutput motion = output.child("Motion");
        motion.putDouble("x", deltaMovement.x);
        motion.putDouble("y", deltaMovement.y);
        motion.putDouble("z", deltaMovement.z);
        ValueOutput rotation = output.child("Rotation");
        rotation.putFloat("yaw", getYRot());
        rotation.putFloat("pitch", getXRot());
        addAdditionalSaveData(output);
    }

    /** Reads back what {@link #saveWithoutId} wrote. */
    public void load(ValueInput input) {
        input.getString("UUID").ifPresent(id -> uuid = UUID.fromString(id));
        ValueInput pos = input.childOrEmpty("Pos");
        ValueInput motion = input.childOrEmpty("Motion");
        ValueInput rotation = input.childOrEmpty("Rotation");
        snapTo(pos.getDoubleOr("x", 0.0), pos.getDoubleOr("y", 0.0), pos.getDoubleOr("z", 0.0),
                rotation.getFloatOr("yaw", 0.0F), rotation.getFloatOr("pitch", 0.0F));
        setDeltaMovement(motion.getDoubleOr("x", 0.0), motion.getDoubleOr("y", 0.0), motion.getDoubleOr("z", 0.0));
        readAdditionalSaveData(input);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " " + getX() + ", " + getY() + ", " + getZ() + "]";
    }
}
