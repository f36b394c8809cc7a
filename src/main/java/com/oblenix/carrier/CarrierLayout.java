package com.oblenix.carrier;

import com.oblenix.Compat;
import com.oblenix.block.CatapultTrackBlock;
import com.oblenix.block.DeckAxisBlock;
import com.oblenix.block.entity.AircraftElevatorBlockEntity;
import com.oblenix.block.entity.LandingLensBlockEntity;
import com.oblenix.entity.EquipmentKind;
import com.oblenix.registry.ModBlocks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * An aircraft carrier: hull, flight deck with an angled landing area, arresting wires, catapults,
 * deck-edge elevators, the hangar interior and the island.
 */
public final class CarrierLayout {
	private CarrierLayout() {}

	/** Overall length in blocks, stern (f = 0) to bow. */
	public static final int LENGTH = 236;
	public static final int DECK_Y = 12; // flight deck height above the construction level
	/**
	 * These bounds match the widest edges: 18 + 14 overhang to port, and the starboard elevators'
	 * r1 to starboard.
	 */
	public static final int MAX_PORT = 32;
	public static final int MAX_STARBOARD = 26;

	public static final double ANGLE = Math.toRadians(9); // the angled landing area's angle to the centerline
	public static final double RAMP_R = 4; // landing ramp's abeam position off the ship's centerline

	// The angled landing area: stations measured forward along its centerline from the ramp,
	// abeam off that centerline to the boundary markings.
	public static final int LANDING_HALF_WIDTH = 11;
	public static final double LANDING_LENGTH = 175;
	/** Arresting-wire stations along the landing centerline. */
	public static final double[] WIRE_S = {40, 48, 56, 64};
	/** The station the landing lens's glide path aims at. */
	public static final double TOUCHDOWN_S = 52;

	// The catapults: the track runs from f0 forward to f1, with a yellow run-up line aft of it.
	public static final List<Catapult> CATAPULTS = List.of(
			new Catapult(1, 7, 166, 233),  // bow, starboard
			new Catapult(2, -5, 166, 233), // bow, port
			new Catapult(3, -22, 96, 163), // waist
			new Catapult(4, -29, 102, 169) // waist, outboard
	);

	public record Catapult(int number, int r, int f0, int f1) {
		public int length() { return f1 - f0 + 1; }
	}

	// Deck-edge elevators; the hangar wall stays open beside each.
	public static final List<Elevator> ELEVATORS = List.of(
			new Elevator(1, 176, 192, 16, 26),   // starboard
			new Elevator(2, 150, 166, 16, 26),
			new Elevator(3, 52, 68, 16, 26),
			new Elevator(4, 16, 32, -27, -17));  // port

	public record Elevator(int number, int f0, int f1, int r0, int r1) {
		boolean contains(int f, int r) { return f >= f0 && f <= f1 && r >= r0 && r <= r1; }
		boolean starboard() { return r0 > 0; }
	}

	// Island footprint.
	private static final int ISLAND_F0 = 86, ISLAND_F1 = 115;
	private static final int ISLAND_R0 = 17, ISLAND_R1 = 24;

	private static final int HANGAR_DOOR_TOP = 7; // highest open level of the hull wall beside an elevator

	// 5x7 glyphs for the hull number.
	private static final String[] SIX = {
			".###.", "#....", "#....", "####.", "#...#", "#...#", ".###.",
	};
	private static final String[] EIGHT = {
			".###.", "#...#", "#...#", ".###.", "#...#", "#...#", ".###.",
	};

	/** One block of the structure as it should stand in the world. */
	public record Placement(BlockPos pos, BlockState state, @Nullable CompoundTag blockEntity) {
		public Placement(BlockPos pos, BlockState state) {
			this(pos, state, null);
		}
	}

	/** Forward and starboard offsets, {@code y} above the origin, to a world position. */
	public static BlockPos at(BlockPos origin, Direction bow, int f, int r, int y) {
		// A negative r moves to port and a negative f moves aft, as the ladders at f = −1 do.
		return origin.relative(bow, f).relative(bow.getClockWise(), r).above(y);
	}

	/** Exact world position for fractional forward, starboard and vertical offsets. */
	public static Vec3 exact(BlockPos origin, Direction bow, double f, double r, double y) {
		Vec3 forward = Compat.normal(bow);
		Vec3 right = Compat.normal(bow.getClockWise());
		// atBottomCenterOf adds 0.5 on x and z, so whole f and r land on block centers.
		return Vec3.atBottomCenterOf(origin)
				.add(forward.scale(f))
				.add(right.scale(r))
				.add(0, y, 0);
	}

	/** An angled-deck point: {@code s} along the landing centerline, {@code t} abeam of it,
	 *  converted into the square deck's frame. */
	public static double[] angledPoint(double s, double t) {
		// This rotates (s, t) by ANGLE about the ramp, which sits at r = RAMP_R. Because r falls
		// as s grows, the landing area heads toward port. Example: s = 52, t = 0 gives f ≈
		// 52·0.988 = 51.4 and r ≈ 4 − 52·0.156 = −4.1.
		double f = s * Math.cos(ANGLE) + t * Math.sin(ANGLE);
		double r = RAMP_R - s * Math.sin(ANGLE) + t * Math.cos(ANGLE);
		return new double[] {f, r};
	}

	/** The block just above the middle of the flight deck. */
	public static BlockPos deckCenter(BlockPos origin, Direction bow) {
		return at(origin, bow, 118, 0, 13);
	}

	/** Yaw of the angled landing area's heading. */
	public static float landingYaw(Direction bow) {
		Vec3 forward = Compat.normal(bow);
		Vec3 right = Compat.normal(bow.getClockWise());
		// This is the same heading angledPoint uses: forward scaled by cos, minus starboard scaled
		// by sin.
		Vec3 dir = forward.scale(Math.cos(ANGLE)).add(right.scale(-Math.sin(ANGLE)));
		// atan2(-x, z) is Minecraft's yaw convention, where yaw 0 faces +z.
		return (float) Math.toDegrees(Math.atan2(-dir.x, dir.z));
	}

	// ------------------------------------------------------------------
	// hull
	// ------------------------------------------------------------------

	public static int hullHalfWidth(int f) {
		if (f < 6) return 12;                                 // stern
		if (f <= 190) return 15;                              // waist
		// The taper loses 0.29 per station past f = 190. Example: f = 200 gives round(12.1) = 12,
		// and f = 235 gives round(1.95) = 2. The max keeps the bow at least 5 blocks wide.
		return Math.max(2, (int) Math.round(15 - (f - 190) * 0.29)); // bow taper
	}

	/** The deck's starboard edge at a station, widened at the island and the starboard elevators. */
	public static int starboardEdge(int f) {
		int edge;
		if (f < 8) edge = 13;
		else if (f < 15) edge = 16;
		else if (f <= 200) edge = 22;
		else edge = (int) Math.round(22 - (f - 200) * 0.2);
		// ISLAND_R1 is 24, so over the island span the deck reaches the island's outer wall.
		if (f >= ISLAND_F0 && f <= ISLAND_F1) edge = Math.max(edge, ISLAND_R1);
		for (Elevator elevator : ELEVATORS) {
			if (elevator.starboard() && f >= elevator.f0 && f <= elevator.f1) edge = Math.max(edge, elevator.r1);
		}
		return edge;
	}

	/** The deck's port edge as a negative offset, widened by the angled deck's overhang and the port elevator. */
	public static int portEdge(int f) {
		double base = f < 8 ? 13 : f <= 220 ? 18 : 18 - (f - 220) * 0.2;
		double angled = 0;
		if (f >= 12 && f <= 192) {
			// The overhang grows 0.13 per station from f = 12 and is capped at 14. The deck
			// therefore reaches 18 + 14 = 32 = MAX_PORT from about f = 120; for example, f = 120
			// gives 108·0.13 = 14.04, which is capped to 14.
			angled = 18 + Math.min(14, (f - 12) * 0.13);
			// Over the last 12 stations the overhang shrinks linearly to zero. Example: f = 186
			// gives 18 + 14·6/12 = 25, and f = 192 gives 18.
			if (f > 180) angled = 18 + (angled - 18) * (192 - f) / 12; // taper the overhang back in
		}
		double edge = Math.max(base, angled);
		for (Elevator elevator : ELEVATORS) {
			if (!elevator.starboard() && f >= elevator.f0 && f <= elevator.f1) edge = Math.max(edge, -elevator.r0);
		}
		// The result is negative, so port is −r. The port elevator's −r0 = 27 stays inside the −32
		// bound.
		return -(int) Math.round(edge);
	}

	/** Inside the flight deck's footprint. */
	public static boolean isDeck(int f, int r) {
		// f is checked first, so the edge functions only ever see stations on the ship.
		return f >= 0 && f < LENGTH && r >= portEdge(f) && r <= starboardEdge(f);
	}

	// ------------------------------------------------------------------
	// assembly
	// ------------------------------------------------------------------

	/** Every block of the carrier, in placement order. */
	public static List<Placement> build(BlockPos origin, Direction bow) {
		Builder b = new Builder(origin, bow);
		b.hull();
		b.flightDeck();
		b.landingArea();
		b.catapults();
		b.elevators();
		b.island();
		b.fittings();
		b.interior();
		// Steps run in this order because a later step's put replaces an earlier block at the same
		// position. The LinkedHashMap keeps a replaced position at its first insertion slot, so
		// placement order follows the first step that touched each position. Elevator platforms
		// overwrite deck, and interior air and stairs cut through island floors and the roof.
		return new ArrayList<>(b.placements.values());
	}

	/** Vehicles and consoles spawned with the carrier. */
	public static List<CarrierConstruction.EquipmentSpawn> equipment(BlockPos origin, Direction bow) {
		float yaw = bow.toYRot();
		List<CarrierConstruction.EquipmentSpawn> out = new ArrayList<>();
		out.add(new CarrierConstruction.EquipmentSpawn(exact(origin, bow, 40, -6, 1), yaw, EquipmentKind.MUNITIONS_LOADER));
		out.add(new CarrierConstruction.EquipmentSpawn(exact(origin, bow, 62, 7, 1), yaw, EquipmentKind.FUEL_TRUCK));
		// Command consoles on the island's two interior floors.
		out.add(new CarrierConstruction.EquipmentSpawn(exact(origin, bow, 107, 22, 18), yaw, EquipmentKind.COMMAND_CONSOLE));
		out.add(new CarrierConstruction.EquipmentSpawn(exact(origin, bow, 108, 21.5, 26), yaw, EquipmentKind.COMMAND_CONSOLE));
		// The ship's radar on the island roof.
		out.add(new CarrierConstruction.EquipmentSpawn(exact(origin, bow, 98, 21, 32), yaw, EquipmentKind.SHIP_RADAR));
		return out;
	}

	private static final class Builder {
		final BlockPos origin;
		final Direction bow, right;
		/**
		 * Keyed by world position, so each position holds exactly one placement and the last put
		 * wins.
		 */
		final Map<BlockPos, Placement> placements = new LinkedHashMap<>(60_000);

		final BlockState hull = Blocks.CONCRETE.pick(DyeColor.LIGHT_GRAY).defaultBlockState();
		final BlockState bootTop = Blocks.CONCRETE.pick(DyeColor.BLACK).defaultBlockState();
		final BlockState floor = Blocks.CONCRETE.pick(DyeColor.GRAY).defaultBlockState();
		final BlockState white = Blocks.CONCRETE.pick(DyeColor.WHITE).defaultBlockState();
		final BlockState light = Blocks.SEA_LANTERN.defaultBlockState();
		final BlockState deck = ModBlocks.CARRIER_DECK.get().defaultBlockState();

		Builder(BlockPos origin, Direction bow) {
			this.origin = origin;
			this.bow = bow;
			this.right = bow.getClockWise();
		}

		/** Never over what an earlier step placed. */
		void putIfFree(int f, int r, int y, BlockState state) {
			// Used for the catwalks, so they never replace a block that an earlier step already
			// put at deck level.
			if (!placements.containsKey(at(origin, bow, f, r, y))) put(f, r, y, state);
		}

		void put(int f, int r, int y, BlockState state) {
			BlockPos pos = at(origin, bow, f, r, y);
			placements.put(pos, new Placement(pos, state));
		}

		void put(int f, int r, int y, BlockState state, CompoundTag tag) {
			BlockPos pos = at(origin, bow, f, r, y);
			placements.put(pos, new Placement(pos, state, tag));
		}

		// ---- hull ------------------------------------------------------
		boolean isElevator(int f, int r) {
			return ELEVATORS.stream().anyMatch(e -> e.contains(f, r));
		}

		/** Levels 1 to HANGAR_DOOR_TOP of the hull wall on an elevator's side stay open. */
		boolean hangarDoor(int f, int r, int y) {
			// Every wall cell on the elevator's side, across its f span, is left open. Only wall
			// cells are ever asked.
			if (y < 1 || y > HANGAR_DOOR_TOP) return false;
			for (Elevator e : ELEVATORS) {
				if (f >= e.f0 && f <= e.f1 && (e.starboard() ? r > 0 : r < 0)) return true;
			}
			return false;
		}

		void mark(int f, int r, BlockState state) {
			// Markings are dropped off the deck and on elevator platforms, so line loops can
			// overshoot edges without a bounds check. This method writes only at DECK_Y, replacing
			// deck blocks.
			if (isDeck(f, r) && !isElevator(f, r)) put(f, r, DECK_Y, state);
		}

		BlockState line(Block color, Direction.Axis axis) {
			return color.defaultBlockState().setValue(DeckAxisBlock.AXIS, axis);
		}

		void hull() {
			for (int f = 0; f < LENGTH; f++) {
				int hw = hullHalfWidth(f);
				for (int r = -hw; r <= hw; r++) {
					// Java's % keeps the sign, and since −6 % 6 == 0 the lights fall symmetrically
					// at r = 0, ±6, ±12. Cells within 2 of the side are excluded.
					boolean floorLight = f % 10 == 5 && r % 6 == 0 && Math.abs(r) < hw - 2;
					boolean side = Math.abs(r) == hw || f == 0 || f == LENGTH - 1;
					put(f, r, 0, floorLight ? this.light : side ? bootTop : floor);
				}
			}
			for (int f = 0; f < LENGTH; f++) {
				int hw = hullHalfWidth(f);
				int nextHw = f + 1 < LENGTH ? hullHalfWidth(f + 1) : -1;
				int prevHw = f > 0 ? hullHalfWidth(f - 1) : -1;
				for (int r = -hw; r <= hw; r++) {
					// A cell is also wall where the next or previous station is narrower, which closes
					// the side where the hull steps in or out. At the last station nextHw = −1, but f ==
					// LENGTH − 1 already makes that cell wall.
					boolean wall = f == 0 || f == LENGTH - 1 || Math.abs(r) == hw || Math.abs(r) > nextHw
							|| Math.abs(r) > prevHw;
					if (!wall) continue;
					for (int y = 1; y < DECK_Y; y++) {
						if (!hangarDoor(f, r, y)) put(f, r, y, y <= 2 ? bootTop : hull);
					}
				}
			}
		}

		// ---- flight deck ------------------------------------------------
		void flightDeck() {
			for (int f = 0; f < LENGTH; f++) {
				int port = portEdge(f), starboard = starboardEdge(f);
				int hw = hullHalfWidth(f);
				for (int r = port; r <= starboard; r++) {
					boolean edge = r == port || r == starboard;
					put(f, r, DECK_Y, edge && f % 10 == 4 ? light : deck);
					// Plating under the deck where it overhangs the hull.
					if (Math.abs(r) > hw && !isElevator(f, r)) put(f, r, DECK_Y - 1, hull);
				}
			}
		}

		/** Markings of the angled landing area: boundaries, dashed centerline, ramp line and wires. */
		void landingArea() {
			Direction.Axis along = bow.getAxis(), across = right.getAxis();
			// Centerline and both boundaries, every station.
			for (double s = 0; s <= LANDING_LENGTH; s += 0.5) {
				// Stepping by 0.5 keeps the diagonal lines unbroken after rounding. Cells hit
				// twice are simply written again.
				int[] port = cell(angledPoint(s, -LANDING_HALF_WIDTH));
				mark(port[0], port[1], line(ModBlocks.DECK_LINE_WHITE.get(), along));
				// The starboard boundary is red and the port boundary white.
				int[] foul = cell(angledPoint(s, LANDING_HALF_WIDTH));
				mark(foul[0], foul[1], line(ModBlocks.DECK_LINE_RED.get(), along));
				// Dashes of 4 stations on and 4 off.
				if ((int) (s / 4) % 2 == 0) {
					int[] centre = cell(angledPoint(s, 0));
					mark(centre[0], centre[1], line(ModBlocks.DECK_LINE_WHITE.get(), along));
				}
			}
			// The ramp line across the aft end of the landing area.
			for (double t = -LANDING_HALF_WIDTH; t <= LANDING_HALF_WIDTH; t += 0.5) {
				// s = 0.6 rounds the line just forward of the ramp.
				int[] ramp = cell(angledPoint(0.6, t));
				mark(ramp[0], ramp[1], line(ModBlocks.DECK_LINE_WHITE.get(), across));
			}
			// Arresting wires.
			for (double wire : WIRE_S) {
				// t runs from −10 to 10, which keeps the wires one block inside the boundary
				// lines.
				for (double t = -LANDING_HALF_WIDTH + 1; t <= LANDING_HALF_WIDTH - 1; t += 0.5) {
					int[] c = cell(angledPoint(wire, t));
					mark(c[0], c[1], line(ModBlocks.ARRESTING_WIRE.get(), across));
				}
			}
		}

		// ---- catapult ----------------------------------------------------
		void catapults() {
			Direction.Axis along = bow.getAxis();
			BlockState track = ModBlocks.CATAPULT_TRACK.get().defaultBlockState().setValue(CatapultTrackBlock.FACING, bow);
			BlockState deflector = ModBlocks.JET_BLAST_DEFLECTOR.get().defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, bow);
			for (Catapult cat : CATAPULTS) {
				// Track, then the yellow run-up line aft of it.
				for (int f = cat.f0; f <= cat.f1; f++) mark(f, cat.r, track);
				// The run-up line covers the 12 stations aft of f0. The deflector is placed
				// afterward at f0 − 7, so it replaces the line where they cross.
				for (int f = cat.f0 - 12; f < cat.f0; f++) mark(f, cat.r, line(ModBlocks.DECK_LINE_YELLOW.get(), along));
				// Blast deflector spanning the lane, behind the launch position.
				for (int r = cat.r - 3; r <= cat.r + 3; r++) mark(cat.f0 - 7, r, deflector);
			}
		}

		// ---- elevators --------------------------------------------------
		void elevators() {
			Direction.Axis along = bow.getAxis(), across = right.getAxis();
			BlockState platform = ModBlocks.ELEVATOR_PLATFORM.get().defaultBlockState();
			for (Elevator e : ELEVATORS) {
				for (int f = e.f0; f <= e.f1; f++) {
					// Written with put rather than mark, because mark refuses elevator cells.
					// flightDeck() left no plating under these cells, and hangarDoor leaves the
					// wall open, so the platform has a clear shaft.
					for (int r = e.r0; r <= e.r1; r++) put(f, r, DECK_Y, platform);
					mark(f, e.starboard() ? e.r0 - 1 : e.r1 + 1, line(ModBlocks.DECK_LINE_YELLOW.get(), along));
				}
				for (int r = e.r0; r <= e.r1; r++) {
					mark(e.f0 - 1, r, line(ModBlocks.DECK_LINE_YELLOW.get(), across));
					mark(e.f1 + 1, r, line(ModBlocks.DECK_LINE_YELLOW.get(), across));
				}
				// Each elevator gets a master control on the deck and a remote in the hangar
				// that refers to the master.
				BlockPos cornerA = at(origin, bow, e.f0, e.r0, DECK_Y), cornerB = at(origin, bow, e.f1, e.r1, DECK_Y);
				CompoundTag master = AircraftElevatorBlockEntity.masterTag(
						cornerA, cornerB, origin.getY() + DECK_Y, origin.getY(), origin.getY());
				// The master sits on the deck just forward of the platform's inboard corner.
				int inboardR = e.starboard() ? e.r0 : e.r1;
				Direction facing = e.starboard() ? right.getOpposite() : right;
				BlockState station = ModBlocks.ELEVATOR_CONTROL.get().defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, facing);
				// The master tag travels with this block's placement as its block-entity data.
				put(e.f1 + 1, inboardR, DECK_Y + 1, station, master);
				// This must use the same offsets as the master's put above, or the remote refers
				// to an empty position.
				BlockPos masterPos = at(origin, bow, e.f1 + 1, inboardR, DECK_Y + 1);
				// At ±13 the remote sits inside the hull's ±15 walls, on the hangar floor level.
				int hangarR = e.starboard() ? 13 : -13;
				put(e.f0 + 1, hangarR, 1, station, AircraftElevatorBlockEntity.remoteTag(masterPos));
			}
		}

		// ---- island -------------------------------------------------------
		void island() {
			BlockState glass = Blocks.TINTED_GLASS.defaultBlockState();
			int base = DECK_Y + 1;

			// ---- lower block: f86-115, r17-24 -----------
			for (int y = base; y <= base + 11; y++) {
				for (int f = ISLAND_F0; f <= ISLAND_F1; f++) {
					for (int r = ISLAND_R0; r <= ISLAND_R1; r++) {
						boolean edge = f == ISLAND_F0 || f == ISLAND_F1 || r == ISLAND_R0 || r == ISLAND_R1;
						if (!edge) continue;
						boolean door = r == ISLAND_R0 && (f == 100 || f == 101) && y <= base + 1;
						if (door) continue;
						boolean porthole = (y == base + 4 || y == base + 8)
								&& (f + r) % 3 == 0 && !isCorner(f, r);
						put(f, r, y, porthole ? glass : hull);
					}
				}
			}
			// Roof of the lower block.
			roof(ISLAND_F0, ISLAND_F1, ISLAND_R0, ISLAND_R1, base + 12);
			// ---- bridge / pilot house: f90-112, r18-24 -------------------
			int upperF0 = ISLAND_F0 + 4, upperF1 = ISLAND_F1 - 3, upperR0 = ISLAND_R0 + 1;
			for (int y = base + 12; y <= base + 17; y++) {
				for (int f = upperF0; f <= upperF1; f++) {
					for (int r = upperR0; r <= ISLAND_R1; r++) {
						boolean edge = f == upperF0 || f == upperF1 || r == upperR0 || r == ISLAND_R1;
						if (!edge) continue;
						boolean corner = (f == upperF0 || f == upperF1) && (r == upperR0 || r == ISLAND_R1);
						boolean window = (y == base + 14 || y == base + 15) && !corner;
						put(f, r, y, window ? glass : hull);
					}
				}
			}
			roof(upperF0, upperF1, upperR0, ISLAND_R1, base + 18);

			// ---- aft annex: f84-89, r15-19 ---------------------------------------
			for (int y = base + 11; y <= base + 14; y++) {
				for (int f = ISLAND_F0 - 2; f <= ISLAND_F0 + 3; f++) {
					for (int r = ISLAND_R0 - 2; r <= ISLAND_R0 + 2; r++) {
						boolean edge = f == ISLAND_F0 - 2 || f == ISLAND_F0 + 3 || r == ISLAND_R0 - 2 || r == ISLAND_R0 + 2;
						if (!edge) continue;
						boolean window = (y == base + 12 || y == base + 13) && (f == ISLAND_F0 - 2 || r == ISLAND_R0 - 2);
						put(f, r, y, window ? glass : hull);
					}
				}
			}
			roof(ISLAND_F0 - 2, ISLAND_F0 + 3, ISLAND_R0 - 2, ISLAND_R0 + 2, base + 15);

			// ---- hull number on the lower block's port face ------
			numberOnIsland(base + 9);

			// ---- the main mast: f101, r21, rising from the pilot house roof ------
			int mastF = 101;
			int mastR = 21;
			int roofY = base + 18; // the pilot house's roof slab
			// The pylon, topped with an end rod.
			BlockState bars = Blocks.IRON_BARS.defaultBlockState();
			for (int y = roofY + 1; y <= roofY + 14; y++) put(mastF, mastR, y, bars);
			put(mastF, mastR, roofY + 15, Blocks.END_ROD.defaultBlockState());
			// A yard of bars across the mast.
			for (int r = ISLAND_R0 + 1; r <= ISLAND_R1; r++) {
				put(mastF, r, roofY + 10, barsAcross(r > ISLAND_R0 + 1, r < ISLAND_R1));
			}

			// ---- radar antenna: open trapdoors just forward of the mast, facing the bow ----
			BlockState panel = Blocks.IRON_TRAPDOOR.defaultBlockState()
					.setValue(TrapDoorBlock.OPEN, true)
					.setValue(HorizontalDirectionalBlock.FACING, bow);
			for (int r = ISLAND_R0 + 2; r <= ISLAND_R1 - 1; r++) {
				for (int y = roofY + 5; y <= roofY + 8; y++) put(mastF + 2, r, y, panel);
			}

			// ---- two white radomes on the pilot house roof ----
			for (int[] dome : new int[][] {{ISLAND_F0 + 22, ISLAND_R0 + 2}, {ISLAND_F0 + 7, ISLAND_R0 + 5}}) {
				for (int df = 0; df <= 1; df++) for (int dr = 0; dr <= 1; dr++) {
					for (int dy = 1; dy <= 2; dy++) put(dome[0] + df, dome[1] + dr, roofY + dy, white);
				}
			}
			// ---- lightning rods on the pilot house's four corners ---------
			for (int[] rod : new int[][] {{upperF0, upperR0}, {upperF1, upperR0}, {upperF0, ISLAND_R1}, {upperF1, ISLAND_R1}}) {
				put(rod[0], rod[1], roofY + 1, Blocks.LIGHTNING_ROD.weathering().unaffected().defaultBlockState());
			}
		}

		// ---- ship's interior ----------------------------------------------
		void interior() {
			// A yellow keel line and cross lines on the hangar floor, and hanging lanterns under the deck.
			BlockState lantern = Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true);
			BlockState yellow = Blocks.CONCRETE.pick(DyeColor.YELLOW).defaultBlockState();
			for (int f = 8; f < 186; f++) {
				// The keel line skips f % 10 == 5 so that it does not replace the floor lights
				// that hull() put at r = 0 on those stations.
				if (f % 10 != 5) put(f, 0, 0, yellow);
				if (f % 30 == 0) for (int r = -13; r <= 13; r++) put(f, r, 0, yellow);
				if (f % 8 == 4) for (int r : new int[] {-9, 0, 9}) put(f, r, 11, lantern);
			}

			// Workbenches along the port hangar wall.
			BlockState[] bench = {
					ModBlocks.AIRCRAFT_ASSEMBLY_TABLE.get().defaultBlockState(),
					ModBlocks.ARMAMENT_TABLE.get().defaultBlockState(),
					ModBlocks.FUEL_REFINERY.get().defaultBlockState(),
					Blocks.CHEST.defaultBlockState(),
					Blocks.BARREL.defaultBlockState(),
					Blocks.BARREL.defaultBlockState(),
					Blocks.ANVIL.defaultBlockState(),
					Blocks.SMITHING_TABLE.defaultBlockState(),
			};
			for (int i = 0; i < bench.length; i++) put(14 + i * 2, -14, 1, bench[i]);

			// Stacked barrels along the starboard wall.
			for (int f = 12; f <= 40; f += 4) {
				put(f, 14, 1, Blocks.BARREL.defaultBlockState());
				put(f, 14, 2, Blocks.BARREL.defaultBlockState());
			}

			// Fuel pumps on the port wall, each with a red marker block beside it.
			for (int f : new int[] {70, 130, 170}) {
				put(f, -14, 1, ModBlocks.FUEL_PUMP.get().defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, right));
				put(f + 3, -14, 1, Blocks.CONCRETE.pick(DyeColor.RED).defaultBlockState());
			}

			// The tactical radio on the starboard wall.
			put(150, 14, 1, ModBlocks.TACTICAL_RADIO.get().defaultBlockState());

			// A stairway from the hangar floor up to the flight deck, climbing toward the bow,
			// with a railing and open trapdoor hatches at the top.
			for (int k = 0; k <= 11; k++) {
				for (int r = 12; r <= 13; r++) {
					put(96 + k, r, 1 + k, stairs(Blocks.STONE_BRICK_STAIRS, bow));
					// Headroom is capped at level 11, so the deck plating at DECK_Y is kept. The
					// hatches below open the deck where the stairs come up.
					for (int y = 2 + k; y <= Math.min(3 + k, 11); y++) put(96 + k, r, y, Blocks.AIR.defaultBlockState());
				}
				put(96 + k, 11, 1 + k, Blocks.IRON_BARS.defaultBlockState());
			}
			for (int r = 12; r <= 13; r++) {
				for (int f = 105; f <= 106; f++) {
					put(f, r, DECK_Y, Blocks.IRON_TRAPDOOR.defaultBlockState()
							.setValue(TrapDoorBlock.OPEN, true)
							.setValue(HorizontalDirectionalBlock.FACING, bow));
				}
			}

			// Two interior floors in the island's lower block, each lit by lanterns.
			int base = DECK_Y + 1;
			for (int level = 1; level <= 2; level++) {
				int y = base + level * 4;
				for (int f = ISLAND_F0 + 1; f < ISLAND_F1; f++) {
					for (int r = ISLAND_R0 + 1; r < ISLAND_R1; r++) put(f, r, y, white);
				}
				// Hanging from the underside of each floor slab.
				for (int f = ISLAND_F0 + 3; f < ISLAND_F1; f += 6) put(f, ISLAND_R0 + 5, y - 1, lantern);
			}
			// Stairwells: each flight climbs 5 levels, with the space above it cleared.
			for (int flight = 0; flight < 3; flight++) {
				// Each flight rises 4, from y0 to the next floor's level. The air put above its
				// steps cuts the stairwell through that floor, and for the last flight through the
				// lower block's roof at base + 12. This works only because interior() runs after
				// island().
				int f0 = ISLAND_F0 + 2 + flight * 6, y0 = base + flight * 4;
				for (int k = 0; k <= 4; k++) {
					for (int r = ISLAND_R0 + 3; r <= ISLAND_R0 + 4; r++) {
						put(f0 + k, r, y0 + k, stairs(Blocks.STONE_BRICK_STAIRS, bow));
						put(f0 + k, r, y0 + k + 1, Blocks.AIR.defaultBlockState());
						put(f0 + k, r, y0 + k + 2, Blocks.AIR.defaultBlockState());
					}
					// A guard rail along the open side of the flight.
					put(f0 + k, ISLAND_R0 + 2, y0 + k + 1, Blocks.IRON_BARS.defaultBlockState());
				}
			}
		}

		BlockState stairs(Block block, Direction facing) {
			return block.defaultBlockState().setValue(StairBlock.FACING, facing);
		}

		boolean isCorner(int f, int r) {
			return (f == ISLAND_F0 || f == ISLAND_F1) && (r == ISLAND_R0 || r == ISLAND_R1);
		}

		// ---- fittings: hull number, catwalks, radomes, ladders, lights and the landing lens ---------------------
		void fittings() {
			numberOnBow();

			// Catwalks: trapdoors just outside the deck edge, facing outward, skipped beside the
			// elevators and along the island's side.
			BlockState catwalk = Blocks.IRON_TRAPDOOR.defaultBlockState().setValue(TrapDoorBlock.HALF, Half.TOP);
			for (int f = 8; f < 224; f++) {
				for (int side = -1; side <= 1; side += 2) {
					int edge = side > 0 ? starboardEdge(f) : portEdge(f);
					int r = edge + side;
					// The check covers both the cell at the edge and the cell just inboard of it,
					// so no catwalk hangs beside an elevator's outboard side.
					if (isElevator(f, edge) || isElevator(f, edge - side)) continue;
					if (f >= ISLAND_F0 - 4 && f <= ISLAND_F1 + 4 && side > 0) continue;
					putIfFree(f, r, DECK_Y, catwalk.setValue(HorizontalDirectionalBlock.FACING, side > 0 ? right : right.getOpposite()));
				}
			}

			// ---- two more white radomes on the island roof ------
			for (int[] dome : new int[][] {{98, 18}, {111, 22}}) {
				for (int df = 0; df <= 1; df++) for (int dr = 0; dr <= 1; dr++) {
					// DECK_Y + 20 is one level above the pilot house roof slab at base + 18.
					put(dome[0] + df, dome[1] + dr, DECK_Y + 20, white);
				}
			}

			// Paired lightning rods along the island roof's starboard edge.
			for (int f = 91; f <= 111; f += 5) {
				put(f, 24, DECK_Y + 20, Blocks.LIGHTNING_ROD.weathering().unaffected().defaultBlockState());
				put(f, 24, DECK_Y + 21, Blocks.LIGHTNING_ROD.weathering().unaffected().defaultBlockState());
			}

			// Ladders up the stern from the waterline to the flight deck, waterlogged at the foot.
			BlockState ladder = Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, bow.getOpposite());
			for (int r : new int[] {-6, 6}) {
				for (int y = 0; y <= DECK_Y; y++) {
					// Only the foot, at the construction level, is waterlogged.
					put(-1, r, y, ladder.setValue(BlockStateProperties.WATERLOGGED, y == 0));
				}
			}

			// Light mounts on both stern quarters and on the starboard side forward.
			for (int[] mast : new int[][] {{2, 14}, {2, -14}, {205, 16}}) {
				int f = mast[0], r = mast[1];
				int side = Integer.signum(r);
				// A small platform, a short post, and an end rod pointing away from the ship's middle.
				for (int df = -1; df <= 1; df++) for (int dr = 0; dr <= 2; dr++) {
					put(f + df, r + dr * side, DECK_Y - 4, hull);
				}
				put(f, r + side, DECK_Y - 3, white);
				put(f, r + side, DECK_Y - 2, white);
				// The two stern mounts point their rods aft and the forward mount points forward.
				put(f + (f < 100 ? -1 : 1), r + side, DECK_Y - 2, Blocks.END_ROD.defaultBlockState()
						.setValue(BlockStateProperties.FACING, f < 100 ? bow.getOpposite() : bow));
			}

			// A small platform below the port deck edge near the bow.
			for (int f = 196; f <= 199; f++) {
				for (int r = -19; r <= -15; r++) put(f, r, DECK_Y - 5, hull);
				for (int r = -18; r <= -16; r++) {
					put(f, r, DECK_Y - 4, hull);
					// Open trapdoors along its forward end.
					put(f, r, DECK_Y - 3, f == 199 ? Blocks.IRON_TRAPDOOR.defaultBlockState()
							.setValue(TrapDoorBlock.OPEN, true)
							.setValue(HorizontalDirectionalBlock.FACING, bow.getOpposite()) : hull);
				}
			}

			// Anchor fittings on both sides near the bow: a hawse block with a chain hanging below.
			for (int side : new int[] {-1, 1}) {
				int f = 218, r = side * hullHalfWidth(f);
				put(f, r, DECK_Y - 5, Blocks.POLISHED_BLACKSTONE.defaultBlockState());
				put(f, r, DECK_Y - 6, Compat.chain().defaultBlockState());
			}

			// Landing lens to port of the landing area, aimed along the glide path to the touchdown point.
			double[] lensPoint = angledPoint(50, -LANDING_HALF_WIDTH - 4);
			// Example: angledPoint(50, −15) ≈ (47.0, −18.6), which gives cell (47, −19), 4 blocks
			// outboard of the port boundary.
			int[] lens = cell(lensPoint);
			Vec3 touchdown = exact(origin, bow, angledPoint(TOUCHDOWN_S, 0)[0], angledPoint(TOUCHDOWN_S, 0)[1], DECK_Y + 1);
			BlockState lensState = ModBlocks.LANDING_LENS.get().defaultBlockState()
					.setValue(HorizontalDirectionalBlock.FACING, bow.getOpposite());
			put(lens[0], lens[1], DECK_Y + 1, lensState, LandingLensBlockEntity.tag(touchdown, landingYaw(bow)));
		}

		static int[] cell(double[] point) {
			return new int[] {(int) Math.round(point[0]), (int) Math.round(point[1])};
		}

		/** The hull number painted on the forward flight deck, each glyph row doubled lengthwise. */
		void numberOnBow() {
			int r = -4, topF = 227;
			for (String[] glyph : new String[][] {SIX, EIGHT}) {
				for (int row = 0; row < 7; row++) {
					for (int col = 0; col < 5; col++) {
						if (glyph[row].charAt(col) == '#') {
							for (int stretch = 0; stretch < 2; stretch++) {
								// Row 0 sits at the forward end and col 0 at port, so the figure
								// reads upright from aft looking forward. It spans f 227 down to
								// 214, with SIX at r −4..0 and EIGHT at r 2..6.
								mark(topF - row * 2 - stretch, r + col, line(ModBlocks.DECK_LINE_WHITE.get(), bow.getAxis()));
							}
						}
					}
				}
				r += 6; // a 5-wide figure plus a gap
			}
		}

		/** Both digits on the island's port face, upright. */
		void numberOnIsland(int topY) {
			int f = ISLAND_F1 - 5;
			for (String[] glyph : new String[][] {SIX, EIGHT}) {
				for (int row = 0; row < 7; row++) {
					for (int col = 0; col < 5; col++) {
						if (glyph[row].charAt(col) == '#') {
							// Columns run aft as col grows, so the digits read left to right for
							// someone facing the port face. The first glyph covers f 110 down to
							// 106 and the second f 104 down to 100. It runs after the walls, so
							// white replaces porthole glass where they meet.
							put(f - col, ISLAND_R0, topY - row, white);
						}
					}
				}
				f -= 6;
			}
		}

		// ---- shared geometry ---------------------------------------------

		/** A roof or floor slab. */
		void roof(int f0, int f1, int r0, int r1, int y) {
			for (int f = f0; f <= f1; f++) for (int r = r0; r <= r1; r++) put(f, r, y, hull);
		}

		BlockState barsAcross(boolean towardsPort, boolean towardsStarboard) {
			return Blocks.IRON_BARS.defaultBlockState()
					.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(right), towardsStarboard)
					.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(right.getOpposite()), towardsPort);
		}
	}

	/** The deck block at the middle of the given arresting wire. */
	public static BlockPos wireCentre(BlockPos origin, Direction bow, int index) {
		// index must be 0..3, or the array access throws. Example: wire 0 at s = 40 gives (39.5,
		// −2.3), which is cell (40, −2).
		int[] c = Builder.cell(angledPoint(WIRE_S[index], 0));
		return at(origin, bow, c[0], c[1], DECK_Y);
	}

	/** The first placement that blocks construction: an unloaded position, a base-layer position that
	 *  is not open water, or a higher position holding anything but air, a lily pad or a dry
	 *  replaceable block. {@code null} when everything is clear. */
	@Nullable
	public static BlockPos findObstruction(Level level, List<Placement> placements, BlockPos origin) {
		for (Placement placement : placements) {
			BlockPos pos = placement.pos();
			if (!level.isLoaded(pos)) return pos;
			BlockState existing = level.getBlockState(pos);
			if (pos.getY() == origin.getY()) {
				// The base layer is allowed only in open water: a water fluid with no collision
				// shape.
				if (level.getFluidState(pos).is(FluidTags.WATER) && existing.getCollisionShape(level, pos).isEmpty()) continue;
				return pos;
			}
			// Above the base, water counts as an obstruction because of the fluid check, even
			// where the block itself is replaceable.
			if (!existing.isAir() && !existing.is(Blocks.LILY_PAD)
					&& (!existing.canBeReplaced() || !existing.getFluidState().isEmpty())) {
				return pos;
			}
		}
		return null;
	}
}
