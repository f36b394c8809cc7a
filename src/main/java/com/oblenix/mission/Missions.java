package com.oblenix.mission;

import com.oblenix.Compat;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.flight.AircraftMath;
import com.oblenix.registry.ModItems;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Spawning, progress and rewards for the intercept and escort missions.
 */
public final class Missions {
    /** Which side an AI aircraft is on. NONE for ordinary traffic. */
    public enum Role { NONE, BOMBER, ESCORTEE }

    private Missions() {}

    /**
     * Spawns a raid heading for the player. Shooting the bombers down
     * completes it.
     */
    public static boolean startIntercept(ServerPlayer player) {
        // The intercept passes the player's own position and facing, so the raid is placed 1600
        // blocks out along the way the player looks and flies back at them.
        return startRaid(player, player.position(), player.getYRot());
    }

    /**
     * Spawns two bombers and two fighter escorts 1600 blocks out along the
     * given yaw from the target, flying back toward it.
     */
    public static boolean startRaid(ServerPlayer player, Vec3 target, float yaw) {
        ServerLevel level = player.level();
        Vec3 ahead = Vec3.directionFromRotation(0f, yaw);
        // The spawn point lies along the target's yaw, so flying on that yaw would carry the raid
        // away from the target.
        Vec3 origin = target.add(ahead.scale(1600)).add(0, 0, 0);
        // Cruise altitude is at least 120 above sea level. For example, a target at y 64 with sea
        // level 63 gives max(174, 183) = 183.
        double cruise = Math.max(target.y + 110, level.getSeaLevel() + 120.0);
        // Both bombers share this id. onShotDown counts the bombers still flying by matching it,
        // so each raid is counted on its own.
        int mission = level.getRandom().nextInt(1_000_000);
        // Reversing the yaw points the raid back toward the target.
        float inbound = yaw + 180f;

        for (int i = 0; i < 2; i++) {
            // The bombers sit 25 blocks either side of the origin, across the line of flight.
            Vec3 side = Vec3.directionFromRotation(0f, yaw + 90f).scale(i == 0 ? -25 : 25);
            Vec3 at = new Vec3(origin.x + side.x, cruise, origin.z + side.z);
            AircraftEntity bomber = AircraftEntity.createMissionAircraft(level,
                    AircraftType.KC135_TANKER, at, inbound, Role.BOMBER, player.getUUID(),
                    target, mission, true);
            if (bomber != null) level.addFreshEntity(bomber);
        }
        for (int i = 0; i < 2; i++) {
            // The escorts sit wider apart, 60 blocks either side, and 20 blocks above the bombers.
            Vec3 side = Vec3.directionFromRotation(0f, yaw + 90f).scale(i == 0 ? -60 : 60);
            Vec3 at = new Vec3(origin.x + side.x, cruise + 20, origin.z + side.z);
            AircraftEntity fighter = AircraftEntity.createHostile(level,
                    AircraftType.SU27_FLANKER, at, inbound, BlockPos.containing(target));
            if (fighter != null) level.addFreshEntity(fighter);
        }
        // Only the intercept, whose target is the player's own position, is announced here.
        if (target == player.position()) {
            say(player, "message.oblenix.mission.intercept_start", ChatFormatting.GOLD);
        }
        return true;
    }

    /**
     * Spawns a tanker just ahead of the player, flying toward a waypoint
     * 2000 blocks further on that bearing. If she arrives, the escort mission
     * is complete.
     */
    public static boolean startEscort(ServerPlayer player) {
        ServerLevel level = player.level();
        // Use the heading of the aircraft the player is riding, if any.
        float facing;
        double cruise;
        if (player.getVehicle() instanceof AircraftEntity riding) {
            facing = AircraftMath.yawDegrees(riding.flight().orientation);
            // Already airborne: spawn at the player's altitude, otherwise 80 blocks up.
            cruise = riding.onGround() ? player.getY() + 80 : player.getY();
        } else {
            facing = player.getYRot();
            cruise = player.getY() + 80;
        }
        Vec3 ahead = Vec3.directionFromRotation(0f, facing);
        // The tanker starts 40 blocks ahead, so the waypoint is 2040 blocks from the player. Both
        // use the same cruise height, so the run is level.
        Vec3 at = player.position().add(ahead.scale(40));
        Vec3 waypoint = at.add(ahead.scale(2000));
        AircraftEntity tanker = AircraftEntity.createMissionAircraft(level, AircraftType.KC135_TANKER,
                new Vec3(at.x, cruise, at.z), facing, Role.ESCORTEE, player.getUUID(),
                new Vec3(waypoint.x, cruise, waypoint.z),
                level.getRandom().nextInt(1_000_000), false);
        // If creation fails, nothing is spawned and no start message is sent.
        if (tanker == null) return false;
        level.addFreshEntity(tanker);
        say(player, "message.oblenix.mission.escort_start", ChatFormatting.GOLD);
        return true;
    }

    /** A pair of hostile fighters ahead of the escortee, flying back at it. */
    public static void escortWave(AircraftEntity tanker) {
        ServerLevel level = (ServerLevel) tanker.level();
        Vec3 ahead = AircraftMath.toVec3(AircraftMath.forward(tanker.flight().orientation));
        // This is ahead turned 90 degrees in the horizontal plane, giving the left/right offset
        // for the pair.
        Vec3 side = new Vec3(-ahead.z, 0, ahead.x);
        for (int j = 0; j < 2; j++) {
            // Both fighters spawn 500 blocks along the tanker's full forward vector, 120 to either
            // side and 30 up. A climbing or diving tanker therefore also shifts them vertically.
            Vec3 at = tanker.position().add(ahead.scale(500)).add(side.scale(j == 0 ? -120 : 120)).add(0, 30, 0);
            float heading = AircraftMath.yawDegrees(tanker.flight().orientation) + 180f;
            AircraftEntity fighter = AircraftEntity.createHostile(level, AircraftType.SU27_FLANKER,
                    at, heading, tanker.blockPosition());
            if (fighter != null) level.addFreshEntity(fighter);
        }
        notifyOwner(level, tanker.missionOwner(), "message.oblenix.mission.escort_wave", ChatFormatting.RED);
    }

    /** The bombers reached the target. */
    public static void bombsAway(AircraftEntity bomber) {
        ServerLevel level = (ServerLevel) bomber.level();
        // Six explosions scattered around the target; they break no blocks.
        Vec3 at = bomber.missionTarget();
        for (int i = 0; i < 6; i++) {
            // The triangle spread keeps each hit within 20 blocks of the target on x and z, with
            // most hits near the centre.
            Vec3 spot = at.add(level.getRandom().triangle(0, 20), 0, level.getRandom().triangle(0, 20));
            // The heightmap gives the first free y above the highest motion-blocking block, so
            // each blast sits on the surface.
            int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(spot.x), (int) Math.floor(spot.z));
            level.explode(bomber, spot.x, ground + 0.5, spot.z, 3.0f, Level.ExplosionInteraction.NONE);
        }
        notifyOwner(level, bomber.missionOwner(), "message.oblenix.mission.intercept_failed", ChatFormatting.RED);
    }

    /** A mission aircraft was shot down - by the player or anyone else. */
    public static void onShotDown(AircraftEntity aircraft) {
        ServerLevel level = (ServerLevel) aircraft.level();
        // Losing the escortee fails the escort at once. No XP or count applies.
        if (aircraft.missionRole() == Role.ESCORTEE) {
            notifyOwner(level, aircraft.missionOwner(), "message.oblenix.mission.escort_failed", ChatFormatting.RED);
            return;
        }
        // Is any other bomber of the same mission still flying nearby?
        boolean more = !level.getEntitiesOfClass(AircraftEntity.class,
                aircraft.getBoundingBox().inflate(3000), e -> e != aircraft && e.isAlive() && !e.isDestroyed()
                        && e.missionRole() == Role.BOMBER && e.missionId() == aircraft.missionId()).isEmpty();
        // The mission owner earns XP for every bomber lost, whoever shot it down.
        if (aircraft.missionOwner() != null
                && level.getPlayerByUUID(aircraft.missionOwner()) instanceof ServerPlayer owner) {
            // These 30 XP come on top of the 100 XP from reward() when the last bomber falls.
            PilotRecords.addXp(owner, 30);
        }
        if (more) notifyOwner(level, aircraft.missionOwner(), "message.oblenix.mission.bomber_down", ChatFormatting.AQUA);
        else reward(level, aircraft.missionOwner(), "message.oblenix.mission.intercept_success");
    }

    /** The tanker survived her run to the waypoint. */
    public static void onArrived(AircraftEntity escortee) {
        reward(((ServerLevel) escortee.level()), escortee.missionOwner(),
                "message.oblenix.mission.escort_success");
    }

    private static void reward(ServerLevel level, UUID owner, String message) {
        // Without an owner, or with the owner offline, no message, XP or item is given.
        if (owner == null) return;
        if (!(level.getPlayerByUUID(owner) instanceof ServerPlayer player)) return;
        reward(player, message);
    }

    /** Public so other missions can pay out the same way. */
    public static void reward(ServerPlayer player, String message) {
        // Order: message, campaign progress, XP, then items.
        say(player, message, ChatFormatting.GREEN);
        Campaign.onMissionSuccess(player, message);
        PilotRecords.addXp(player, 100);
        ItemStack[] bonus = {
                new ItemStack(Items.DIAMOND, 3),
                new ItemStack(ModItems.JET_FUEL.get(), 8),
                new ItemStack(ModItems.IR_MISSILE.get(), 2),
                new ItemStack(ModItems.RADAR_MISSILE.get(), 2)};
        for (ItemStack reward : bonus) {
            // Whatever doesn't fit in the inventory is dropped at the player's feet instead of
            // being lost.
            if (!player.getInventory().add(reward)) player.drop(reward, false, Prediction.SERVER_ONLY);
        }
    }

    private static void notifyOwner(ServerLevel level, UUID owner, String message, ChatFormatting colour) {
        if (owner == null) return;
        if (level.getPlayerByUUID(owner) instanceof ServerPlayer player) {
            say(player, message, colour);
            // Failed missions also count against the campaign.
            if (message.endsWith("_failed")) Campaign.onMissionFailed(player);
        }
    }

    private static void say(ServerPlayer player, String message, ChatFormatting colour) {
        Compat.message(player, Component.translatable(message).withStyle(colour), false);
    }
}
