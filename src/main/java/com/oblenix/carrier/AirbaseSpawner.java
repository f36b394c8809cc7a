/*
 * Builds the airbase at most once per world, driven by a per-level tick. While no survey is
 * running, tick checks every 100 game ticks for a player whose class is exactly ServerPlayer,
 * marks the world as handled and, if the config allows and no marker file exists, starts a Survey
 * around that player. After that, each tick goes to surveyStep, which samples one column per tick.
 * When a facing passes, it queues AirbaseLayout through CarrierConstruction.start, writes the
 * marker with remember and messages every player.
 */
package com.oblenix.carrier;

import com.oblenix.Compat;
import com.oblenix.config.F22Config;
import com.oblenix.registry.ModTickets;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelResource;

import org.jetbrains.annotations.Nullable;

/**
 * Once per world: surveys the land near the first player for a dry, fairly level strip and builds the
 * airbase there, recording its origin in a marker file.
 */
public final class AirbaseSpawner {
    private AirbaseSpawner() {}

    /**
     * Holds the root path of the last world checked, so each world is examined at most once per
     * server run; it is set before the config and marker checks, whatever their outcome.
     */
    private static String handled = "";

    private static Path marker(ServerLevel level) {
        return level.getServer().getWorldPath(LevelResource.ROOT).resolve("data")
                .resolve("oblenix_airbase.txt");
    }

    /** The built base's origin, from any earlier build in this world. */
    @Nullable
    public static BlockPos basePos(ServerLevel level) {
        try {
            Path marker = marker(level);
            if (!Files.exists(marker)) {
                return null;
            }
            // The marker holds BlockPos.toShortString output such as "12, 64, -30", so splitting
            // on commas and trimming gives the three numbers; a missing part or a bad number
            // throws and ends up as null.
            String[] parts = Files.readString(marker).trim().split(",");
            return new BlockPos(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                    Integer.parseInt(parts[2].trim()));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static void remember(ServerLevel level, BlockPos base) {
        try {
            Files.createDirectories(marker(level).getParent());
            // Write errors are dropped, leaving no marker behind.
            Files.writeString(marker(level), base.toShortString());
        } catch (IOException ignored) {
        }
    }

    /**
     * State of one survey: the current facing index, the columns sampled for it, their surface
     * heights, whether all were dry so far, and a tick count for the timeout.
     */
    private static final class Survey {
        static final Direction[] FACINGS = {Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.NORTH};

        static final int COLUMNS = 12;
        static final int MAX_TICKS = 1200;

        final BlockPos center;
        final String world;
        int facing;
        int column;
        int ticks;
        final int[] heights = new int[COLUMNS];
        boolean dry = true;

        Survey(BlockPos center, String world) {
            this.center = center;
            this.world = world;
        }

        Direction facing() {
            return FACINGS[facing];
        }

        BlockPos origin() {
            // The runway start lies 180 blocks to the right and 110 back from the player. Columns
            // 0 to 11, spaced 20 apart, then cover z 0 to 220 along the facing.
            return center.relative(facing().getClockWise(), 180).relative(facing(), -110);
        }
    }

    @Nullable
    private static Survey survey;

    public static void tick(ServerLevel level) {
        if (level.dimension() != Level.OVERWORLD) {
            return;
        }
        if (survey != null) {
            // Comparing world paths drops a survey left over from a different world, and the check
            // below then runs for the current one.
            if (!survey.world.equals(level.getServer().getWorldPath(LevelResource.ROOT).toString())) {
                survey = null; // the survey belongs to another world
            } else {
                surveyStep(level);
                return;
            }
        }
        if (level.getGameTime() % 100 != 0) {
            return;
        }
        List<ServerPlayer> real = level.players().stream().filter(p -> p.getClass() == ServerPlayer.class).toList();
        if (real.isEmpty()) {
            return;
        }
        Path root = level.getServer().getWorldPath(LevelResource.ROOT);
        if (handled.equals(root.toString())) {
            return;
        }
        handled = root.toString();
        Path marker = root.resolve("data").resolve("oblenix_airbase.txt");
        if (!F22Config.GENERATE_AIRBASE.get() || Files.exists(marker)) {
            return;
        }
        // survey around the first real player
        survey = new Survey(real.get(0).blockPosition(), handled);
    }

    /** Samples one column per tick once its chunk is loaded, trying each facing in turn. */
    private static void surveyStep(ServerLevel level) {
        Survey s = survey;
        // ticks counts every call, waiting included, so 1200 ticks bound the whole survey across
        // all four facings rather than each one.
        if (++s.ticks > Survey.MAX_TICKS) {
            survey = null; // timed out
            return;
        }
        BlockPos column = s.origin().relative(s.facing(), s.column * 20);
        int cx = column.getX() >> 4;
        int cz = column.getZ() >> 4;
        if (!level.getChunkSource().hasChunk(cx, cz)) {
            // ask for the chunk to be loaded and wait for it
            if (s.ticks % 20 == 1) {
                // While the chunk is missing, tickets go out on ticks 1, 21, 41 and so on, and the
                // same column is retried next tick.
                ModTickets.radioContact(level, new ChunkPos(cx, cz), 1);
            }
            return;
        }
        // WORLD_SURFACE gives the y just above the topmost block, so height - 1 is that top block,
        // which must hold no fluid.
        int height = level.getHeight(Heightmap.Types.WORLD_SURFACE, column.getX(), column.getZ());
        s.heights[s.column] = height;
        s.dry &= level.getFluidState(new BlockPos(column.getX(), height - 1, column.getZ())).isEmpty();
        if (++s.column < Survey.COLUMNS) {
            return;
        }
        int[] sorted = s.heights.clone();
        Arrays.sort(sorted);
        // Heights from 62 to 70 pass with a range of 8. The base y is the upper median, sorted[6],
        // minus 1, which puts the runway surface on that column's top block.
        if (s.dry && sorted[sorted.length - 1] - sorted[0] <= 10) {
            survey = null;
            BlockPos origin = s.origin();
            Direction facing = s.facing();
            BlockPos base = new BlockPos(origin.getX(), sorted[sorted.length / 2] - 1, origin.getZ());
            // No player is passed, so the job sends no ready message; the gold message below
            // announces the base while it is still queued.
            CarrierConstruction.start(level, AirbaseLayout.build(base, facing), base, null,
                    AirbaseLayout.equipment(base, facing));
            remember(level, base);
            level.players().forEach(p -> Compat.message(p,
                    Component.translatable("message.oblenix.airbase_built", base.getX(), base.getY(), base.getZ())
                            .withStyle(ChatFormatting.GOLD),
                    false));
            return;
        }
        // A failed facing resets the column and the dry flag and moves on to the next facing;
        // after NORTH the survey ends.
        s.column = 0;
        s.dry = true;
        if (++s.facing >= Survey.FACINGS.length) {
            survey = null; // no facing worked; give up
        }
    }
}
