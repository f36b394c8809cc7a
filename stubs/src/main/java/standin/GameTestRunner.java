// The host's game test runner (what -Dfabric-api.gametest runs): each @GameTest of the fabric-gametest
// entrypoints in its own cleared region of the overworld, the server ticked until the test is done.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Runs the game tests one at a time, a batch's tests one after another, each in a fresh region. */
public final class GameTestRunner {
    /** The region of a test whose template has no structure file: a cleared box with a stone floor. */
    private static final BlockPos SIZE = new BlockPos(48, 32, 48);
    /** Regions lie in a row along -x, this far apart. */
    private static final int SPACING = 256;
    /** The loaded test area: the region's chunks and this many chunks around them stay loaded while the test runs. */
    private static final int LOADED_RADIUS = 16;

    private GameTestRunner() {}

    /** Runs every test; one line per failing test with its reason, then {@code N passed, N failed}. */
    public static String run(MinecraftServer server) throws Exception {
        List<Method> tests = new ArrayList<>();
        for (String name : entrypoints("fabric-gametest")) {
            for (Method m : Class.forName(name).getDeclaredMethods()) {
                if (m.isAnnotationPresent(GameTest.class)) tests.add(m);
            }
        }
        tests.sort(Comparator.comparing((Method m) -> m.getAnnotation(GameTest.class).batch())
                .thenComparing(Method::getName));
        StringBuilder out = new StringBuilder();
        ServerLevel level = server.overworld();
        int passed = 0;
        for (int i = 0; i < tests.size(); i++) {
            Method test = tests.get(i);
            Throwable failure = runOne(server, level, test,
                    new BlockPos(-SPACING * (i + 1), level.getSeaLevel(), 0));
            if (failure == null) {
                passed++;
            } else {
                out.append("FAILED ").append(test.getDeclaringClass().getSimpleName()).append('.')
                        .append(test.getName()).append(": ").append(reason(failure)).append('\n');
            }
        }
        return out.append(passed).append(" passed, ").append(tests.size() - passed).append(" failed\n").toString();
    }

    /** One test in the region at {@code origin}; its failure, or null when it passed. */
    private static Throwable runOne(MinecraftServer server, ServerLevel level, Method test, BlockPos origin) {
        forceArea(level, origin, true);
        BlockPos far = origin.offset(SIZE.getX() - 1, SIZE.getY() - 1, SIZE.getZ() - 1);
        for (BlockPos pos : BlockPos.betweenClosed(origin, far)) {
            level.setBlock(pos, (pos.getY() == origin.getY() ? Blocks.STONE : Blocks.AIR).defaultBlockState(),
                    Block.UPDATE_CLIENTS);
        }
        Set<Entity> before = entities(server);
        int timeout = test.getAnnotation(GameTest.class).timeoutTicks();
        GameTestHelper helper = new GameTestHelper(level, origin, SIZE, timeout);
        try {
            test.setAccessible(true);
            test.invoke(null, helper);
        } catch (InvocationTargetException e) {
            helper.fail(e.getCause());
        } catch (ReflectiveOperationException | RuntimeException e) {
            helper.fail(e);
        }
        while (!helper.isDone()) {
            try {
                tick(server);
            } catch (RuntimeException e) {
                helper.fail(e);
                break;
            }
            helper.tick();
        }
        // What the test added leaves with it, so the next test starts from the same world.
        for (Entity e : entities(server)) {
            if (before.contains(e)) continue;
            if (e instanceof ServerPlayer player) player.level().removePlayer(player);
            else e.discard();
        }
        forceArea(level, origin, false);
        return helper.hasSucceeded() ? null : helper.getFailure();
    }

    /** Keeps the test area loaded (from now on), or releases it: the region's chunks and LOADED_RADIUS around. */
    private static void forceArea(ServerLevel level, BlockPos origin, boolean force) {
        int x1 = (origin.getX() + SIZE.getX() - 1 >> 4) + LOADED_RADIUS;
        int z1 = (origin.getZ() + SIZE.getZ() - 1 >> 4) + LOADED_RADIUS;
        for (int cx = (origin.getX() >> 4) - LOADED_RADIUS; cx <= x1; cx++) {
            for (int cz = (origin.getZ() >> 4) - LOADED_RADIUS; cz <= z1; cz++) {
                level.setChunkForced(cx, cz, force);
                if (force) level.getChunk(cx, cz);
            }
        }
    }

    private static Set<Entity> entities(MinecraftServer server) {
        Set<Entity> all = new HashSet<>();
        for (ServerLevel level : server.getAllLevels()) level.getAllEntities().forEach(all::add);
        return all;
    }

    /** One server tick: its tasks, each level (chunks, scheduled ticks, block entities, entities), the tick events. */
    private static void tick(MinecraftServer server) {
        server.tick();
        for (ServerLevel level : List.copyOf(server.getAllLevels())) {
            level.tick();
            ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
            // No client is watching: what would be sent to one is dropped.
            level.sounds.clear();
            level.particles.clear();
            level.gameEvents.clear();
            level.entityEvents.clear();
            level.changedBlocks.clear();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    /** The classes fabric.mod.json lists under an entrypoint. */
    private static List<String> entrypoints(String kind) throws Exception {
        JsonObject mod;
        try (InputStream in = GameTestRunner.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        List<String> names = new ArrayList<>();
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        if (entrypoints != null && entrypoints.has(kind)) {
            for (JsonElement e : entrypoints.getAsJsonArray(kind)) {
                names.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
            }
        }
        return names;
    }

    private static String reason(Throwable t) {
        if (t instanceof GameTestAssertException) return t.getMessage();
        StackTraceElement[] trace = t.getStackTrace();
        return t + (trace.length > 0 ? " at " + trace[0] : "");
    }
}
