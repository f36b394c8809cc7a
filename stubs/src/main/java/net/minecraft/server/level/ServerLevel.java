// Stand-in for the host's net.minecraft.server.level.ServerLevel, written from the mod's calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerBlockEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The server side of a level: its server, chunk loading (players, tickets, forced chunks), scheduled block
 * ticks and players. {@link #tick()} runs one game tick of it.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final PriorityQueue<ScheduledTick> scheduledTicks = new PriorityQueue<>();
    private long scheduledCount;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, HolderLookup.Provider registries) {
        super(dimension, false, registries);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** The server's recipes. */
    public RecipeManager recipeAccess() {
        return server.getRecipeManager();
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** One game tick: chunk loading, scheduled ticks, block entities, entities, then the clock. */
    public void tick() {
        chunkSource.tick();
        runScheduledTicks();
        tickBlockEntities();
        tickEntities();
        setGameTime(getGameTime() + 1);
    }

    // ---- chunks ----

    @Override
    public boolean hasChunkAt(int x, int z) {
        return chunkSource.hasChunk(x >> 4, z >> 4);
    }

    /** Loads the chunk now. */
    public void getChunk(int x, int z) {
        chunkSource.load(x, z);
    }

    public void getChunk(BlockPos pos) {
        getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Keeps a chunk loaded (from the next tick on) until released. */
    public boolean setChunkForced(int x, int z, boolean force) {
        chunkSource.setForced(x, z, force);
        return true;
    }

    // ---- scheduled ticks ----

    /** Runs {@code block}'s tick at {@code pos} after {@code delay} ticks, if the block is still there. */
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, getGameTime() + delay, scheduledCount++));
    }

    private void runScheduledTicks() {
        while (!scheduledTicks.isEmpty() && scheduledTicks.peek().time() <= getGameTime()) {
            ScheduledTick due = scheduledTicks.poll();
            BlockState state = getBlockState(due.pos());
            if (state.is(due.block()) && isLoaded(due.pos())) state.tick(this, due.pos(), getRandom());
        }
    }

    private record ScheduledTick(BlockPos pos, Block block, long time, long order)
            implements Comparable<ScheduledTick> {
        @Override
        public int compareTo(ScheduledTick o) {
            return time != o.time ? Long.compare(time, o.time) : Long.compare(order, o.order);
        }
    }

    // ---- players and entities ----

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer player) out.add(player);
        }
        return out;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        return players().stream().filter(filter).toList();
    }

    /** A player joining this level (on login, respawn or a change of dimension). */
    public void addPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    /** A player leaving this level. */
    public void removePlayer(ServerPlayer player) {
        removeEntity(player);
    }

    @Override
    protected void onEntityAdded(Entity entity) {
        ServerEntityEvents.ENTITY_LOAD.invoker().on(entity, this);
    }

    @Override
    protected void onEntityRemoved(Entity entity) {
        ServerEntityEvents.ENTITY_UNLOAD.invoker().on(entity, this);
    }

    @Override
    protected void onBlockEntityLoaded(BlockEntity blockEntity) {
        ServerBlockEntityEvents.BLOCK_ENTITY_LOAD.invoker().on(blockEntity, this);
    }

    /** Particles for the clients: {@code count} around the point, spread by the offsets. */
    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count,
            double xOffset, double yOffset, double zOffset, double speed) {
        particles.add(new ParticleAdded(particle, x, y, z, count));
        return 1;
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().identifier() + "]";
    }
}
