package com.oblenix.carrier;

import com.oblenix.Compat;
import com.oblenix.entity.EquipmentKind;
import com.oblenix.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The land base drawn in code: a 19-wide, 220-long runway at ground level, a taxiway joining it to the side,
 * a concrete apron with two arched hangars, an operations tower, fuel pumps on the apron and a windsock
 * beside the runway.
 *
 * Every coordinate is relative to (origin, facing, right): +z runs along the facing, +x off to the right.
 */
public final class AirbaseLayout {
    private AirbaseLayout() {}

    /**
     * Placements come out in the order they are set, and the build applies them in that order, so
     * a later entry for the same position wins. That is how the hangars overwrite the apron floor,
     * the lights overwrite runway edges and the tower ladder overwrites the cab's air.
     */
    public static List<CarrierLayout.Placement> build(BlockPos origin, Direction facing) {
        List<CarrierLayout.Placement> out = new ArrayList<>();
        Direction right = facing.getClockWise();
        Frame f = new Frame(origin, facing, right, out);

        BlockState runway = block("gray_concrete");
        BlockState edge = block("light_gray_concrete");
        BlockState white = block("white_concrete");
        BlockState apron = block("light_gray_concrete");
        BlockState ground = Blocks.STONE.defaultBlockState();

        // the runway: 19 wide at level 0, stone beneath it
        for (int z = 0; z < 220; z++) {
            for (int x = -9; x <= 9; x++) {
                // Clears 8 blocks of air above each runway column; level 0 and the two stone
                // layers under it are set explicitly.
                f.clear(x, z, 8);
                f.set(x, -2, z, ground);
                f.set(x, -1, z, ground);
                // Centreline dashes run 6 white then 6 gray (z % 12 < 6), only for z 15 to 204, so
                // they stay clear of the threshold bars.
                boolean centre = x == 0 && z % 12 < 6 && z > 14 && z < 205;
                // Threshold bars at both ends, z 3 to 9 and 210 to 216, on every even x from -6 to
                // 6, which gives 7 bars.
                boolean threshold = (z >= 3 && z <= 9 || z >= 210 && z <= 216) && Math.abs(x) <= 6
                        && x % 2 == 0;
                // The outer two columns on each side (|x| 8 and 9) are edge strips and take
                // precedence over any marking.
                BlockState surface = Math.abs(x) >= 8 ? edge : centre || threshold ? white : runway;
                // Edge lights every 10 blocks on the outermost columns, at z 0, 10, ..., 210.
                if (Math.abs(x) == 9 && z % 10 == 0) {
                    surface = Blocks.SEA_LANTERN.defaultBlockState();
                }
                f.set(x, 0, z, surface);
            }
        }

        // the taxiway off to the right, with a yellow line across it
        for (int z = 100; z < 112; z++) {
            // Spans x 10 to 23, so it meets the runway edge at x 9 and the apron at x 24.
            for (int x = 10; x < 24; x++) {
                f.clear(x, z, 8);
                f.set(x, -1, z, ground);
                f.set(x, 0, z, x == 16 ? block("yellow_concrete") : runway);
            }
        }

        // the apron and its two arched hangars
        for (int z = 76; z < 146; z++) {
            for (int x = 24; x < 66; x++) {
                // Cleared 16 high, above the hangar apex at y 12 and the 13 layers the hangar
                // scans.
                f.clear(x, z, 16);
                f.set(x, -1, z, ground);
                f.set(x, 0, z, apron);
            }
        }
        // Each hangar runs x 34 to 60 and is 27 wide in z; these two cover z 80 to 106 and 112 to
        // 138, both inside the apron.
        hangar(f, 34, 80, true); // workshop hangar: armament, refining, assembly
        hangar(f, 34, 112, false); // open hangar with a fuel pump and stores

        // the operations tower beside the apron: brick shaft, glazed cab, flat roof
        for (int y = 1; y <= 22; y++) {
            // A 7 by 7 footprint: shaft walls up to y 16, glass cab walls from y 17 to 20 with the
            // inside cleared, solid roof at y 21 and 22.
            for (int x = 58; x <= 64; x++) {
                for (int z = 66; z <= 72; z++) {
                    boolean wall = x == 58 || x == 64 || z == 66 || z == 72;
                    if (y <= 16) {
                        if (wall) {
                            f.set(x, y, z, block("stone_bricks"));
                        }
                    } else if (y <= 20) {
                        f.set(x, y, z, wall ? block("light_blue_stained_glass") : Blocks.AIR.defaultBlockState());
                    } else {
                        f.set(x, y, z, block("smooth_stone"));
                    }
                }
            }
            // Set after the shell loop for the same y, so at y 17 the ladder replaces the air the
            // cab interior just got.
            if (y <= 17) { // a ladder in the shaft up to the cab floor
                // Local SOUTH is +z, so the ladder at z 67 faces away from the wall at z 66 it
                // hangs on.
                f.set(61, y, 67, Blocks.LADDER.defaultBlockState()
                        .setValue(LadderBlock.FACING, f.dir(Direction.SOUTH)));
            }
        }
        for (int x = 59; x <= 63; x++) {
            for (int z = 67; z <= 71; z++) {
                // The cab floor at y 16 leaves a hole at (61, 67) for the ladder.
                if (x != 61 || z != 67) {
                    f.set(x, 16, z, block("smooth_stone"));
                }
            }
        }
        f.set(61, 1, 72, Blocks.AIR.defaultBlockState()); // door at the bottom
        f.set(61, 2, 72, Blocks.AIR.defaultBlockState());
        // Sits on the roof, one above its top layer at y 22.
        f.set(61, 23, 69, block("lightning_rod"));
        // Stands on the cab floor at y 16, beside the spot where the command console spawns.
        f.set(61, 17, 69, ModBlocks.TACTICAL_RADIO.get().defaultBlockState());

        // fuel pumps out on the apron
        for (int z : new int[]{98, 128}) {
            // Local WEST is +x (see dir), so both pumps at x 26 face toward the hangars.
            f.set(26, 1, z, ModBlocks.FUEL_PUMP.get().defaultBlockState()
                    .setValue(HorizontalDirectionalBlock.FACING, f.dir(Direction.WEST)));
        }

        // a windsock beside the runway
        for (int y = 1; y <= 5; y++) {
            // The pole stands 5 blocks beyond the runway's left edge at x -9.
            f.set(-14, y, 40, block("oak_fence"));
        }
        f.set(-14, 6, 40, block("orange_wool"));
        f.set(-14, 6, 41, block("white_wool"));
        f.set(-14, 6, 42, block("orange_wool"));
        return out;
    }

    /**
     * The half blocks let the outermost cells count: dz 13 is inside at y 1 (0.963² + 0.08² ≈
     * 0.93), and the apex reaches y 12 (0.96² ≈ 0.92) but not y 13.
     */
    private static final double ARCH_HALF = 13.5;

    private static final double ARCH_HEIGHT = 12.5;

    /** Whether (dz, y) lies inside the elliptical arch of a hangar's cross-section. */
    private static boolean insideArch(int dz, int y) {
        double a = dz / ARCH_HALF;
        double b = y / ARCH_HEIGHT;
        // Level 0 and below never count as inside, so the floor is never part of the arch.
        return y >= 1 && a * a + b * b <= 1.0;
    }

    /**
     * Door end at x0, rear wall at x1 = x0 + 26; the cross-section is centred on zc = z0 + 13 and
     * spans dz -13 to 13.
     */
    private static void hangar(Frame f, int x0, int z0, boolean workshop) {
        int x1 = x0 + 26;
        int zc = z0 + 13;
        BlockState shell = block("light_gray_concrete");
        BlockState rib = block("gray_concrete");
        BlockState back = block("smooth_stone");
        for (int x = x0; x <= x1; x++) {
            for (int dz = -13; dz <= 13; dz++) {
                int z = zc + dz;
                // floor: yellow guide lines on smooth stone
                boolean line = Math.abs(dz) == 5 && x > x0 + 1 && x < x1 - 4 || dz == 0 && x % 3 != 0;
                f.set(x, 0, z, line ? block("yellow_concrete") : block("smooth_stone"));
                for (int y = 1; y <= 13; y++) {
                    if (!insideArch(dz, y)) {
                        continue;
                    }
                    // A cell is shell when the cell to either side or above lies outside the arch.
                    // Below is not checked, so the lowest layer isn't turned into shell by the
                    // floor.
                    boolean edge = !insideArch(dz - 1, y) || !insideArch(dz + 1, y) || !insideArch(dz, y + 1);
                    if (x == x0) { // door end: hazard-striped frame, open inside
                        if (edge) {
                            // floorMod keeps the stripe parity right for negative dz, where %
                            // could give -1.
                            f.set(x, y, z, Math.floorMod(y + dz, 2) == 0 ? block("yellow_concrete")
                                    : block("black_concrete"));
                        } else if (Math.abs(dz) >= 9 && y <= 9) {
                            f.set(x, y, z, y % 3 == 0 ? rib : back); // shelving bays beside the door
                        } else {
                            f.set(x, y, z, Blocks.AIR.defaultBlockState());
                        }
                    } else if (x == x1) { // blank rear wall with a glazed panel up high
                        boolean window = Math.abs(dz) <= 3 && y >= 8 && y <= 10;
                        f.set(x, y, z, window ? block("light_blue_stained_glass") : back);
                    } else if (edge) { // shell with a window band and ribs
                        boolean window = y >= 2 && y <= 3 && (x - x0) % 5 == 2;
                        // A window wins over a rib where both apply, e.g. x - x0 = 12.
                        f.set(x, y, z, window ? block("glass") : (x - x0) % 4 == 0 ? rib : shell);
                    } else {
                        f.set(x, y, z, Blocks.AIR.defaultBlockState());
                    }
                }
            }
            // Runs at x - x0 = 3, 8, 13, 18, 23. The apex light at y 12 replaces the shell cell
            // there, and the lanterns hang under chains above the dz ±5 floor lines.
            if ((x - x0) % 5 == 3 && x < x1) { // a light at the apex, lanterns hung on chains
                f.set(x, 12, zc, Blocks.SEA_LANTERN.defaultBlockState());
                f.set(x, 10, zc - 5, block("chain"));
                f.set(x, 10, zc + 5, block("chain"));
                f.set(x, 9, zc - 5, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
                f.set(x, 9, zc + 5, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
            }
        }
        // mezzanine along the rear wall
        for (int dz = -7; dz <= 7; dz++) {
            // Two slabs deep at y 6 across dz -7 to 7; the ladder at dz -8 runs up beside it.
            f.set(x1 - 1, 6, zc + dz, block("smooth_stone_slab"));
            f.set(x1 - 2, 6, zc + dz, block("smooth_stone_slab"));
            f.set(x1 - 3, 7, zc + dz, block("iron_bars"));
        }
        for (int y = 1; y <= 6; y++) {
            // Local EAST is -x, so the ladder at x1 - 1 faces away from the rear wall at x1.
            f.set(x1 - 1, y, zc - 8, Blocks.LADDER.defaultBlockState()
                    .setValue(LadderBlock.FACING, f.dir(Direction.EAST)));
        }

        if (workshop) {
            // The workbenches stand on the floor under the mezzanine, along the rear wall.
            f.set(x1 - 1, 1, zc - 6, ModBlocks.AIRCRAFT_ASSEMBLY_TABLE.get().defaultBlockState());
            f.set(x1 - 1, 1, zc - 4, ModBlocks.ARMAMENT_TABLE.get().defaultBlockState());
            f.set(x1 - 1, 1, zc - 2, ModBlocks.FUEL_REFINERY.get().defaultBlockState());
            f.set(x1 - 1, 1, zc + 1, Blocks.CHEST.defaultBlockState());
            f.set(x1 - 1, 1, zc + 2, block("barrel"));
            f.set(x1 - 1, 2, zc + 2, block("barrel"));
            f.set(x1 - 1, 1, zc + 4, block("anvil"));
            f.set(x1 - 1, 1, zc + 6, block("smithing_table"));
            f.set(x1 - 1, 7, zc + 2, ModBlocks.TACTICAL_RADIO.get().defaultBlockState()); // up on the mezzanine
        } else {
            f.set(x1 - 1, 1, zc - 4, ModBlocks.FUEL_PUMP.get().defaultBlockState()
                    .setValue(HorizontalDirectionalBlock.FACING, f.dir(Direction.EAST)));
            f.set(x1 - 1, 1, zc + 3, block("barrel"));
            f.set(x1 - 1, 1, zc + 4, block("barrel"));
            f.set(x1 - 1, 2, zc + 3, block("barrel"));
            f.set(x1 - 1, 1, zc + 6, Blocks.CHEST.defaultBlockState());
        }

        // red markers along both sides, with crafting tables on one side
        for (int x = x0 + 4; x < x1 - 4; x += 7) {
            // Markers sit at x0 + 4, x0 + 11 and x0 + 18. dz ±11 is inside the arch but not shell
            // at y 1.
            f.set(x, 1, zc - 11, block("red_concrete"));
            f.set(x, 1, zc + 11, block("red_concrete"));
            f.set(x + 1, 1, zc - 11, block("crafting_table"));
        }
    }

    /** Ground equipment to spawn once the base is built, placed in the same frame as {@link #build}. */
    public static List<CarrierConstruction.EquipmentSpawn> equipment(BlockPos origin, Direction facing) {
        // This frame's placement list is thrown away; only its spawn math is used.
        Frame f = new Frame(origin, facing, facing.getClockWise(), new ArrayList<>());
        // Yaws are offsets from the facing's own yaw, so the equipment turns with the base.
        float base = facing.toYRot();
        List<CarrierConstruction.EquipmentSpawn> out = new ArrayList<>();
        out.add(f.spawn(48.5, 1, 86.5, base - 90.0f, EquipmentKind.MUNITIONS_LOADER));
        out.add(f.spawn(29.5, 1, 118.5, base, EquipmentKind.FUEL_TRUCK));
        out.add(f.spawn(29.5, 1, 88.5, base, EquipmentKind.MUNITIONS_LOADER));
        out.add(f.spawn(54.5, 1, 69.5, base, EquipmentKind.RADAR_ANTENNA));
        out.add(f.spawn(61.0, 17, 70.5, base + 180.0f, EquipmentKind.COMMAND_CONSOLE));
        out.add(f.spawn(36.5, 1, 142.5, base - 90.0f, EquipmentKind.PATRIOT));
        out.add(f.spawn(48.5, 1, 142.5, base - 90.0f, EquipmentKind.PATRIOT));
        out.add(f.spawn(60.5, 1, 142.5, base, EquipmentKind.CIWS));
        out.add(f.spawn(28.5, 1, 77.5, base, EquipmentKind.CIWS));
        return out;
    }

    private static BlockState block(String id) {
        return BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace(id)).defaultBlockState();
    }

    /** Coordinate frame: collects block edits relative to a base position + facing. */
    private record Frame(BlockPos origin, Direction facing, Direction right,
            List<CarrierLayout.Placement> out) {
        void set(int x, int y, int z, BlockState state) {
            // Negative x goes left and negative z goes behind the origin.
            BlockPos pos = origin.relative(facing, z).relative(right, x).above(y);
            out.add(new CarrierLayout.Placement(pos, state, null));
        }

        void clear(int x, int z, int height) {
            // Starts at y 1, leaving level 0 to the caller.
            for (int y = 1; y <= height; y++) {
                set(x, y, z, Blocks.AIR.defaultBlockState());
            }
        }

        CarrierConstruction.EquipmentSpawn spawn(double x, double y, double z, float yaw, EquipmentKind kind) {
            Vec3 o = Vec3.atLowerCornerOf(origin);
            Vec3 fwd = Compat.normal(facing);
            Vec3 rgt = Compat.normal(right);
            // Only the integer parts of x and z count, and each spawn lands at the block centre,
            // raised by y. E.g. (48.5, 1, 86.5) becomes origin + 48 right + 86 forward + (0.5, 1,
            // 0.5); 61.0 and 61.5 land on the same column.
            Vec3 p = o.add(fwd.scale(Math.floor(z))).add(rgt.scale(Math.floor(x))).add(0.5, y, 0.5);
            return new CarrierConstruction.EquipmentSpawn(p, yaw, kind);
        }

        /** Rotate a direction given for a south-facing layout into the frame's facing. */
        Direction dir(Direction local) {
            // 2D values run S, W, N, E = 0 to 3, and local SOUTH always maps to the facing. In a
            // south-facing layout right is WEST, so local WEST means +x. E.g. facing EAST gives 3
            // turns: SOUTH becomes EAST and WEST becomes SOUTH, the frame's right.
            int turns = (facing.get2DDataValue() - Direction.SOUTH.get2DDataValue() + 4) % 4;
            Direction d = local;
            for (int i = 0; i < turns; i++) {
                d = d.getClockWise();
            }
            return d;
        }
    }
}
