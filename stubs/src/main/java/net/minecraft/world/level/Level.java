// Stand-in for the host's net.minecraft.world.level.Level, written from the mod's calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ExplosionParticleInfo;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A world: blocks by position (a sparse map over the host's terrain, air by default), block entities with
 * their tickers, entities by id and UUID, weather and game time. Sounds, particles, game events and entity
 * events are recorded in lists the host reads and clears.
 */
public class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION,
            Identifier.withDefaultNamespace("overworld"));

    private static final int MIN_Y = -64;
    private static final int HEIGHT = 384;
    private static final int SEA_LEVEL = 63;

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final HolderLookup.Provider registries;
    private final RandomSource random = RandomSource.create();
    @Nullable
    private DamageSources damageSources;
    private final Long2ObjectMap<BlockState> blocks = new Long2ObjectOpenHashMap<>();
    private Terrain terrain = (x, y, z) -> Blocks.AIR.defaultBlockState();
    private int terrainTop = MIN_Y;
    private int placedTop = MIN_Y;
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntityTicker<BlockEntity>> tickers = new LinkedHashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private long gameTime;
    private float rainLevel;
    private float thunderLevel;

    /** Sounds played, in order; the host prints and clears them. */
    public final List<SoundPlayed> sounds = new ArrayList<>();
    /** Particles added or sent, in order; the host reads and clears them. */
    public final List<ParticleAdded> particles = new ArrayList<>();
    /** Game events, in order; the host reads and clears them. */
    public final List<GameEventFired> gameEvents = new ArrayList<>();
    /** Entity events broadcast to clients, in order; the host copies them to the client and clears them. */
    public final List<EntityEvent> entityEvents = new ArrayList<>();
    /** Positions whose block or block entity changed since the host last sent them to the client. */
    public final Set<BlockPos> changedBlocks = new LinkedHashSet<>();

    public Level(ResourceKey<Level> dimension, boolean clientSide, HolderLookup.Provider registries) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.registries = registries;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }

    /** The server running this level; null on the client. */
    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(this);
        return damageSources;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    @Override
    public int getMinY() {
        return MIN_Y;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    public int getSeaLevel() {
        return SEA_LEVEL;
    }

    // ---- weather ----

    public float getRainLevel(float partialTick) {
        return rainLevel;
    }

    public float getThunderLevel(float partialTick) {
        return thunderLevel * rainLevel;
    }

    public boolean isThundering() {
        return getThunderLevel(1.0F) > 0.9F;
    }

    /** Sets rain and thunder strength (0..1). */
    public void setWeather(float rain, float thunder) {
        this.rainLevel = Math.max(0.0F, Math.min(1.0F, rain));
        this.thunderLevel = Math.max(0.0F, Math.min(1.0F, thunder));
    }

    // ---- blocks ----

    /** The blocks of every position not set through setBlock. */
    @FunctionalInterface
    public interface Terrain {
        BlockState getBlockState(int x, int y, int z);
    }

    /** Lays the terrain under the placed blocks; {@code top} is the highest y it holds a non-air block at. */
    public void setTerrain(Terrain terrain, int top) {
        this.terrain = terrain;
        this.terrainTop = top;
    }

    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos.getY()) && hasChunkAt(pos);
    }

    public boolean hasChunkAt(BlockPos pos) {
        return hasChunkAt(pos.getX(), pos.getZ());
    }

    /** Whether the chunk holding block column (x, z) is loaded; every chunk is, unless a subclass keeps track. */
    public boolean hasChunkAt(int x, int z) {
        return true;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) return Blocks.AIR.defaultBlockState();
        BlockState placed = blocks.get(pos.asLong());
        return placed != null ? placed : terrain.getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * Puts {@code state} at {@code pos}; makes, keeps or drops the block entity to match. {@code flags} with
     * Block.UPDATE_CLIENTS marks the position for the client. False when nothing changed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        BlockPos key = pos.immutable();
        blocks.put(key.asLong(), state);
        placedTop = Math.max(placedTop, key.getY());
        BlockEntity existing = blockEntities.get(key);
        if (existing != null && (old.getBlock() != state.getBlock() || !(state.getBlock() instanceof EntityBlock))) {
            removeBlockEntity(key);
            existing = null;
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            if (existing == null) {
                BlockEntity made = entityBlock.newBlockEntity(key, state);
                if (made != null) setBlockEntity(made);
            } else {
                existing.setBlockState(state);
                updateTicker(existing);
            }
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) changedBlocks.add(key);
        return true;
    }

    /** Replaces the block with air, or with water where it held water. */
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        BlockState fill = getFluidState(pos).isEmpty() ? Blocks.AIR.defaultBlockState()
                : Blocks.WATER.defaultBlockState();
        return setBlock(pos, fill, Block.UPDATE_ALL);
    }

    /** Marks a position for resending to the client. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        changedBlocks.add(pos.immutable());
    }

    // ---- block entities ----

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return pos == null ? null : blockEntities.get(pos);
    }

    /** Adds a block entity at its own position, replacing any there. */
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (blockEntities.containsKey(pos)) removeBlockEntity(pos);
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        blockEntities.put(pos, blockEntity);
        updateTicker(blockEntity);
        blockEntity.onLoad();
        onBlockEntityLoaded(blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        tickers.remove(pos);
        if (removed != null) {
            removed.setRemoved();
            onBlockEntityUnloaded(removed);
        }
    }

    /** Host side: the positions of every block set through setBlock (over the terrain). */
    public List<BlockPos> placedPositions() {
        List<BlockPos> out = new ArrayList<>();
        for (long key : blocks.keySet()) out.add(BlockPos.of(key));
        return out;
    }

    public Iterable<BlockEntity> getBlockEntities() {
        return List.copyOf(blockEntities.values());
    }

    /** Notes that a block entity's data changed. */
    public void blockEntityChanged(BlockPos pos) {
        changedBlocks.add(pos.immutable());
    }

    @SuppressWarnings("unchecked")
    private void updateTicker(BlockEntity blockEntity) {
        BlockState state = blockEntity.getBlockState();
        BlockEntityTicker<BlockEntity> ticker = state.getBlock() instanceof EntityBlock entityBlock
                ? entityBlock.getTicker(this, state, (BlockEntityType<BlockEntity>) blockEntity.getType()) : null;
        if (ticker == null) tickers.remove(blockEntity.getBlockPos());
        else tickers.put(blockEntity.getBlockPos(), ticker);
    }

    /** Runs every block entity ticker once. */
    public void tickBlockEntities() {
        for (Map.Entry<BlockPos, BlockEntityTicker<BlockEntity>> e : List.copyOf(tickers.entrySet())) {
            BlockEntity be = blockEntities.get(e.getKey());
            if (be != null && !be.isRemoved() && isLoaded(e.getKey())) {
                e.getValue().tick(this, e.getKey(), be.getBlockState(), be);
            }
        }
    }

    /** Called when a block entity joins this level. */
    protected void onBlockEntityLoaded(BlockEntity blockEntity) {
    }

    /** Called when a block entity leaves this level. */
    protected void onBlockEntityUnloaded(BlockEntity blockEntity) {
    }

    // ---- columns and light ----

    /** The first y above the highest block of the column counting for {@code type}; getMinY() for an empty column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = Math.min(getMaxY(), Math.max(placedTop, terrainTop)); y >= getMinY(); y--) {
            if (type.isOpaque(getBlockState(pos.set(x, y, z)))) return y + 1;
        }
        return getMinY();
    }

    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }

    /** Light at a position: full daylight under open sky, else the light the block itself gives. */
    public int getMaxLocalRawBrightness(BlockPos pos) {
        return canSeeSky(pos) ? 15 : getBlockState(pos).getLightEmission();
    }

    // ---- entities ----

    /** Adds an entity; false when one with the same UUID is already here. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entitiesByUuid.containsKey(entity.getUUID())) return false;
        entities.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        onEntityAdded(entity);
        return true;
    }

    /** Takes an entity out of this level at once (removed entities are otherwise dropped as met). */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.getId()) != null) {
            entitiesByUuid.remove(entity.getUUID());
            onEntityRemoved(entity);
        }
    }

    /** Called when an entity joins this level. */
    protected void onEntityAdded(Entity entity) {
    }

    /** Called when an entity leaves this level. */
    protected void onEntityRemoved(Entity entity) {
    }

    @Nullable
    public Entity getEntity(int id) {
        Entity entity = entities.get(id);
        return entity == null || dropIfRemoved(entity) ? null : entity;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        Entity entity = entitiesByUuid.get(uuid);
        return entity == null || dropIfRemoved(entity) ? null : entity;
    }

    /** The entity with this id, or a part of a multipart entity with it. */
    @Nullable
    public Entity getEntityOrPart(int id) {
        return getEntity(id);
    }

    private boolean dropIfRemoved(Entity entity) {
        if (!entity.isRemoved()) return false;
        removeEntity(entity);
        return true;
    }

    /** Every entity in this level, live. */
    public Iterable<Entity> getAllEntities() {
        List<Entity> all = new ArrayList<>();
        for (Entity entity : List.copyOf(entities.values())) {
            if (!dropIfRemoved(entity)) all.add(entity);
        }
        return all;
    }

    /** Entities other than {@code except} whose box meets {@code area} and that pass {@code filter}. */
    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity != except && entity.getBoundingBox().intersects(area) && filter.test(entity)) out.add(entity);
        }
        return out;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB area) {
        return getEntities(except, area, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(area) && filter.test(type.cast(entity))) {
                out.add(type.cast(entity));
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, e -> true);
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof Player player) out.add(player);
        }
        return out;
    }

    @Nullable
    public Player getPlayerByUUID(@Nullable UUID uuid) {
        return uuid != null && getEntity(uuid) instanceof Player player ? player : null;
    }

    /**
     * One tick of the entities: each one not riding anything ticks, then its passengers ride along;
     * entities outside ticking chunks wait; removed ones are dropped.
     */
    public void tickEntities() {
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved() || entity.isPassenger()) continue;
            if (!entity.isAlwaysTicking() && !isPositionEntityTicking(entity.blockPosition())) continue;
            entity.tick();
            tickPassengers(entity);
        }
        getAllEntities(); // drops the entities removed during the tick
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity passenger : List.copyOf(vehicle.getPassengers())) {
            if (!passenger.isRemoved() && passenger.getVehicle() == vehicle) {
                passenger.rideTick();
                tickPassengers(passenger);
            }
        }
    }

    /** Whether the chunk column holds ticking entities; the height does not matter. */
    public boolean isPositionEntityTicking(BlockPos pos) {
        return hasChunkAt(pos);
    }

    /** Host hook: marks an entity event for the client copy of {@code entity}. */
    public void broadcastEntityEvent(Entity entity, byte event) {
        entityEvents.add(new EntityEvent(entity.getId(), event));
    }

    // ---- collision and rays ----

    /** The collision shapes of the blocks the box touches, placed in the world. */
    public List<VoxelShape> getBlockCollisions(@Nullable Entity entity, AABB box) {
        CollisionContext context = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        List<VoxelShape> out = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY) - 1; y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockState state = getBlockState(pos.set(x, y, z));
                    if (state.isAir()) continue;
                    VoxelShape shape = state.getCollisionShape(this, pos, context);
                    if (!shape.isEmpty()) out.add(shape.move(x, y, z));
                }
            }
        }
        return out;
    }

    /** Whether the box is free of block collision shapes. */
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        for (VoxelShape shape : getBlockCollisions(entity, box)) {
            for (AABB part : shape.toAabbs()) {
                if (part.intersects(box)) return false;
            }
        }
        return true;
    }

    /** Walks the ray block by block and returns the first block or fluid shape it meets, or a miss at its end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        int x = (int) Math.floor(from.x);
        int y = (int) Math.floor(from.y);
        int z = (int) Math.floor(from.z);
        int stepX = (int) Math.signum(delta.x);
        int stepY = (int) Math.signum(delta.y);
        int stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        while (true) {
            pos.set(x, y, z);
            BlockHitResult hit = clipBlock(context, from, to, pos);
            if (hit != null) return hit;
            if (tMaxX > 1.0 && tMaxY > 1.0 && tMaxZ > 1.0) break;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY <= tMaxZ) {
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        return BlockHitResult.miss(to, Direction.getNearest(delta.x, delta.y, delta.z), BlockPos.containing(to));
    }

    @Nullable
    private BlockHitResult clipBlock(ClipContext context, Vec3 from, Vec3 to, BlockPos pos) {
        BlockState state = getBlockState(pos);
        BlockPos at = pos.immutable();
        BlockHitResult block = state.isAir() ? null : context.getBlockShape(state, this, at).clip(from, to, at);
        BlockHitResult fluid = context.getFluidShape(state.getFluidState(), this, at).clip(from, to, at);
        if (block == null) return fluid;
        if (fluid == null) return block;
        return from.distanceToSqr(block.getLocation()) <= from.distanceToSqr(fluid.getLocation()) ? block : fluid;
    }

    // ---- explosions ----

    /** How an explosion treats blocks. */
    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT,
        TRIGGER
    }

    public void explode(@Nullable Entity source, double x, double y, double z, float radius,
            ExplosionInteraction interaction) {
        explode(source, null, null, x, y, z, radius, false, interaction);
    }

    public void explode(@Nullable Entity source, @Nullable DamageSource damageSource,
            @Nullable ExplosionDamageCalculator calculator, double x, double y, double z, float radius,
            boolean fire, ExplosionInteraction interaction) {
        explode(source, damageSource, calculator, x, y, z, radius, fire, interaction, ParticleTypes.EXPLOSION,
                ParticleTypes.EXPLOSION_EMITTER, null, null);
    }

    /**
     * Hurts entities within twice the radius, more the closer they are, and (unless NONE) breaks the blocks in
     * range that the blast's remaining strength at their distance exceeds; records the blast particle and
     * sound. Server side only.
     */
    public void explode(@Nullable Entity source, @Nullable DamageSource damageSource,
            @Nullable ExplosionDamageCalculator calculator, double x, double y, double z, float radius,
            boolean fire, ExplosionInteraction interaction, ParticleOptions smallParticle,
            ParticleOptions largeParticle, @Nullable WeightedList<ExplosionParticleInfo> blockParticles,
            @Nullable Holder<SoundEvent> sound) {
        if (!(this instanceof ServerLevel server)) return;
        Vec3 center = new Vec3(x, y, z);
        particles.add(new ParticleAdded(radius >= 2.0F ? largeParticle : smallParticle, x, y, z, 1));
        if (sound != null) playSound(null, x, y, z, sound.value(), SoundSource.BLOCKS, 4.0F, 1.0F);
        double reach = radius * 2.0;
        for (Entity entity : getEntities(source, new AABB(center, center).inflate(reach))) {
            double impact = 1.0 - Math.sqrt(entity.distanceToSqr(center)) / reach;
            if (impact <= 0) continue;
            DamageSource damage = damageSource != null ? damageSource : damageSources().explosion(source, null);
            entity.hurtServer(server, damage, (float) (1.0 + impact * 7.0 * radius));
        }
        if (interaction == ExplosionInteraction.NONE) return;
        int r = (int) Math.ceil(radius);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    pos.set((int) Math.floor(x) + dx, (int) Math.floor(y) + dy, (int) Math.floor(z) + dz);
                    double strength = radius - Math.sqrt(Vec3.atCenterOf(pos).distanceToSqr(center));
                    BlockState state = getBlockState(pos);
                    Block block = state.getBlock();
                    if (!state.isAir() && block.defaultDestroyTime() >= 0
                            && (block.getExplosionResistance() + 0.3) * 0.3 < strength) {
                        removeBlock(pos, false);
                    }
                }
            }
        }
    }

    // ---- sounds, particles and events ----

    public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound,
            SoundSource source, float volume, float pitch) {
        sounds.add(new SoundPlayed(x, y, z, sound, source, volume, pitch));
    }

    public void playSound(@Nullable Entity except, BlockPos pos, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    /** A sound heard only on this side. */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch, boolean distanceDelay) {
        sounds.add(new SoundPlayed(x, y, z, sound, source, volume, pitch));
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(new ParticleAdded(particle, x, y, z, 1));
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, boolean ignoreRange, double x, double y, double z,
            double dx, double dy, double dz) {
        particles.add(new ParticleAdded(particle, x, y, z, 1));
    }

    public void gameEvent(@Nullable Entity entity, GameEvent event, Vec3 pos) {
        gameEvents.add(new GameEventFired(event, entity, pos));
    }

    /** A sound: where, which, and how loud. */
    public record SoundPlayed(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
    }

    /** Particles of one kind spawned at a point. */
    public record ParticleAdded(ParticleOptions particle, double x, double y, double z, int count) {
    }

    /** A game event and who caused it. */
    public record GameEventFired(GameEvent event, @Nullable Entity entity, Vec3 pos) {
    }

    /** An entity event for the client copy of an entity. */
    public record EntityEvent(int entityId, byte event) {
    }
}
