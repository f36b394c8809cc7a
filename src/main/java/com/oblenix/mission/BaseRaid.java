/*
 * Schedules and launches raids on the airbase that AirbaseSpawner reports for the overworld. tick
 * checks every 200 game ticks and resets the schedule when the server's world path changes. It
 * then waits for a non-spectator player within 300 blocks of the base. On that first sighting it
 * sets a raid 6000–11999 ticks ahead, and after each raid it sets the next one 18000–29999 ticks
 * later. A raid passes the target and a random angle to Missions.startRaid, sends title, subtitle
 * and chat text to players within 600 blocks, and plays a siren above the target.
 */
package com.oblenix.mission;

import com.oblenix.Compat;
import com.oblenix.carrier.AirbaseSpawner;
import com.oblenix.config.F22Config;
import com.oblenix.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

/**
 * Airbase raids: while a player is near the overworld airbase, a raid is
 * launched against it every so often, announced with a title and a siren.
 */
public final class BaseRaid {
    /** Players within this distance of the airbase count as its defenders. */
    private static final double AT_BASE = 300.0;
    /**
     * Game time of the next raid, or -1 when none is set; there is one value for the whole server.
     */
    private static long nextRaid = -1L;
    /**
     * The world path the schedule belongs to; a different path clears nextRaid.
     */
    private static String world = "";

    private BaseRaid() {}

    public static void tick(ServerLevel level) {
        if (level.dimension() != Level.OVERWORLD || level.getGameTime() % 200 != 0
                || !F22Config.BASE_RAIDS.get()) return;
        String here = level.getServer().getWorldPath(LevelResource.ROOT).toString();
        if (!here.equals(world)) { world = here; nextRaid = -1; }
        BlockPos base = AirbaseSpawner.basePos(level);
        if (base == null) return;
        ServerPlayer defender = nearest(level, base);
        if (defender == null) return;             // not at base: the timer waits, it doesn't run away
        long now = level.getGameTime();
        // The first sighting only schedules: at game time 12000 the raid falls between 18000 and
        // 23999, and it fires on a later 200-tick check that finds a defender.
        if (nextRaid < 0) { nextRaid = now + 6000 + level.getRandom().nextInt(6000); return; }
        if (now >= nextRaid) {
            // The next raid is set before this one starts, so it comes 18000–29999 ticks after
            // this check.
            nextRaid = now + 18000 + level.getRandom().nextInt(12000);
            start(level, base, defender);
        }
    }

    /** Starts a raid on the player's base, or on the player when no base is near; always true. */
    public static boolean start(ServerPlayer player) {
        ServerLevel level = player.level();
        BlockPos base = AirbaseSpawner.basePos(level);
        // Squared distances avoid a square root; the base is only used if it lies within 2000
        // blocks.
        if (base == null || player.distanceToSqr(Vec3.atCenterOf(base)) > 2000.0 * 2000.0) {
            base = player.blockPosition();        // no base nearby: defend where you stand
        }
        start(level, base, player);
        return true;
    }

    private static void start(ServerLevel level, BlockPos base, ServerPlayer defender) {
        Vec3 target = Vec3.atCenterOf(base);
        // The angle is a random float in [0, 360).
        Missions.startRaid(defender, target, level.getRandom().nextFloat() * 360f);
        for (ServerPlayer p : level.players()) {
            if (p.distanceToSqr(target) < 600.0 * 600.0) {
                p.connection.send(new ClientboundSetTitleTextPacket(
                        Component.translatable("message.oblenix.raid_title").withStyle(ChatFormatting.RED)));
                p.connection.send(new ClientboundSetSubtitleTextPacket(
                        Component.translatable("message.oblenix.raid_subtitle").withStyle(ChatFormatting.GOLD)));
                Compat.message(p, Component.translatable("message.oblenix.raid_chat")
                        .withStyle(ChatFormatting.RED), false);
            }
        }
        // The siren plays 10 blocks above the base centre, and a volume of 12 carries it far
        // beyond a normal sound's range.
        level.playSound(null, target.x, target.y + 10.0, target.z, ModSounds.AIR_RAID_SIREN.get(),
                SoundSource.BLOCKS, 12.0F, 1.0F);
    }

    private static ServerPlayer nearest(ServerLevel level, BlockPos base) {
        ServerPlayer best = null;
        double bestD = AT_BASE * AT_BASE;
        for (ServerPlayer p : level.players()) {
            double d = p.distanceToSqr(Vec3.atCenterOf(base));
            // The bound starts at 300 squared, so only players inside that radius count and the
            // closest wins; the exact-class test excludes ServerPlayer subclasses.
            if (d < bestD && p.getClass() == ServerPlayer.class && !p.isSpectator()) {
                best = p;
                bestD = d;
            }
        }
        return best;
    }
}
