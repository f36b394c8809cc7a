/*
 * Builds a three-site SAM strike ahead of the caller and counts kills. start() places the pads and
 * sites, tags each site with one shared random id, and stores the owner and live count under that
 * id. onSiteDestroyed() decrements the count by replacing the record and rewards the owner when it
 * reaches zero. All state is held in memory.
 */
package com.oblenix.mission;

import com.oblenix.Compat;
import com.oblenix.block.entity.SamSiteBlockEntity;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.flight.AircraftMath;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Strike mission: builds three hostile SAM sites on concrete pads about 600 blocks ahead of
 * the caller; destroying all of them completes the mission.
 */
public final class SamStrike {
	/**
	 * The record is immutable, so each kill puts a new one in the map.
	 */
	private record Strike(UUID owner, int left) {}

	/**
	 * Keyed by the same id that start() passes to makeHostile.
	 */
	private static final Map<Integer, Strike> STRIKES = new HashMap<>();

	private SamStrike() {}

	public static boolean start(ServerPlayer player) {
		ServerLevel level = player.level();
		// Uses the aircraft's heading when the caller is flying, so the sites appear ahead of the
		// nose.
		float yaw = player.getVehicle() instanceof AircraftEntity jet
				? AircraftMath.yawDegrees(jet.flight().orientation) : player.getYRot();
		Vec3 dir = Vec3.directionFromRotation(0, yaw);
		Vec3 side = new Vec3(-dir.z, 0, dir.x);
		Vec3 centre = player.position().add(dir.scale(600));
		int id = 1 + level.getRandom().nextInt(1_000_000);
		int placed = 0;
		BlockPos first = null;
		for (int i = 0; i < 3; i++) {
			// Sites sit at -32, 0 and +32 blocks across the line of flight; the middle one is
			// pushed 24 further, to 624 blocks ahead.
			Vec3 at = centre.add(side.scale((i - 1) * 32)).add(dir.scale(i == 1 ? 24 : 0));
			BlockPos column = BlockPos.containing(at);
			level.getChunk(column.getX() >> 4, column.getZ() >> 4);
			int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column.getX(), column.getZ());
			BlockPos site = new BlockPos(column.getX(), y, column.getZ());
			// Lays a 5×5 pad of concrete one block below the surface and clears three air layers
			// above it.
			for (int dx = -2; dx <= 2; dx++) {
				for (int dz = -2; dz <= 2; dz++) {
					level.setBlock(site.offset(dx, -1, dz), Blocks.CONCRETE.pick(net.minecraft.world.item.DyeColor.GRAY).defaultBlockState(), 3);
					for (int dy = 0; dy < 3; dy++) level.setBlock(site.offset(dx, dy, dz), Blocks.AIR.defaultBlockState(), 3);
					if (Math.abs(dx) == 2 || Math.abs(dz) == 2) {
						// Wall posts go on border cells where dx + dz is even: the four corners
						// and the four edge midpoints.
						if ((dx + dz) % 2 == 0) level.setBlock(site.offset(dx, 0, dz), Blocks.MUD_BRICK_WALL.defaultBlockState(), 3);
					}
				}
			}
			level.setBlock(site, com.oblenix.registry.ModBlocks.SAM_SITE.get().defaultBlockState(), 3);
			// A site counts only if its block entity exists with the expected type.
			if (level.getBlockEntity(site) instanceof SamSiteBlockEntity sam) {
				sam.makeHostile(id);
				placed++;
				if (first == null) first = site;
			}
		}
		// With no sites placed, nothing is registered; otherwise first is non-null, which the
		// message needs.
		if (placed == 0) return false;
		STRIKES.put(id, new Strike(player.getUUID(), placed));
		Compat.message(player, net.minecraft.network.chat.Component.translatable("message.oblenix.mission.sam_start",
				first.getX(), first.getY(), first.getZ()).withStyle(net.minecraft.ChatFormatting.GOLD), false);
		return true;
	}

	/** Called when a hostile SAM site is destroyed. */
	public static void onSiteDestroyed(ServerLevel level, BlockPos pos, int id, @Nullable Entity attacker) {
		// Credits a player who shot directly, or the controlling player of the aircraft that shot.
		ServerPlayer shooter = attacker instanceof ServerPlayer p ? p
				: attacker instanceof AircraftEntity jet && jet.getControllingPassenger() instanceof ServerPlayer pilot ? pilot : null;
		// XP is awarded even when the id has no strike entry.
		if (shooter != null) PilotRecords.addXp(shooter, 35);
		Strike strike = STRIKES.get(id);
		if (strike == null) return;
		int left = strike.left() - 1;
		net.minecraft.world.entity.player.Player owner = level.getPlayerByUUID(strike.owner());
		if (left > 0) {
			STRIKES.put(id, new Strike(strike.owner(), left));
			// The owner hears the remaining count only while online.
			if (owner instanceof ServerPlayer p) {
				Compat.message(p, net.minecraft.network.chat.Component.translatable("message.oblenix.mission.sam_down", left).withStyle(net.minecraft.ChatFormatting.AQUA), false);
			}
			return;
		}
		STRIKES.remove(id);
		if (owner instanceof ServerPlayer p) Missions.reward(p, "message.oblenix.mission.sam_success");
	}
}
