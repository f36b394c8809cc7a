/*
 * Lays out a vehicle interior as a map of relative block positions and block states, writes it
 * into a server level, then binds its station blocks. build picks one of three layouts: a
 * submarine whose length comes from the type id, a destroyer, or a cargo hold. Each layout fills a
 * shared Plan through its set and station methods and also records the hatch and spawn offsets.
 * build then shifts the plan so the hatch offset lands on the given origin and places the blocks
 * in plan order. Only after that does it link each station's block entity to the vehicle, origin
 * and spawn.
 */
package com.oblenix.interior;

import com.oblenix.aircraft.AircraftType;
import com.oblenix.registry.ModBlocks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Builds the walkable interior for an aircraft or vessel type block by block,
 * then binds every station inside it to the vehicle that owns it.
 */
final class InteriorBuilder {

    private InteriorBuilder() {}

    /**
     * Looks a block up in the block registry by a path in the default namespace, for blocks named
     * by string instead of through the Blocks constants.
     */
    private static Block block(String path) {
        return BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace(path));
    }

    /**
     * Builds {@code type}'s interior into {@code level} so that its hatch
     * station lands on {@code origin}, then binds every station inside it to
     * {@code vehicle}.
     */
    static void build(ServerLevel level, BlockPos origin, AircraftType type, UUID vehicle) {
        // Every layout method writes into this one plan; hatch and spawn stay at the zero offset
        // unless the chosen layout sets them.
        Plan plan = new Plan();
        // Submarine is tested before naval, so a type reporting both gets the submarine layout.
        if (type.isSubmarine()) {
            // Submarine length in blocks along x comes from the type id, and any id not listed
            // gets 58; every compartment position in submarine is derived from it.
            int length = switch (type.id) {
                case "type_vii_uboat" -> 54;
                case "gato_submarine" -> 66;
                case "t_class_submarine" -> 60;
                default -> 58;
            };
            submarine(plan, length);
        } else if (type.isNaval()) {
            destroyer(plan);
        } else {
            hold(plan);
        }
        // Subtracting the hatch offset makes base the world position of plan offset zero, so
        // base.offset(plan.hatch) equals origin. For example, a length 54 submarine has its hatch
        // at (24, 4, -1), so base is origin minus that.
        BlockPos base = origin.subtract(plan.hatch);
        // Blocks go in the plan's insertion order, which Plan.set keeps current so later overrides
        // are also placed later. Only UPDATE_CLIENTS is passed, so no neighbour-update flag is
        // requested while partial structures such as single bed halves are being placed.
        for (Map.Entry<BlockPos, BlockState> entry : plan.blocks.entrySet()) {
            level.setBlock(base.offset(entry.getKey()), entry.getValue(), Block.UPDATE_CLIENTS);
        }
        // Binding runs after every block is placed, because a station's block entity exists only
        // once its block is in the level. Positions whose entity is not an
        // InteriorStationBlockEntity are skipped silently.
        for (BlockPos station : plan.stations) {
            if (level.getBlockEntity(base.offset(station)) instanceof InteriorStationBlockEntity be) {
                // Every station gets the same vehicle, the hatch origin and the world spawn point;
                // setChanged marks the entity dirty so these fields are saved.
                be.vehicle = vehicle;
                be.origin = origin;
                be.spawn = base.offset(plan.spawn);
                be.setChanged();
            }
        }
    }

    // A round pressure hull with closed end caps, divided by bulkheads into
    // torpedo room, bunks, control room, galley, diesel room and motor room.
    private static void submarine(Plan plan, int length) {
        BlockState hull = block("light_gray_concrete").defaultBlockState();
        BlockState bright = block("white_concrete").defaultBlockState();
        BlockState floor = Blocks.SMOOTH_STONE.defaultBlockState();
        // x runs one block past each end, so x = -1 and x = length become the closed end caps and
        // 0..length-1 is the usable interior.
        for (int x = -1; x <= length; x++) {
            boolean end = x == -1 || x == length;
            for (int y = -3; y <= 6; y++) {
                for (int z = -4; z <= 4; z++) {
                    // This is the distance from the hull axis at y = 1.5, z = 0, and y from -3 to
                    // 6 spans that axis plus and minus 4.5. Cells under 3.5 are interior, and
                    // cells from 3.5 up to 4.5 are shell.
                    double round = Math.hypot(y - 1.5, z);
                    if (round >= 4.5) continue; // outside the hull envelope
                    // Interior cells are left empty except for the floor. At y = -1 the distance
                    // is under 3.5 only for |z| ≤ 2, so the floor is five blocks wide.
                    if (!end && round < 3.5 && y >= -1) {
                        // Inside the hull only the floor row is placed.
                        if (y == -1) {
                            plan.set(x, y, z, floor);
                        }
                    } else {
                        // Hull shell and end caps; the upper side wall is painted white.
                        plan.set(x, y, z, y >= 1 && !end ? bright : hull);
                    }
                }
            }
            // Ceiling lights down the centre line.
            if (!end && x % 4 == 1) {
                // Lights land at x = 1, 5, 9 and so on; y = 4 on the centre line is 2.5 from the
                // axis, inside the hull.
                plan.set(x, 4, 0, Blocks.END_ROD.defaultBlockState()
                        .setValue(BlockStateProperties.FACING, Direction.DOWN));
            }
            // Piping along the ceiling on both sides.
            if (!end) {
                // At y = 4 and z = ±2 the distance is about 3.2, so the pipes sit just inside the
                // shell.
                plan.set(x, 4, 2, block("lightning_rod").defaultBlockState()
                        .setValue(BlockStateProperties.FACING, Direction.EAST));
                plan.set(x, 4, -2, block("lightning_rod").defaultBlockState()
                        .setValue(BlockStateProperties.FACING, Direction.EAST));
            }
        }
        // Bulkheads with a doorway in the middle.
        int control = Math.round(length * 0.3F);
        // Compartment walls follow from length. For length 54, control = round(16.2) = 16,
        // approach 26, kitchen 32, engine 42 and torpedoes 48, while the first wall is fixed at x
        // = 10.
        int approach = control + 10;
        int kitchen = approach + 6;
        int engine = length - 12;
        int torpedoes = length - 6;
        // Bulkheads are written after the hull, so they replace the floor blocks in their x slice;
        // fittings placed later can in turn replace bulkhead blocks.
        for (int wall : new int[]{10, control, approach, kitchen, engine, torpedoes}) {
            bulkhead(plan, wall, hull);
        }
        // Bow torpedo room: four tube dispensers and reload racks along the walls.
        for (int y = 0; y <= 1; y++) {
            for (int z = -1; z <= 1; z += 2) {
                // Four dispensers sit at x = 0 in a two by two group, at y = 1..2 and z = ±1, all
                // facing east.
                plan.set(0, y + 1, z, Blocks.DISPENSER.defaultBlockState()
                        .setValue(BlockStateProperties.FACING, Direction.EAST));
            }
        }
        // z takes only -3 and 3, giving one rack per side; each torpedo call fills x = 3..7, so
        // both rows end before the first bulkhead at 10.
        for (int z = -3; z <= 3; z += 6) {
            torpedo(plan, 3, 0, z);
            torpedo(plan, 3, 1, z);
        }
        plan.set(8, 0, 0, Blocks.BARREL);
        // Bunks along both walls, each with a barrel locker.
        for (int x = 11; x < control - 1; x += 3) {
            for (int z = -3; z <= 3; z += 6) {
                // Bunks start at 11, just past the first bulkhead, every 3 blocks while x <
                // control - 1. Each uses x and x + 1 for the bed, with slabs above at y = 2 and a
                // barrel at x + 2, so the step packs them end to end; length 54 gives bunks at x =
                // 11 and 14.
                bed(plan, x, 0, z, Direction.EAST);
                plan.set(x, 2, z, Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
                plan.set(x + 1, 2, z, Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
                plan.set(x + 2, 0, z, Blocks.BARREL);
            }
        }
        // Control room: helm with observers beside it.
        int conn = control + 1;
        // The helm sits at conn + 1 = control + 2, on the centre line two blocks past the control
        // bulkhead.
        plan.station(conn + 1, 0, 0, InteriorStationBlock.Station.HELM, Direction.EAST);
        plan.set(conn + 1, 0, -2, Blocks.OBSERVER.defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.EAST));
        plan.set(conn + 1, 1, -2, Blocks.OBSERVER.defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.EAST));
        plan.set(conn + 1, 0, 2, Blocks.OBSERVER.defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.EAST));
        // Periscope mast from floor to ceiling.
        for (int y = 0; y <= 4; y++) {
            // The periscope rods stack from the floor to y = 4 at conn + 4, on the centre line.
            plan.set(conn + 4, y, 0, block("lightning_rod").defaultBlockState()
                    .setValue(BlockStateProperties.FACING, Direction.UP));
        }
        plan.set(conn + 6, 0, 3, Blocks.CARTOGRAPHY_TABLE);
        plan.set(conn + 7, 0, 3, Blocks.NOTE_BLOCK);
        // These lamps sit in the shell at z = 4 and -4, so lamp puts their redstone blocks at z =
        // 5 and -5, outside the hull envelope.
        lamp(plan, conn + 2, 2, 4);
        lamp(plan, conn + 7, 2, -4);
        // Lever panel on the wall.
        for (int x = conn + 2; x <= conn + 6; x += 2) {
            // FACE WALL with FACING NORTH hangs each lever on the shell block at z = 4; the levers
            // land at conn + 2, conn + 4 and conn + 6.
            plan.set(x, 1, 3, Blocks.LEVER.defaultBlockState()
                    .setValue(net.minecraft.world.level.block.FaceAttachedHorizontalDirectionalBlock.FACE,
                            net.minecraft.world.level.block.state.properties.AttachFace.WALL)
                    .setValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING, Direction.NORTH));
        }
        // Hatch trunk: an iron shaft with a ladder up to the hatch station.
        int trunk = conn + 7;
        for (int y = 0; y <= 3; y++) {
            // The trunk is at conn + 7 = control + 8, two blocks before the approach bulkhead; the
            // iron column at z = -2 is what the south-facing ladder at z = -1 rests against.
            plan.set(trunk, y, -2, Blocks.IRON_BLOCK);
            plan.set(trunk, y, -1, Blocks.LADDER.defaultBlockState()
                    .setValue(net.minecraft.world.level.block.LadderBlock.FACING, Direction.SOUTH));
        }
        // The hatch station tops the ladder at y = 4 and is where build anchors the whole
        // interior; with length 54 that is (24, 4, -1).
        plan.station(trunk, 4, -1, InteriorStationBlock.Station.HATCH, Direction.SOUTH);
        // Players appear on the floor across the aisle from the ladder, at z = 1.
        plan.spawn = new BlockPos(trunk, 0, 1);
        // Galley: smoker, cauldron and barrel, with a slab table opposite.
        plan.set(approach + 1, 0, -3, Blocks.SMOKER.defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH));
        plan.set(approach + 2, 0, -3, Blocks.CAULDRON);
        plan.set(approach + 3, 0, -3, Blocks.BARREL);
        // Top-half slabs at z = 2 from approach + 2 to + 4 give a raised tabletop, and the stools
        // below sit in front of it at z = 1.
        for (int x = approach + 2; x <= approach + 4; x++) {
            plan.set(x, 0, 2, Blocks.SPRUCE_SLAB.defaultBlockState()
                    .setValue(SlabBlock.TYPE, SlabType.TOP));
        }
        // Stair stools at the table.
        plan.set(approach + 2, 0, 1, Blocks.SPRUCE_STAIRS.defaultBlockState()
                .setValue(net.minecraft.world.level.block.StairBlock.FACING, Direction.NORTH));
        plan.set(approach + 4, 0, 1, Blocks.SPRUCE_STAIRS.defaultBlockState()
                .setValue(net.minecraft.world.level.block.StairBlock.FACING, Direction.NORTH));
        // Diesel room: engine blocks along both sides, a blast furnace every
        // fourth block.
        for (int x = kitchen + 2; x < engine - 1; x++) {
            // z takes only -3 and 2, and only its sign is used: side maps it to the engine columns
            // at -2 and 2.
            for (int z = -3; z <= 3; z += 5) {
                int side = z < 0 ? -2 : 2; // engine at ±2, backed by iron at ±3
                // Blast furnaces land where x - kitchen is a multiple of 4, facing the aisle. For
                // kitchen 32 and engine 42 the loop covers x = 34..40, with furnaces at 36 and 40.
                plan.set(x, 0, side, (x - kitchen) % 4 == 0
                        ? Blocks.BLAST_FURNACE.defaultBlockState().setValue(HorizontalDirectionalBlock.FACING,
                                side < 0 ? Direction.SOUTH : Direction.NORTH)
                        : Blocks.IRON_BLOCK.defaultBlockState());
                // Basalt on top forms the upper half of each engine, with its axis along x.
                plan.set(x, 1, side, Blocks.POLISHED_BASALT.defaultBlockState()
                        .setValue(net.minecraft.world.level.block.RotatedPillarBlock.AXIS, Direction.Axis.X));
                // Backing iron goes one block further out, at z = -3 or 3.
                plan.set(x, 0, side + (side < 0 ? -1 : 1),
                        net.minecraft.world.level.block.Blocks.IRON_BLOCK);
            }
        }
        // A single wall lamp at z = 4 lights the diesel room.
        lamp(plan, kitchen + 3, 2, 4);
        // Motor room: copper motors on both sides and a row of levers.
        for (int x = engine + 1; x < torpedoes - 1; x++) {
            // The motor room covers x = engine + 1 up to torpedoes - 2, which is 43..46 for length
            // 54; the levers at z = -3 face south onto the shell at z = -4.
            plan.set(x, 0, -2, block("copper_block"));
            plan.set(x, 0, 2, block("copper_block"));
            plan.set(x, 1, -3, Blocks.LEVER.defaultBlockState()
                    .setValue(net.minecraft.world.level.block.FaceAttachedHorizontalDirectionalBlock.FACE,
                            net.minecraft.world.level.block.state.properties.AttachFace.WALL)
                    .setValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING, Direction.SOUTH));
        }
        // Stern torpedo tubes.
        plan.set(length - 1, 1, -1,
                Blocks.DISPENSER.defaultBlockState()
                        .setValue(BlockStateProperties.FACING, Direction.WEST));
        plan.set(length - 1, 1, 1,
                Blocks.DISPENSER.defaultBlockState()
                        .setValue(BlockStateProperties.FACING, Direction.WEST));
        // The spare stern torpedo runs from torpedoes + 1 to torpedoes + 5, which is length - 1,
        // the last interior slice.
        torpedo(plan, torpedoes + 1, 0, 3);
    }

    // A wall across the round hull with a two-high doorway in the middle.
    private static void bulkhead(Plan plan, int x, BlockState hull) {
        // Every cell closer than 3.5 to the hull axis is covered, the same interior test submarine
        // uses, so the wall meets the shell exactly; y = 5 falls outside.
        for (int y = -1; y <= 5; y++) {
            for (int z = -3; z <= 3; z++) {
                if (Math.hypot(y - 1.5, z) >= 3.5) continue;
                // A cell is skipped only where z = 0 and y is 0 or 1, leaving a one-wide, two-high
                // doorway above the floor row.
                if (Math.abs(z) > 0 || y < 0 || y > 1) {
                    plan.set(x, y, z, hull);
                }
            }
        }
    }

    /**
     * Lays a torpedo along +x: four basalt pillars from x to x + 3, then an iron block at x + 4,
     * five blocks in all.
     */
    private static void torpedo(Plan plan, int x, int y, int z) {
        for (int i = 0; i < 4; i++) {
            plan.set(x + i, y, z, Blocks.POLISHED_BASALT.defaultBlockState()
                    .setValue(net.minecraft.world.level.block.RotatedPillarBlock.AXIS, Direction.Axis.X));
        }
        plan.set(x + 4, y, z, Blocks.IRON_BLOCK); // warhead
    }

    /**
     * Places a two-block bed with the foot at the given position and the head one step along
     * facing, both halves carrying the same facing; for EAST the head is at x + 1.
     */
    private static void bed(Plan plan, int x, int y, int z, Direction facing) {
        plan.set(x, y, z, block("white_bed").defaultBlockState()
                .setValue(net.minecraft.world.level.block.BedBlock.FACING, facing)
                .setValue(net.minecraft.world.level.block.BedBlock.PART, net.minecraft.world.level.block.state.properties.BedPart.FOOT));
        plan.set(x + facing.getStepX(), y, z + facing.getStepZ(), block("white_bed").defaultBlockState()
                .setValue(net.minecraft.world.level.block.BedBlock.FACING, facing)
                .setValue(net.minecraft.world.level.block.BedBlock.PART, net.minecraft.world.level.block.state.properties.BedPart.HEAD));
    }

    // A lit lamp in the wall, powered by a redstone block behind it.
    private static void lamp(Plan plan, int x, int y, int z) {
        // in points away from the centre line, +1 for positive z and -1 otherwise, so z = 0 puts
        // the redstone block at z = -1.
        int in = z > 0 ? 1 : -1;
        plan.set(x, y, z, Blocks.REDSTONE_LAMP.defaultBlockState()
                .setValue(net.minecraft.world.level.block.RedstoneLampBlock.LIT, true));
        plan.set(x, y, z + in, Blocks.REDSTONE_BLOCK);
    }

    // A destroyer: a rectangular hull split by bulkheads into bridge, mess,
    // bunks, galley and boiler room.
    private static void destroyer(Plan plan) {
        // One fixed length serves the box, the boiler loop bound and the stern ladder and hatch.
        int length = 46;
        BlockState hull = block("light_gray_concrete").defaultBlockState();
        // box encloses x = -1..46 and z = -5..5, with the floor at y = -1 and the ceiling at y =
        // 4, leaving y = 0..3 open inside.
        box(plan, 0, length, 4, hull, Blocks.SMOOTH_STONE.defaultBlockState());
        // Bulkheads with a two-high doorway in the middle.
        for (int wall : new int[]{9, 19, 29, 35}) {
            for (int y = 0; y <= 3; y++) {
                for (int z = -4; z <= 4; z++) {
                    // Bulkheads at x = 9, 19, 29 and 35 span the full inside height; only z = 0 at
                    // y = 0..1 stays open as the doorway.
                    if (Math.abs(z) > 0 || y > 1) {
                        plan.set(wall, y, z, hull);
                    }
                }
            }
        }
        // Bridge: windows forward and along both sides, observers at the
        // front wall, helm behind them.
        for (int x = 0; x <= 8; x++) {
            for (int y = 1; y <= 2; y++) {
                // The side windows replace the box wall at |z| = 5 for x = 0..8 and y = 1..2; the
                // front windscreen at x = -1 replaces the bow wall.
                plan.set(x, y, -5, block("light_blue_stained_glass").defaultBlockState());
                plan.set(x, y, 5, block("light_blue_stained_glass").defaultBlockState());
            }
        }
        for (int z = -4; z <= 4; z++) {
            plan.set(-1, 1, z, block("light_blue_stained_glass").defaultBlockState());
            plan.set(-1, 2, z, block("light_blue_stained_glass").defaultBlockState());
            // Observers fill the front row at x = 0 except at z = 0, keeping the aisle clear.
            if (z != 0) {
                plan.set(0, 0, z, Blocks.OBSERVER.defaultBlockState()
                        .setValue(BlockStateProperties.FACING, Direction.EAST));
            }
        }
        // The helm sits three blocks behind the observer row, on the centre line.
        plan.station(3, 0, 0, InteriorStationBlock.Station.HELM, Direction.EAST);
        plan.set(5, 0, 2, Blocks.SPRUCE_STAIRS.defaultBlockState()
                .setValue(net.minecraft.world.level.block.StairBlock.FACING, Direction.EAST));
        plan.set(5, 0, -2, Blocks.CARTOGRAPHY_TABLE);
        // Mess: gray side walls and a carpet runner.
        for (int x = 10; x <= 18; x++) {
            // Grey concrete replaces the light grey box wall along the mess, from x = 10 to 18,
            // between bulkheads 9 and 19.
            for (int y = 0; y <= 3; y++) {
                plan.set(x, y, -5, block("gray_concrete").defaultBlockState());
                plan.set(x, y, 5, block("gray_concrete").defaultBlockState());
            }
            plan.set(x, 0, 0, block("gray_carpet").defaultBlockState());
        }
        // Seats along both walls, each with an observer and a window.
        for (int x = 11; x <= 17; x += 2) {
            // x = 11, 13, 15, 17 and z = ±4 give eight seats. Each has an observer against the
            // wall, glass above it at y = 1 and a stair one block inward at z = ±3.
            for (int z = -4; z <= 4; z += 8) {
                plan.set(x, 0, z, Blocks.OBSERVER.defaultBlockState()
                        .setValue(BlockStateProperties.FACING, z < 0 ? Direction.SOUTH : Direction.NORTH));
                plan.set(x, 1, z, block("light_blue_stained_glass").defaultBlockState());
                plan.set(x, 0, z < 0 ? z + 1 : z - 1, Blocks.SPRUCE_STAIRS.defaultBlockState()
                        .setValue(net.minecraft.world.level.block.StairBlock.FACING, z < 0 ? Direction.SOUTH : Direction.NORTH));
            }
        }
        // The mess lamp sits in the wall at z = 5, so its redstone block goes to z = 6, outside
        // the box.
        lamp(plan, 14, 2, 5);
        // Crew bunks with barrel lockers.
        for (int x = 20; x <= 27; x += 3) {
            // Bunks stand at x = 20, 23 and 26, three blocks each, so the last barrel is at 28,
            // just before the bulkhead at 29; z is ±4 against the walls.
            for (int z = -4; z <= 4; z += 8) {
                bed(plan, x, 0, z, Direction.EAST);
                plan.set(x, 2, z, Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
                plan.set(x + 1, 2, z, Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
                plan.set(x + 2, 0, z, Blocks.BARREL);
            }
        }
        // Galley: slab tables, smoker, furnace and barrel.
        for (int x = 31; x <= 33; x++) {
            // Two three-block tables sit at z = ±1 on either side of the aisle, x = 31..33,
            // between bulkheads 29 and 35.
            plan.set(x, 0, 1, Blocks.SPRUCE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP));
            plan.set(x, 0, -1, Blocks.SPRUCE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP));
        }
        plan.set(30, 0, 4, Blocks.SMOKER.defaultBlockState()
                .setValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING, Direction.NORTH));
        plan.set(31, 0, 4, Blocks.FURNACE.defaultBlockState()
                .setValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING, Direction.NORTH));
        plan.set(32, 0, 4, Blocks.BARREL);
        // Boiler room: boilers along both sides, a blast furnace every third block.
        for (int x = 37; x < length - 2; x++) {
            // The loop covers x = 37..43; x % 3 == 0 puts blast furnaces at 39 and 42, facing the
            // aisle, with iron elsewhere.
            for (int z = -3; z <= 3; z += 6) {
                plan.set(x, 0, z, x % 3 == 0
                        ? Blocks.BLAST_FURNACE.defaultBlockState().setValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING, z < 0 ? Direction.SOUTH : Direction.NORTH)
                        : Blocks.IRON_BLOCK.defaultBlockState());
                plan.set(x, 1, z, Blocks.POLISHED_BASALT.defaultBlockState()
                        .setValue(net.minecraft.world.level.block.RotatedPillarBlock.AXIS, Direction.Axis.X));
                // Piping along the ceiling.
                plan.set(x, 3, z, block("lightning_rod").defaultBlockState()
                        .setValue(BlockStateProperties.FACING, Direction.EAST));
            }
        }
        // Stern ladder up to the hatch station.
        for (int y = 0; y <= 3; y++) {
            // The ladder at x = 45 faces west, so it rests against the stern wall at x = 46.
            plan.set(length - 1, y, 0, Blocks.LADDER.defaultBlockState()
                    .setValue(net.minecraft.world.level.block.LadderBlock.FACING, Direction.WEST));
        }
        // The hatch replaces the ceiling block at y = 4 above the ladder, and build anchors the
        // interior so this spot is origin.
        plan.station(length - 1, 4, 0, InteriorStationBlock.Station.HATCH, Direction.WEST);
        // Spawn is on the floor one block forward of the ladder column and one to the side.
        plan.spawn = new BlockPos(length - 2, 0, 1);
    }

    /**
     * Draws a rectangular shell from x0 - 1 to length across z = -5..5: floor at y = -1, ceiling
     * at y = height, and walls below height at |z| = 5 and at both end x values. Interior cells
     * are left unset.
     */
    private static void box(Plan plan, int x0, int length, int height, BlockState wall, BlockState floor) {
        for (int x = x0 - 1; x <= length; x++) {
            for (int z = -5; z <= 5; z++) {
                plan.set(x, -1, z, floor);
                plan.set(x, height, z, wall);
                for (int y = 0; y < height; y++) {
                    if (Math.abs(z) == 5 || x == x0 - 1 || x == length) {
                        plan.set(x, y, z, wall);
                    }
                }
            }
            // Ceiling lights down the centre line.
            if (x % 4 == 1 && x > x0 && x < length) {
                // Lights hang one below the ceiling at x = 1, 5, 9 and so on, skipping the end
                // walls; for the destroyer that runs up to x = 45.
                plan.set(x, height - 1, 0, Blocks.END_ROD.defaultBlockState()
                        .setValue(BlockStateProperties.FACING, Direction.DOWN));
            }
        }
    }

    // Cargo hold with a cockpit forward.
    private static void hold(Plan plan) {
        // The hold itself runs x = 0..16, with the cockpit at negative x, so the shell spans x =
        // -7..17.
        int length = 16;
        BlockState hull = block("light_gray_concrete").defaultBlockState();
        for (int x = -7; x <= length + 1; x++) {
            for (int y = -1; y <= 4; y++) {
                for (int z = -4; z <= 4; z++) {
                    // Shell cells are the outer faces of the box x = -7..17, y = -1..4, z = -4..4;
                    // every other cell stays unset.
                    boolean shell = Math.abs(z) == 4 || y == -1 || y == 4 || x == -7 || x == length + 1;
                    if (shell) {
                        // From x = 0 on, the side walls alternate grey at even x and light grey at
                        // odd x; the cockpit sides and all other faces stay light grey.
                        plan.set(x, y, z, x >= 0 && Math.abs(z) == 4 && x % 2 == 0 ? block("gray_concrete").defaultBlockState() : hull);
                    }
                }
            }
            // The fittings cover only the hold part, x = 0..16.
            if (x >= 0 && x <= length) {
                // Rails down the hold, seats along each side, lights overhead.
                plan.set(x, -1, -1, Blocks.SMOOTH_STONE.defaultBlockState());
                plan.set(x, -1, 1, Blocks.SMOOTH_STONE.defaultBlockState());
                plan.set(x, 0, -1, Blocks.RAIL.defaultBlockState().setValue(BlockStateProperties.RAIL_SHAPE, RailShape.EAST_WEST));
                plan.set(x, 0, 1, Blocks.RAIL.defaultBlockState().setValue(BlockStateProperties.RAIL_SHAPE, RailShape.EAST_WEST));
                // Seats skip every x with x % 4 == 3 and stop before length - 2, giving seats at
                // 0–2, 4–6, 8–10 and 12–13 on both sides.
                if (x % 4 != 3 && x < length - 2) {
                    plan.set(x, 0, -3, Blocks.RED_NETHER_BRICK_STAIRS.defaultBlockState()
                            .setValue(net.minecraft.world.level.block.StairBlock.FACING, Direction.NORTH));
                    plan.set(x, 0, 3, Blocks.RED_NETHER_BRICK_STAIRS.defaultBlockState()
                            .setValue(net.minecraft.world.level.block.StairBlock.FACING, Direction.SOUTH));
                }
                if (x % 4 == 1) {
                    plan.set(x, 3, 0, Blocks.END_ROD.defaultBlockState()
                            .setValue(BlockStateProperties.FACING, Direction.DOWN));
                }
            }
        }
        // Cockpit: raised floor with a step down, windscreen and side
        // windows, observers as the instrument panel.
        for (int x = -6; x <= -1; x++) {
            // The cockpit floor is raised to y = 0 over x = -6..-1, so cockpit fittings sit one
            // block higher than the hold's, at y = 1.
            for (int z = -3; z <= 3; z++) {
                plan.set(x, 0, z, Blocks.SMOOTH_STONE.defaultBlockState());
            }
        }
        // A stair at the cockpit edge on the centre line serves as the step down into the hold.
        plan.set(-1, 0, 0, Blocks.STONE_STAIRS.defaultBlockState()
                .setValue(net.minecraft.world.level.block.StairBlock.FACING, Direction.WEST));
        // The windscreen fills the front face x = -7 at y = 2..3, and the observers form a panel
        // along x = -6 at y = 1, on the raised floor.
        for (int z = -3; z <= 3; z++) {
            plan.set(-7, 2, z, block("light_blue_stained_glass").defaultBlockState());
            plan.set(-7, 3, z, block("light_blue_stained_glass").defaultBlockState());
            plan.set(-6, 1, z, Blocks.OBSERVER.defaultBlockState().setValue(BlockStateProperties.FACING, Direction.EAST));
        }
        for (int x = -6; x <= -4; x++) {
            plan.set(x, 2, -4, block("light_blue_stained_glass").defaultBlockState());
            plan.set(x, 2, 4, block("light_blue_stained_glass").defaultBlockState());
        }
        // Pilot's helm and a second seat beside it.
        plan.station(-4, 1, -1, InteriorStationBlock.Station.HELM, Direction.WEST);
        plan.set(-4, 1, 1, Blocks.SPRUCE_STAIRS.defaultBlockState()
                .setValue(net.minecraft.world.level.block.StairBlock.FACING, Direction.EAST));
        plan.set(-3, 1, 0, Blocks.IRON_BLOCK);
        // Cargo station near the rear, barrels stacked in the middle, and the
        // hatch in the rear wall.
        plan.station(length - 3, 0, -2, InteriorStationBlock.Station.CARGO, Direction.SOUTH);
        // Barrels stand at x = 6..7 on the centre line between the two rails, with a third stacked
        // on the first.
        plan.set(6, 0, 0, Blocks.BARREL);
        plan.set(7, 0, 0, Blocks.BARREL);
        plan.set(6, 1, 0, Blocks.BARREL);
        // The hatch replaces the rear wall at (17, 1, 0), one block above the hold floor, and
        // build anchors the interior so this is origin.
        plan.station(length + 1, 1, 0, InteriorStationBlock.Station.HATCH, Direction.WEST);
        // Spawn is two blocks in front of the rear wall, on the centre line.
        plan.spawn = new BlockPos(length - 1, 0, 0);
    }

    /**
     * Collects a layout before anything touches the level. blocks maps relative positions to
     * states in placement order, and stations lists each station position. hatch and spawn are the
     * relative offsets build reads.
     */
    private static final class Plan {
        final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
        final List<BlockPos> stations = new ArrayList<>();
        /**
         * Stays zero unless a HATCH station is added; build then maps this offset onto origin.
         */
        BlockPos hatch = BlockPos.ZERO;
        BlockPos spawn = BlockPos.ZERO;

        /**
         * A LinkedHashMap put on an existing key keeps the key's original slot, so removing it
         * first moves the key to the end. A bulkhead block written over a floor block is then also
         * placed after it.
         */
        void set(int x, int y, int z, BlockState state) {
            BlockPos pos = new BlockPos(x, y, z);
            blocks.remove(pos); // keep insertion order fresh so overrides build on top of the hull
            blocks.put(pos, state);
        }

        /**
         * Shorthand that uses the block's default state.
         */
        void set(int x, int y, int z, Block block) {
            set(x, y, z, block.defaultBlockState());
        }

        /**
         * Writes an interior station block with the given kind and facing, then records its
         * position so build can bind its block entity.
         */
        void station(int x, int y, int z, InteriorStationBlock.Station kind, Direction facing) {
            set(x, y, z, ModBlocks.INTERIOR_STATION.get().defaultBlockState()
                    .setValue(InteriorStationBlock.STATION, kind)
                    .setValue(HorizontalDirectionalBlock.FACING, facing));
            BlockPos pos = new BlockPos(x, y, z);
            stations.add(pos);
            // With more than one HATCH the last one added becomes the anchor; each layout here
            // adds exactly one.
            if (kind == InteriorStationBlock.Station.HATCH) hatch = pos;
        }
    }
}
