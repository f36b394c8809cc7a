// Stand-in for the host's net.minecraft.gametest.framework.GameTestHelper, written from the mod's calls.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One running game test: its region of the level (origin and size, positions given relative to
 * the origin), its tick count, the tasks it scheduled and its outcome. The runner calls
 * {@link #tick()} after each server tick until {@link #isDone()}.
 */
public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final BlockPos size;
    private final int timeoutTicks;
    private final TreeMap<Long, List<Runnable>> scheduled = new TreeMap<>();
    private final List<Runnable> everyTick = new ArrayList<>();
    private final List<Runnable> successChecks = new ArrayList<>();
    private long tick;
    private boolean succeeded;
    private Throwable failure;
    private GameTestAssertException lastCheckFailure;

    public GameTestHelper(ServerLevel level, BlockPos origin, BlockPos size, int timeoutTicks) {
        this.level = level;
        this.origin = origin;
        this.size = size;
        this.timeoutTicks = timeoutTicks;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /** Ticks since the test started (the test method runs at tick 0). */
    public long getTick() {
        return tick;
    }

    public BlockPos absolutePos(BlockPos relative) {
        return origin.offset(relative);
    }

    public BlockPos relativePos(BlockPos absolute) {
        return absolute.subtract(origin);
    }

    public Vec3 absoluteVec(Vec3 relative) {
        return new Vec3(origin.getX() + relative.x, origin.getY() + relative.y, origin.getZ() + relative.z);
    }

    /** The test's region in level coordinates. */
    public AABB getBounds() {
        return new AABB(origin.getX(), origin.getY(), origin.getZ(),
                origin.getX() + size.getX(), origin.getY() + size.getY(), origin.getZ() + size.getZ());
    }

    public void setBlock(BlockPos relative, Block block) {
        setBlock(relative, block.defaultBlockState());
    }

    public void setBlock(BlockPos relative, BlockState state) {
        level.setBlock(absolutePos(relative), state, 3);
    }

    public BlockEntity getBlockEntity(BlockPos relative) {
        return level.getBlockEntity(absolutePos(relative));
    }

    /** A new entity of the type standing on the centre of the relative block position. */
    public <E extends Entity> E spawn(EntityType<E> type, BlockPos relative) {
        return spawn(type, new Vec3(relative.getX() + 0.5, relative.getY(), relative.getZ() + 0.5));
    }

    public <E extends Entity> E spawn(EntityType<E> type, Vec3 relative) {
        E entity = type.create(level, EntitySpawnReason.EVENT);
        if (entity == null) throw new GameTestAssertException("Cannot create an entity of " + type);
        Vec3 at = absoluteVec(relative);
        entity.snapTo(at.x, at.y, at.z, 0.0F, 0.0F);
        level.addFreshEntity(entity);
        return entity;
    }

    /** A server player added to the level, standing at the region's origin. */
    public ServerPlayer makeMockServerPlayerInLevel() {
        ServerPlayer player = new ServerPlayer(level.getServer(), level, "test-mock-player");
        Vec3 at = absoluteVec(new Vec3(0.5, 1.0, 0.5));
        player.snapTo(at.x, at.y, at.z, 0.0F, 0.0F);
        level.addPlayer(player);
        return player;
    }

    /** Removes every entity in the region except players. */
    public void killAllEntities() {
        for (Entity entity : level.getEntitiesOfClass(Entity.class, getBounds(), e -> !(e instanceof Player))) {
            entity.discard();
        }
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    public void assertFalse(boolean condition, String message) {
        if (condition) throw new GameTestAssertException(message);
    }

    public void assertBlockPresent(Block block, BlockPos relative) {
        BlockPos at = absolutePos(relative);
        if (!level.getBlockState(at).is(block)) {
            throw new GameTestAssertException("Expected " + block + " at " + relative.toShortString()
                    + " (absolute " + at.toShortString() + ")");
        }
    }

    public void fail(String message) {
        throw new GameTestAssertException(message);
    }

    public void succeed() {
        if (failure == null) succeeded = true;
    }

    /** Checks the condition every tick and succeeds once it passes; until then its last failure stands. */
    public void succeedWhen(Runnable condition) {
        successChecks.add(condition);
    }

    public void runAtTickTime(long tickTime, Runnable task) {
        scheduled.computeIfAbsent(tickTime, t -> new ArrayList<>()).add(task);
    }

    public void runAfterDelay(long delay, Runnable task) {
        runAtTickTime(tick + delay, task);
    }

    public void onEachTick(Runnable task) {
        everyTick.add(task);
    }

    /** Records a failure thrown by the test method or a task; the first one counts. */
    public void fail(Throwable cause) {
        if (!isDone()) failure = cause;
    }

    public boolean isDone() {
        return succeeded || failure != null;
    }

    public boolean hasSucceeded() {
        return succeeded;
    }

    public Throwable getFailure() {
        return failure;
    }

    /**
     * One test tick: due tasks in time order, then the every-tick tasks, then the success checks.
     * Stops at success or the first exception; times out after {@code timeoutTicks}.
     */
    public void tick() {
        if (isDone()) return;
        tick++;
        try {
            while (!isDone() && !scheduled.isEmpty() && scheduled.firstKey() <= tick) {
                Map.Entry<Long, List<Runnable>> due = scheduled.pollFirstEntry();
                for (Runnable task : due.getValue()) {
                    task.run();
                    if (isDone()) return;
                }
            }
            for (Runnable task : List.copyOf(everyTick)) {
                task.run();
                if (isDone()) return;
            }
            for (Runnable check : List.copyOf(successChecks)) {
                try {
                    check.run();
                    succeed();
                    return;
                } catch (GameTestAssertException notYet) {
                    lastCheckFailure = notYet;
                }
            }
        } catch (Throwable t) {
            fail(t);
            return;
        }
        if (tick >= timeoutTicks) {
            fail(lastCheckFailure != null ? lastCheckFailure
                    : new GameTestAssertException("Timed out after " + timeoutTicks + " ticks"));
        }
    }
}
