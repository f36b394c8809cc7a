/*
 * Calls in and flies a rescue helicopter for one player. call() picks a home point, spawns the
 * aircraft airborne over it, attaches a new RescueFlight and records the player in two static maps
 * that block a second call while the first is live. Each tick the helicopter calls tick(), which
 * advances through the Stage values and turns the current stage's target into a FlightInput
 * through fly(). fly() is static and holds no rescue state. enter() is the only method that resets
 * the stage timer, and on departure it may free the player's call slot.
 */
package com.oblenix.mission;

import com.oblenix.Compat;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.carrier.AirbaseSpawner;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.flight.AircraftMath;
import com.oblenix.flight.FlightInput;
import com.oblenix.registry.ModTickets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * A rescue helicopter called to the player: flies to them at cruise height, lands nearby,
 * waits while they board, flies home and puts them down, then departs and despawns.
 * Driven during the vehicle's own tick.
 */
public final class RescueFlight {
	/**
	 * tick() runs the stages in declaration order, except that INBOUND, APPROACH and WAIT can jump
	 * straight to DEPART when the survivor is lost; DEPART ends in despawn.
	 */
	public enum Stage { INBOUND, APPROACH, WAIT, RETURN, LAND_HOME, DEPART }

	/**
	 * Holds one outstanding call per player; the entry is removed when the call fails, when
	 * departing with nobody aboard, or when the helicopter despawns, and is released on the next
	 * call once the tracked helicopter is gone.
	 */
	private static final Set<UUID> CALLED = new HashSet<>();
	/** The helicopter last serving each player's call. */
	private static final Map<UUID, AircraftEntity> ACTIVE = new HashMap<>();
	/**
	 * Blocks above the heightmap ground that the helicopter holds while cruising; it also caps the
	 * height of the landing glide in fly().
	 */
	private static final double CRUISE_HEIGHT = 35.0;
	/**
	 * Ticks the landed helicopter waits for boarding, counted by stageTicks from touchdown.
	 */
	private static final int WAIT_LIMIT = 30 * 60;

	/**
	 * Looked up by UUID every tick, so a player who is offline reads as null, and INBOUND,
	 * APPROACH and WAIT then depart.
	 */
	private final UUID survivor;
	/**
	 * Stored at ground height, because call() passes the heightmap y with home's x and z.
	 */
	private final Vec3 home;
	private Stage stage = Stage.INBOUND;
	/**
	 * Reset by enter() and incremented at the top of tick(), so the first tick in a new stage sees
	 * 1.
	 */
	private int stageTicks;
	/**
	 * Touchdown target for APPROACH and LAND_HOME; it stays zero until INBOUND, RETURN or
	 * approaching() sets it.
	 */
	private Vec3 landingSpot = Vec3.ZERO;

	/**
	 * Multiplies the roll command in fly(); with 1, a velocity error toward the right side gives
	 * positive roll.
	 */
	static final double ROLL_SIGN = 1;

	public RescueFlight(UUID survivor, Vec3 home) {
		this.survivor = survivor;
		this.home = home;
	}

	public Stage stage() {
		return this.stage;
	}

	/**
	 * Sets the stage to LAND_HOME, not APPROACH, with the given spot, and leaves stageTicks
	 * unchanged.
	 */
	public RescueFlight approaching(Vec3 spot) {
		this.stage = Stage.LAND_HOME;
		this.landingSpot = spot;
		return this;
	}

	public RescueFlight returning() {
		this.stage = Stage.RETURN;
		return this;
	}

	/**
	 * Returns true only once the helicopter is in the world and tracked. Both false paths after
	 * CALLED.add succeeds remove the entry again, so the player can retry.
	 */
	public static boolean call(ServerPlayer player) {
		if (player.getVehicle() != null) {
			Compat.message(player, net.minecraft.network.chat.Component.translatable("message.oblenix.rescue_on_foot").withStyle(net.minecraft.ChatFormatting.RED), false);
			return false;
		}
		AircraftEntity prior = ACTIVE.get(player.getUUID());
		// Frees the slot held for a helicopter that has since been removed, so a stale entry
		// doesn't block new calls.
		if (prior != null && prior.isRemoved()) CALLED.remove(player.getUUID());
		// Set.add returns false when the player already has a live call.
		if (!CALLED.add(player.getUUID())) {
			Compat.message(player, net.minecraft.network.chat.Component.translatable("message.oblenix.rescue_already").withStyle(net.minecraft.ChatFormatting.YELLOW), false);
			return false;
		}
		ServerLevel level = player.level();
		BlockPos base = AirbaseSpawner.basePos(level);
		// Home = the airbase when the player is within range of it but not right next to it,
		// otherwise an open dry spot nearby.
		Vec3 home;
		// Compares squared distances, so the airbase is used only in the ring between 80 and 8000
		// blocks from it.
		if (base != null && player.distanceToSqr(Vec3.atCenterOf(base)) < 8000.0 * 8000.0
				&& player.distanceToSqr(Vec3.atCenterOf(base)) > 80.0 * 80.0) {
			home = Vec3.atBottomCenterOf(base.above());
		} else {
			home = landNear(level, player.position());
		}
		// Home's y is replaced by the heightmap ground, so the y from landNear, or the player's
		// height in its fallback, has no effect.
		int ground = groundAt(level, home.x, home.z);
		// Spawn flying over home, pointed at the caller.
		Vec3 start = new Vec3(home.x, ground + CRUISE_HEIGHT, home.z);
		Vec3 to = player.position().subtract(start);
		// atan2(-x, z) gives Minecraft yaw, where 0 faces +z and 90 faces -x.
		float yaw = (float) Math.toDegrees(Math.atan2(-to.x, to.z));
		AircraftEntity heli = AircraftEntity.createAirborne(level, AircraftType.UH60_BLACK_HAWK, start, yaw);
		if (heli == null) { CALLED.remove(player.getUUID()); return false; }
		heli.setRescueAi(new RescueFlight(player.getUUID(), new Vec3(home.x, ground, home.z)));
		ModTickets.flightPath(level, Compat.chunkPos(BlockPos.containing(start)), 3);
		if (!level.addFreshEntity(heli)) { CALLED.remove(player.getUUID()); return false; }
		ACTIVE.put(player.getUUID(), heli);
		// The ETA is the horizontal spawn-to-player distance divided by 18 and truncated; 900
		// blocks gives 50.
		int eta = (int) (Math.sqrt(to.x * to.x + to.z * to.z) / 18.0);
		Compat.message(player, net.minecraft.network.chat.Component.translatable("message.oblenix.rescue_called", eta).withStyle(net.minecraft.ChatFormatting.AQUA), false);
		// The patrol check runs only after the helicopter is committed, so a failed call never
		// spawns enemies.
		if (inCombatZone(level, player)) spawnPatrol(level, player);
		return true;
	}

	/**
	 * Tries 36 columns: 12 bearings 30° apart from a random start angle, at 400 blocks, then 700,
	 * then 1000. It returns the first column whose surface block holds no fluid, or else the point
	 * 700 blocks along the start bearing.
	 */
	private static Vec3 landNear(ServerLevel level, Vec3 from) {
		float start = level.getRandom().nextFloat() * 360f;
		for (double distance : new double[] { 400, 700, 1000 }) {
			for (int i = 0; i < 12; i++) {
				Vec3 at = from.add(Vec3.directionFromRotation(0, start + i * 30f).scale(distance));
				BlockPos column = BlockPos.containing(at.x, 0, at.z);
				level.getChunk(column.getX() >> 4, column.getZ() >> 4);
				int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, column.getX(), column.getZ());
				// The heightmap value is the first free block, so y - 1 is the surface itself, and
				// water or lava there rejects the column.
				if (level.getFluidState(new BlockPos(column.getX(), y - 1, column.getZ())).isEmpty()) {
					return new Vec3(column.getX() + 0.5, y, column.getZ() + 0.5);
				}
			}
		}
		return from.add(Vec3.directionFromRotation(0, start).scale(700));
	}

	private static boolean inCombatZone(ServerLevel level, ServerPlayer player) {
		// True while a wave is running for this player, or when a hostile aircraft is within 2500
		// blocks horizontally and 600 vertically.
		return Waves.isRunning(player) || !level.getEntitiesOfClass(
				AircraftEntity.class, player.getBoundingBox().inflate(2500, 600, 2500), AircraftEntity::isHostile).isEmpty();
	}

	/** Spawns a small crossbow patrol near the player to contest the pickup. */
	private static void spawnPatrol(ServerLevel level, ServerPlayer player) {
		// Places three pillagers 28 blocks out along a random bearing, 4 blocks apart across it:
		// (i - 1) gives -1, 0 and 1 times the perpendicular (dir.z, -dir.x).
		Vec3 dir = Vec3.directionFromRotation(0, level.getRandom().nextFloat() * 360f);
		for (int i = 0; i < 3; i++) {
			Vec3 at = player.position().add(dir.scale(28)).add(dir.z * (i - 1) * 4, 0, -dir.x * (i - 1) * 4);
			int y = groundAt(level, at.x, at.z);
			var soldier = Compat.create(net.minecraft.world.entity.EntityTypes.PILLAGER, level);
			if (soldier == null) continue;
			Compat.moveTo(soldier, at.x, y, at.z, 0, 0);
			soldier.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.CROSSBOW));
			soldier.setTarget(player);
			// Persistence keeps them from despawning when the player moves away.
			soldier.setPersistenceRequired();
			level.addFreshEntity(soldier);
		}
		Compat.message(player, net.minecraft.network.chat.Component.translatable("message.oblenix.rescue_patrol").withStyle(net.minecraft.ChatFormatting.RED), false);
	}

	/**
	 * Returns the surface height ignoring leaves, loading the chunk first so the heightmap is
	 * valid.
	 */
	private static int groundAt(ServerLevel level, double x, double z) {
		int bx = Mth.floor(x), bz = Mth.floor(z);
		level.getChunk(bx >> 4, bz >> 4);
		return level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
	}

	/**
	 * Reads the survivor and the aboard flag once, so a boarding by forceRide in WAIT is seen only
	 * on the next tick. enter() returns NONE, so a stage change gives one idle tick, except in
	 * INBOUND and RETURN, which switch and still fly.
	 */
	public FlightInput tick(AircraftEntity heli) {
		ServerLevel level = (ServerLevel) heli.level();
		stageTicks++;
		ServerPlayer survivor = level.getPlayerByUUID(this.survivor) instanceof ServerPlayer p ? p : null;
		boolean aboard = survivor != null && survivor.getVehicle() == heli;

		switch (stage) {
			case INBOUND -> {
				if (survivor == null || !survivor.isAlive() || survivor.getVehicle() != null) return enter(Stage.DEPART, heli);
				Vec3 to = survivor.position().subtract(heli.position());
				double horizontal = Math.sqrt(to.x * to.x + to.z * to.z);
				// Within 60 blocks horizontally it switches to APPROACH but still flies this
				// tick's cruise leg.
				if (horizontal < 60) {
					// Touch down a few blocks offset so the skids don't overlap the player.
					Vec3 back = new Vec3(to.x, 0, to.z).normalize().scale(-9);
					landingSpot = survivor.position().add(back);
					enter(Stage.APPROACH, heli);
				}
				return fly(level, heli, survivor.position(), CRUISE_HEIGHT, 1.1, false);
			}
			case APPROACH -> {
				if (survivor == null || !survivor.isAlive()) return enter(Stage.DEPART, heli);
				if (heli.onGround()) {
					message(survivor, "message.oblenix.rescue_landed", net.minecraft.ChatFormatting.AQUA);
					return enter(Stage.WAIT, heli);
				}
				// After 600 ticks without touchdown, the target becomes the current position, so
				// it stops chasing the spot and descends where it is.
				return fly(level, heli, stageTicks > 600 ? heli.position() : landingSpot, CRUISE_HEIGHT, 1.0, true);
			}
			case WAIT -> {
				if (survivor == null || !survivor.isAlive() || stageTicks > WAIT_LIMIT) {
					if (survivor != null) message(survivor, "message.oblenix.rescue_left", net.minecraft.ChatFormatting.RED);
					return enter(Stage.DEPART, heli);
				}
				if (aboard) {
					message(survivor, "message.oblenix.rescue_aboard", net.minecraft.ChatFormatting.GREEN);
					return enter(Stage.RETURN, heli);
				}
				// Pull a nearby player on foot aboard.
				if (survivor.getVehicle() == null && survivor.distanceTo(heli) < 9f) Compat.forceRide(survivor, heli);
				return FlightInput.NONE;
			}
			case RETURN -> {
				// RETURN does not check the survivor, so the helicopter reaches home even if they
				// have left.
				Vec3 to = home.subtract(heli.position());
				if (Math.sqrt(to.x * to.x + to.z * to.z) < 60) {
					landingSpot = home;
					enter(Stage.LAND_HOME, heli);
				}
				return fly(level, heli, home, CRUISE_HEIGHT, 1.3, false);
			}
			case LAND_HOME -> {
				if (heli.onGround()) {
					// The survivor is dismounted and given XP only if still riding at touchdown;
					// either way the helicopter departs.
					if (survivor != null && aboard) {
						survivor.stopRiding();
						message(survivor, "message.oblenix.rescue_home", net.minecraft.ChatFormatting.GREEN);
						com.oblenix.mission.PilotRecords.addXp(survivor, 15);
					}
					return enter(Stage.DEPART, heli);
				}
				return fly(level, heli, stageTicks > 600 ? heli.position() : landingSpot, CRUISE_HEIGHT, 1.0, true);
			}
			default -> { // DEPART: climb clear, then despawn quietly
				if (aboard && heli.onGround()) survivor.stopRiding();
				// After 400 ticks this always frees the call slot, which covers departures that
				// left with passengers aboard.
				if (stageTicks > 400) {
					CALLED.remove(this.survivor);
					heli.ejectPassengers();
					heli.discard();
					return FlightInput.NONE;
				}
				// Holds still for the first 40 ticks before climbing out.
				if (stageTicks < 40) return FlightInput.NONE;
				float heading = AircraftMath.yawDegrees(heli.flight().orientation);
				// Recomputed every tick as 300 blocks along the current heading, so it flies
				// straight on at 50 above ground.
				Vec3 away = heli.position().add(Vec3.directionFromRotation(0, heading).scale(300));
				return fly(level, heli, away, 50, 1.3, false);
			}
		}
	}

	/**
	 * Clears the call slot at once only when departing empty; otherwise the 400-tick despawn in
	 * DEPART clears it.
	 */
	private FlightInput enter(Stage next, AircraftEntity heli) {
		this.stage = next;
		this.stageTicks = 0;
		if (next == Stage.DEPART && heli.getPassengers().isEmpty()) CALLED.remove(this.survivor);
		return FlightInput.NONE;
	}

	/**
	 * With a null excluded player, the radio sound goes to everyone nearby, including the
	 * survivor.
	 */
	private static void message(ServerPlayer player, String key, net.minecraft.ChatFormatting colour) {
		Compat.message(player, net.minecraft.network.chat.Component.translatable(key).withStyle(colour), false);
		player.level().playSound(null, player.getX(), player.getY(), player.getZ(), com.oblenix.registry.ModSounds.RADIO_STATIC.get(), net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 1.2f);
	}

	// ── Generic helicopter fly-to/land controller ────────────────────────

	public static FlightInput fly(ServerLevel level, AircraftEntity heli, Vec3 dest, double cruiseHeight, double cruiseSpeed, boolean land) {
		// The yaw rate is the heading error / 20, clamped to ±1, so 30° off gives full rate and
		// 10° gives 0.5. It is zero within 8 blocks, so the helicopter doesn't spin over the
		// target.
		Vec3 pos = heli.position();
		Vec3 to = dest.subtract(pos);
		double horizontal = Math.sqrt(to.x * to.x + to.z * to.z);
		float heading = AircraftMath.yawDegrees(heli.flight().orientation);
		float bearing = (float) Math.toDegrees(Math.atan2(-to.x, to.z));
		float error = Mth.wrapDegrees(bearing - heading);
		float yaw = horizontal > 8 ? Mth.clamp(error / 20f, -1f, 1f) : 0f;

		// Steer the horizontal velocity toward the wanted one with pitch and roll; slow down when landing or turning hard.
		Vec3 velocity = heli.flight().velocity;
		// When landing, speed ramps down with distance, capped at cruiseSpeed: 10 blocks gives
		// 0.45. At 0.3 blocks or less the wanted velocity is zero.
		double speed = land ? Mth.clamp(horizontal * 0.045, 0, cruiseSpeed) : cruiseSpeed;
		// More than 60° off the heading caps speed at 0.4, so it turns before accelerating.
		if (Math.abs(error) > 60 && horizontal > 8) speed = Math.min(speed, 0.4);
		Vec3 wanted = horizontal > 0.3 ? new Vec3(to.x / horizontal * speed, 0, to.z / horizontal * speed) : Vec3.ZERO;
		Vec3 error3 = wanted.subtract(velocity.x, 0, velocity.z);
		Vec3 dir = Vec3.directionFromRotation(0, heading);
		Vec3 right = new Vec3(-dir.z, 0, dir.x);
		// The velocity error along the nose sets pitch, negated with gain 2.5 and allowed further
		// negative (-0.75) than positive (0.6); the error toward the right side sets roll.
		float pitch = (float) Mth.clamp(-error3.dot(dir) * 2.5, -0.75, 0.6);
		float roll = (float) Mth.clamp(error3.dot(right) * 2.5 * ROLL_SIGN, -0.6, 0.6);

		double ground = groundAt(level, pos.x, pos.z);
		// Terrain 30 ticks of current travel ahead also counts, so the climb starts before a
		// ridge.
		Vec3 ahead = pos.add(new Vec3(velocity.x, 0, velocity.z).scale(30));
		ground = Math.max(ground, groundAt(level, ahead.x, ahead.z));

		double targetY;
		if (land) {
			// At 40 blocks out the glide target is destGround + 20, dropping 0.5 per block nearer
			// and never below 5 above the terrain under or ahead.
			double destGround = groundAt(level, dest.x, dest.z);
			boolean overSpot = horizontal < 4 && velocity.horizontalDistance() < 0.25;
			// Once slow and over the spot, aim below ground to settle; otherwise descend
			// gradually with distance while staying clear of the terrain.
			targetY = overSpot ? destGround - 3 : Math.max(ground + 5, destGround + Math.min(cruiseHeight, horizontal * 0.5));
		} else {
			targetY = ground + cruiseHeight;
		}
		// A 1.5-block deadband each way: inside targetY ± 1.5, neither up nor down is sent.
		boolean up = pos.y < targetY - 1.5;
		boolean down = pos.y > targetY + 1.5;
		return new FlightInput(pitch, roll, yaw, up, down, false);
	}
}
