package com.oblenix.mission;

import com.oblenix.aircraft.AircraftType;
import com.oblenix.entity.AircraftEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Endless survival runs: each wave of hostile jets spawns out near the horizon, and the next
 * only comes once the sky is clean.
 *
 * <p>The wave number reached is written to {@link PilotRecords} when the run ends.
 */
public final class Waves {
    /** Ticks of breathing room between the last kill and the next inbound. */
    private static final int BREAK_TICKS = 200;

    /**
     * One player's run. grounded counts game ticks spent outside a flying jet, and breakTicks
     * counts down only while no enemies are left; both move in steps of 10 because tick only does
     * work every tenth game tick.
     */
    private static final class Run {
        final java.util.UUID player;
        int wave;
        int score;
        int kills;
        int breakTicks = BREAK_TICKS;
        int grounded;
        final List<java.util.UUID> enemies = new ArrayList<>();

        Run(java.util.UUID player) {
            this.player = player;
        }
    }

    /**
     * Keyed by player UUID, so a player has at most one run. The map is static and shared by every
     * level that calls tick.
     */
    private static final Map<java.util.UUID, Run> RUNS = new HashMap<>();

    private Waves() {
    }

    /** Start a fresh run, ending any run already in progress. */
    public static boolean start(ServerPlayer player) {
        // The old run is stopped first so its enemies are discarded and its wave is recorded
        // before the new run replaces it.
        if (RUNS.containsKey(player.getUUID())) {
            stop(player, false);
        }
        RUNS.put(player.getUUID(), new Run(player.getUUID()));
        com.oblenix.Compat.message(player,
                Component.translatable("message.oblenix.waves_start").withStyle(ChatFormatting.GOLD), false);
        return true;
    }

    public static boolean isRunning(ServerPlayer player) {
        return RUNS.containsKey(player.getUUID());
    }

    /** End the run: mop up what is left and write the wave number to the board. */
    public static void stop(ServerPlayer player, boolean shotDown) {
        // Removing before anything else makes a second stop a no-op and stops onKill from
        // crediting this run's leftover enemies.
        Run run = RUNS.remove(player.getUUID());
        if (run == null) {
            return;
        }
        ServerLevel level = player.level();
        // Lookups go through the player's current level, so only enemies found there are
        // discarded.
        for (java.util.UUID id : run.enemies) {
            Entity e = level.getEntity(id);
            if (e != null) {
                e.discard();
            }
        }
        // This is the last wave spawned, including one still in progress; it is 0 if the run ends
        // before the first wave.
        PilotRecords.recordWave(player, run.wave);
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.translatable(shotDown ? "message.oblenix.waves_over" : "message.oblenix.waves_ended")
                        .withStyle(ChatFormatting.RED)));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.translatable("message.oblenix.waves_score", run.wave, run.kills, run.score)
                        .withStyle(ChatFormatting.YELLOW)));
        com.oblenix.Compat.message(player,
                Component.translatable("message.oblenix.waves_score", run.wave, run.kills, run.score)
                        .withStyle(ChatFormatting.GOLD),
                false);
        com.oblenix.network.ArcadePacket.send(player, com.oblenix.network.ArcadePacket.WAVE_END, new int[0], new float[0]);
    }

    /** Credits the kill to whichever run spawned this enemy, if any. */
    public static void onKill(AircraftEntity enemy) {
        // The first run that holds the id takes the credit and the scan stops, so a kill counts
        // once.
        for (Run run : RUNS.values()) {
            if (run.enemies.remove(enemy.getUUID())) {
                run.kills++;
                // A kill scores 100 per wave number, so a kill in wave 3 is worth 300.
                run.score += 100 * run.wave;
                return;
            }
        }
    }

    public static void tick(ServerLevel level) {
        // Runs every tenth game tick. BREAK_TICKS of 200 is 20 passes, and GROUNDED_LIMIT of 600
        // is 60 passes.
        if (RUNS.isEmpty() || level.getGameTime() % 10 != 0) {
            return;
        }
        // Iterates over a copy because stop removes entries from RUNS inside the loop.
        for (Run run : new ArrayList<>(RUNS.values())) {
            // A player who is not in this level is skipped, and the run is left as it is.
            if (!(level.getPlayerByUUID(run.player) instanceof ServerPlayer player)) {
                continue;
            }
            if (!player.isAlive()) {
                stop(player, true);
                continue;
            }
            // Riding a destroyed jet counts as being on the ground.
            boolean flying = player.getVehicle() instanceof AircraftEntity jet && !jet.isDestroyed();
            // Any pass spent flying resets the count, so only 600 ticks in a row outside a jet end
            // the run.
            run.grounded = flying ? 0 : run.grounded + 10;
            if (run.grounded >= GROUNDED_LIMIT) {
                stop(player, true);
                continue;
            }
            // Prune the dead before deciding whether the sky is clear.
            run.enemies.removeIf(id -> {
                Entity entity = level.getEntity(id);
                return !(entity instanceof AircraftEntity e) || !e.isAlive() || e.isDestroyed();
            });
            if (run.enemies.isEmpty()) {
                // breakTicks still equals BREAK_TICKS only on the first clear pass, so waveCleared
                // fires once per wave. The wave > 0 check skips the break before the first wave.
                if (run.breakTicks == BREAK_TICKS && run.wave > 0) {
                    waveCleared(player, run);
                }
                run.breakTicks -= 10;
                if (run.breakTicks <= 0) {
                    // The first wave comes 200 ticks after start. If no enemy spawns, the list
                    // stays empty and another break follows.
                    spawnWave(level, player, run);
                    run.breakTicks = BREAK_TICKS;
                }
            }
            // Status for the hud, with the break timer in slot 3 while the sky is clear.
            com.oblenix.network.ArcadePacket.send(player, com.oblenix.network.ArcadePacket.WAVE,
                    new int[]{run.wave, run.enemies.size(), run.score, run.enemies.isEmpty() ? run.breakTicks : 0}, new float[0]);
        }
    }

    /** Ticks a player may spend outside a flying jet before the run ends. */
    private static final int GROUNDED_LIMIT = 600;

    /**
     * Wave XP is 20 per wave number, so wave 3 gives 60. Only a non-hostile jet the player is
     * riding is refuelled, rearmed and repaired.
     */
    private static void waveCleared(ServerPlayer player, Run run) {
        com.oblenix.Compat.message(player,
                Component.translatable("message.oblenix.waves_cleared", run.wave).withStyle(ChatFormatting.GREEN),
                false);
        com.oblenix.mission.PilotRecords.addXp(player, 20 * run.wave);
        if (player.getVehicle() instanceof AircraftEntity jet && !jet.isHostile()) {
            jet.refuelFull();
            jet.rearmFull();
            jet.wrenchRepair(0.25F);
        }
    }

    /**
     * The enemy force for a wave. Every fifth wave is an elite flight of Raptors; other waves
     * grow to at most eight jets, mixing in Typhoons and F-16s from wave four and F-35s from
     * wave six.
     */
    public static List<AircraftType> composition(int wave) {
        List<AircraftType> list = new ArrayList<>();
        // Wave 5 gives 3 Raptors and wave 10 gives 4, with no cap. Wave 0 also lands here and
        // gives 2.
        if (wave % 5 == 0) {
            for (int i = 0; i < 2 + wave / 5; i++) {
                list.add(AircraftType.F22_RAPTOR);
            }
            return list;
        }
        // Wave 1 gives 2 jets, and wave 7 and later give 8.
        int count = Math.min(1 + wave, 8);
        for (int i = 0; i < count; i++) {
            // The F-35 slot is checked first, so at wave 6 or later slot 5 is an F-35. Of the
            // remaining odd slots, slot 1 is a Typhoon and slot 3 is an F-16.
            if (wave >= 6 && i % 3 == 2) {
                list.add(AircraftType.F35_LIGHTNING);
            } else if (wave >= 4 && i % 2 == 1) {
                list.add(i % 4 == 1 ? AircraftType.EUROFIGHTER_TYPHOON : AircraftType.F16_FIGHTING_FALCON);
            } else {
                list.add(AircraftType.SU27_FLANKER);
            }
        }
        return list;
    }

    private static void spawnWave(ServerLevel level, ServerPlayer player, Run run) {
        // Incremented before the composition is built, so the first spawn is wave 1.
        run.wave++;
        List<AircraftType> types = composition(run.wave);
        float bearing = level.getRandom().nextFloat() * 360.0F;
        Vec3 from = Vec3.directionFromRotation(0.0F, bearing);
        // from is a horizontal unit vector at the random bearing; side is that vector turned 90
        // degrees in the horizontal plane.
        Vec3 side = new Vec3(-from.z, 0.0, from.x);
        // At least 30 above the player and at least 90 above sea level.
        double height = Math.max(player.getY() + 30.0, level.getSeaLevel() + 90.0);
        for (int i = 0; i < types.size(); i++) {
            // 650 blocks out, with jets 40 apart along side. For 4 jets the offsets are -80, -40,
            // 0 and 40.
            Vec3 pos = player.position().add(from.scale(650.0)).add(side.scale((i - types.size() / 2.0) * 40.0));
            // Every odd jet sits 15 higher. The yaw is reversed so the flight heads back along the
            // bearing toward the player.
            AircraftEntity enemy = AircraftEntity.createHostile(level, types.get(i),
                    new Vec3(pos.x, height + (i % 2) * 15.0, pos.z), bearing + 180.0F, BlockPos.containing(player.position()));
            // Only enemies actually added are tracked, while the subtitle still reports
            // types.size().
            if (enemy != null && level.addFreshEntity(enemy)) {
                run.enemies.add(enemy.getUUID());
            }
        }
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.translatable("message.oblenix.waves_wave", run.wave).withStyle(ChatFormatting.RED)));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.translatable(run.wave % 5 == 0 ? "message.oblenix.waves_elite" : "message.oblenix.waves_bandits",
                        types.size()).withStyle(ChatFormatting.GOLD)));
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                com.oblenix.registry.ModSounds.RADIO_STATIC.get(), net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.0F);
    }
}
