package com.oblenix.mission;

import com.oblenix.Compat;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.entity.AircraftEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks the enemy ships of each naval battle so that sinking the last one
 * ends it. Battles are kept in memory only.
 */
public final class NavalBattle {
    /**
     * The record is immutable, so each sinking puts a new Battle with the lowered count.
     */
    private record Battle(UUID owner, int left) {}

    /**
     * This is static and not saved. After a restart, onSunk finds no battle and does nothing.
     */
    private static final Map<Integer, Battle> BATTLES = new HashMap<>();

    private NavalBattle() {}

    /**
     * A fleet sized by rank: captain and above face a destroyer and two
     * submarines, lower ranks a destroyer and one U-boat.
     */
    public static boolean start(ServerPlayer player) {
        // This relies on Rank ordinals rising with seniority.
        AircraftType[] fleet = PilotRecords.rank(player).ordinal() >= PilotRecords.Rank.CAPTAIN.ordinal()
                ? new AircraftType[]{AircraftType.ARLEIGH_BURKE, AircraftType.TYPE_VII_UBOAT, AircraftType.GATO_SUBMARINE}
                : new AircraftType[]{AircraftType.ARLEIGH_BURKE, AircraftType.TYPE_VII_UBOAT};
        return startFleet(player, fleet) != null;
    }

    /**
     * Spawns the fleet in open water around the player and returns where the
     * last ship was placed, or null if none could be spawned.
     */
    @Nullable
    public static Vec3 startFleet(ServerPlayer player, AircraftType[] fleet) {
        ServerLevel level = player.level();
        // Ids run from 1 to 1,000,000. The same id goes into every ship's NavalAi.
        int id = 1 + level.getRandom().nextInt(1_000_000);
        float heading = player.getYRot();
        int spawned = 0;
        Vec3 report = null;
        for (int i = 0; i < fleet.length; i++) {
            // Each ship's search bearing is 25 degrees further round than the last.
            Vec3 at = findOpenWater(level, player.position(), heading + i * 25f);
            if (at == null) continue;
            // Each ship starts out facing the player.
            float made = (float) Math.toDegrees(Math.atan2(-(player.getX() - at.x), player.getZ() - at.z));
            AircraftEntity ship = AircraftEntity.createEnemyVessel(level, fleet[i], at, made,
                    new NavalAi(player.getUUID(), id));
            // Only ships actually added to the level count toward the battle.
            if (ship != null && level.addFreshEntity(ship)) {
                spawned++;
                report = at;
            }
        }
        if (spawned == 0) {
            Compat.message(player, Component.translatable(
                    "message.oblenix.mission.naval_no_water").withStyle(ChatFormatting.RED), false);
            return null;
        }
        // Here report is not null, since at least one ship was placed.
        BATTLES.put(id, new Battle(player.getUUID(), spawned));
        Compat.message(player, Component.translatable(
                        "message.oblenix.mission.naval_start", spawned, (int) report.x, (int) report.z)
                .withStyle(ChatFormatting.GOLD), false);
        return report;
    }

    /** A spot with deep open water all around, or null if nothing close works. */
    @Nullable
    private static Vec3 findOpenWater(ServerLevel level, Vec3 from, float bearing) {
        int sea = level.getSeaLevel();
        for (int attempt = 0; attempt < 24; attempt++) {
            // Fan out to either side of the bearing and vary the range until
            // one spot clears.
            float angle = bearing + (attempt % 2 == 0 ? 1 : -1) * (attempt / 2) * 15f;
            double range = 450 + (attempt % 3) * 60;
            Vec3 at = from.add(Vec3.directionFromRotation(0, angle).scale(range));
            BlockPos surface = BlockPos.containing(at.x, sea - 1, at.z);
            // Load the chunk before sampling the water in it.
            level.getChunk(surface.getX() >> 4, surface.getZ() >> 4);
            boolean deep = true;
            // All nine columns on a 6-block grid must be water, both just below sea level and 9
            // blocks deeper.
            for (int dx = -6; dx <= 6 && deep; dx += 6) {
                for (int dz = -6; dz <= 6 && deep; dz += 6) {
                    if (!level.getFluidState(surface.offset(dx, 0, dz)).is(FluidTags.WATER)
                            || !level.getFluidState(surface.offset(dx, -9, dz)).is(FluidTags.WATER)) {
                        deep = false;
                    }
                }
            }
            if (deep) return new Vec3(surface.getX() + 0.5, sea - 1.5, surface.getZ() + 0.5);
        }
        return null;
    }

    public static void onSunk(ServerLevel level, AircraftEntity ship) {
        NavalAi ai = ship.navalAi();
        if (ai == null) return;
        Battle battle = BATTLES.get(ai.battleId());
        if (battle == null) return;
        // The count still drops while the owner is offline. Only the message and reward need them
        // online.
        int left = battle.left() - 1;
        ServerPlayer owner = level.getPlayerByUUID(battle.owner()) instanceof ServerPlayer player ? player : null;
        if (left > 0) {
            BATTLES.put(ai.battleId(), new Battle(battle.owner(), left));
            if (owner != null) {
                Compat.message(owner, Component.translatable(
                        "message.oblenix.mission.naval_sunk", left).withStyle(ChatFormatting.AQUA), false);
            }
        } else {
            BATTLES.remove(ai.battleId());
            if (owner != null) Missions.reward(owner, "message.oblenix.mission.naval_success");
        }
    }
}
