/*
 * Moves players between a vehicle in the outside world and its compartment in the interiors
 * dimension, and between a compartment's stations. enter and returnFromConn find or build the
 * compartment through hatch, record where the vehicle is through remember, then teleport the
 * player to the stored spawn. use reads the vehicle id from the clicked station and acts on the
 * hatch block entity at that station's origin, which holds the last-seen position. find looks for
 * the living vehicle in every level; when it is absent, climbOut falls back to that recorded
 * position.
 */
package com.oblenix.interior;

import com.oblenix.Compat;
import com.oblenix.ObleNixMod;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.entity.AircraftPartEntity;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Interior spaces: compartments in {@code oblenix:interiors}, built on first need, one per vehicle, laid out on
 * a {@link #GRID}×{@link #GRID} grid of cells {@link #SPACING} blocks apart.
 */
public final class Interiors {
	public static final ResourceKey<Level> DIMENSION = ResourceKey.create(Registries.DIMENSION, ObleNixMod.id("interiors"));

	/** Players currently at the helm. */
	public static final Set<UUID> AT_THE_CONN = ConcurrentHashMap.newKeySet();

	/**
	 * 64×64 gives 4096 cells, and cell n sits at x = (n % 64) * 256, z = (n / 64) * 256, y 100, so
	 * cell 65 is at (256, 100, 256) and the grid spans 0 to 16128 on both axes.
	 */
	private static final int GRID = 64;
	private static final int SPACING = 256;
	private static final int BASE_Y = 100;

	private Interiors() {}

	public static boolean hasInterior(AircraftType type) {
		// && binds tighter than ||, so this reads (naval and not a carrier) or has a cargo hold; a
		// carrier with a cargo hold still qualifies.
		return type.isNaval() && !type.isCarrier() || type.hasCargoHold();
	}

	/** Submarines only while surfaced; other naval vessels always; everything else only with the ramp open. */
	public static boolean canEnter(AircraftEntity ship) {
		if (ship.aircraft().isSubmarine()) return !ship.isSubmerged();
		return ship.aircraft().isNaval() || ship.isRampOpen();
	}

	public static void enter(ServerPlayer player, AircraftEntity ship) {
		// Null when the vehicle's level is not a ServerLevel or the interiors dimension is absent,
		// and then the call silently does nothing.
		ServerLevel interiors = interiors(ship.level());
		if (interiors == null) return;
		if (!canEnter(ship)) {
			say(player, "message.oblenix.interior.closed", ChatFormatting.RED);
			return;
		}
		// Null when every probed cell belongs to another vehicle or the build left no station
		// behind.
		InteriorStationBlockEntity station = hatch(interiors, ship);
		if (station == null) return;
		// Recording the position before teleporting lets the hatch's tick keep radio contact at
		// the vehicle's chunk while players are inside.
		remember(station, ship);
		hatchSound(ship.level(), player.position());
		BlockPos spawn = station.spawn;
		Compat.teleport(player, interiors, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 90f, 0f);
		hatchSound(interiors, Vec3.atCenterOf(station.getBlockPos()));
		say(player, "message.oblenix.interior.below", ChatFormatting.AQUA);
	}

	public static void use(ServerPlayer player, InteriorStationBlockEntity station, InteriorStationBlock.Station which) {
		ServerLevel interiors = (ServerLevel) station.getLevel();
		if (interiors == null || station.vehicle == null) return;
		// All station actions read and write the hatch at origin, because the last-seen dimension
		// and coordinates live there.
		if (!(interiors.getBlockEntity(station.origin) instanceof InteriorStationBlockEntity hatch)) return;
		// Null when the vehicle is unloaded or dead, and each branch below handles that case.
		AircraftEntity ship = find(interiors.getServer(), station.vehicle);
		switch (which) {
			case HATCH -> climbOut(player, hatch, ship);
			case HELM -> takeConn(player, hatch, ship);
			case CARGO -> {
				if (ship != null && ship.aircraft().hasCargoHold()) {
					ship.openCargo(player);
				} else {
					say(player, "message.oblenix.interior.no_vehicle", ChatFormatting.RED);
				}
			}
			default -> {}
		}
	}

	private static void climbOut(ServerPlayer player, InteriorStationBlockEntity hatch, @Nullable AircraftEntity ship) {
		if (ship != null) {
			// A submerged submarine keeps players in, which mirrors the rule in canEnter.
			if (ship.aircraft().isSubmarine() && ship.isSubmerged()) {
				say(player, "message.oblenix.interior.submerged", ChatFormatting.RED);
				return;
			}
			remember(hatch, ship);
			Vec3 out = ship.getDismountLocationForPassenger(player);
			AircraftPartEntity[] parts = ship.partEntities();
			if (ship.aircraft().isNaval() && parts.length > 0) {
				// Naval vessels put the player on top of a hull part: the middle one for carriers, the last otherwise.
				AABB tower = parts[ship.aircraft().isCarrier() ? parts.length / 2 : parts.length - 1].getBoundingBox();
				// With five parts, a carrier uses part 2 and other vessels part 4; the player
				// lands 0.05 above that part's top face at its centre.
				out = new Vec3(tower.getCenter().x, tower.maxY + 0.05, tower.getCenter().z);
			}
			hatchSound(ship.level(), out);
			Compat.teleport(player, (ServerLevel) ship.level(), out.x, out.y, out.z, ship.getYRot(), 0f);
		} else {
			// No vehicle outside: go to where it was last seen, in the overworld if that dimension is not found.
			MinecraftServer server = ((ServerLevel) hatch.getLevel()).getServer();
			// The overworld is the default, and the loop keeps the last level whose id matches. An
			// empty lastDimension matches nothing, so the player lands at (0, 0.5, 0) in the
			// overworld.
			ServerLevel target = server.overworld();
			for (ServerLevel level : server.getAllLevels()) {
				if (level.dimension().identifier().toString().equals(hatch.lastDimension)) target = level;
			}
			Compat.teleport(player, target, hatch.lastX, hatch.lastY + 0.5, hatch.lastZ, 0f, 0f);
		}
	}

	private static void takeConn(ServerPlayer player, InteriorStationBlockEntity hatch, @Nullable AircraftEntity ship) {
		if (ship == null) {
			say(player, "message.oblenix.interior.no_vehicle", ChatFormatting.RED);
			return;
		}
		// Any passenger counts as someone already at the helm.
		if (!ship.getPassengers().isEmpty()) {
			say(player, "message.oblenix.interior.conn_taken", ChatFormatting.RED);
			return;
		}
		remember(hatch, ship);
		Compat.teleport(player, (ServerLevel) ship.level(), ship.getX(), ship.getY(), ship.getZ(), ship.getYRot(), 0f);
		// The player is first moved to the vehicle's position, then handed to takeConnSoon.
		ship.takeConnSoon(player);
	}

	/** Brings a player from the helm back to the spawn point of the vehicle's compartment. */
	public static void returnFromConn(ServerPlayer player, AircraftEntity ship) {
		ServerLevel interiors = interiors(ship.level());
		// A removed player is skipped so nobody is teleported after leaving.
		if (interiors == null || player.isRemoved()) return;
		InteriorStationBlockEntity hatch = hatch(interiors, ship);
		if (hatch == null) return;
		remember(hatch, ship);
		BlockPos spawn = hatch.spawn;
		Compat.teleport(player, interiors, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 90f, 0f);
	}

	@Nullable
	private static ServerLevel interiors(Level level) {
		return level instanceof ServerLevel server ? server.getServer().getLevel(DIMENSION) : null;
	}

	@Nullable
	private static AircraftEntity find(MinecraftServer server, UUID id) {
		for (ServerLevel level : server.getAllLevels()) {
			Entity entity = level.getEntity(id);
			// Dead entities are skipped, so a destroyed vehicle counts as missing and climbOut
			// uses the recorded position.
			if (entity instanceof AircraftEntity ship && entity.isAlive()) return ship;
		}
		return null;
	}

	/**
	 * The aircraft's compartment — built once, then reused, walking a fixed probe sequence to resolve hashes that
	 * collide onto the same cell.
	 */
	@Nullable
	private static InteriorStationBlockEntity hatch(ServerLevel interiors, AircraftEntity ship) {
		UUID id = ship.getUUID();
		int cells = GRID * GRID;
		// floorMod keeps the start in 0..4095 even for a negative hash, so a hashCode of -1 gives
		// 4095.
		int start = Math.floorMod(id.hashCode(), cells);
		for (int probe = 0; probe < GRID; probe++) {
			// Probes wrap around the grid: a start of 4090 at probe 10 gives 4100 % 4096 = 4.
			int n = (start + probe) % cells;
			BlockPos origin = new BlockPos((n % GRID) * SPACING, BASE_Y, (n / GRID) * SPACING);
			// The chunk is loaded first so that a compartment built earlier is found instead of
			// the cell being read as empty and built again.
			interiors.getChunk(origin);
			// The first cell with no station is claimed: the compartment is built there and its
			// new hatch returned.
			if (!(interiors.getBlockEntity(origin) instanceof InteriorStationBlockEntity station)) {
				InteriorBuilder.build(interiors, origin, ship.aircraft(), id);
				return interiors.getBlockEntity(origin) instanceof InteriorStationBlockEntity built ? built : null;
			}
			// A cell held by another vehicle moves on to the next probe; after 64 of them the
			// method gives up with null.
			if (id.equals(station.vehicle)) return station;
		}
		return null;
	}

	private static void remember(InteriorStationBlockEntity hatch, AircraftEntity ship) {
		// The dimension id is stored as a string because serverTick and climbOut match it against
		// each level's id string.
		hatch.lastDimension = ship.level().dimension().identifier().toString();
		hatch.lastX = ship.getX();
		hatch.lastY = ship.getY();
		hatch.lastZ = ship.getZ();
		// setChanged marks the block entity so the updated position gets saved.
		hatch.setChanged();
	}

	private static void hatchSound(Level level, Vec3 at) {
		level.playSound(null, at.x, at.y, at.z, SoundEvents.IRON_TRAPDOOR_OPEN, SoundSource.BLOCKS, 1.0f, 0.8f);
	}

	private static void say(ServerPlayer player, String key, ChatFormatting colour) {
		Compat.message(player, Component.translatable(key).withStyle(colour), true);
	}
}
