// Stand-in for the host's net.minecraft.world.level.block.Blocks, written from the mod's calls.
package net.minecraft.world.level.block;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/** The vanilla blocks the mod places or looks for, each registered under its id in BuiltInRegistries.BLOCK. */
public final class Blocks {
    public static final Block AIR = register("air", Block::new, props(0.0F, 0.0F).air().noCollision().replaceable());
    public static final Block WATER = register("water", Liquid::new, props(100.0F, 100.0F).noCollision().replaceable());
    public static final Block STONE = register("stone", Block::new, props(1.5F, 6.0F));
    public static final Block SMOOTH_STONE = register("smooth_stone", Block::new, props(2.0F, 6.0F));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", Block::new, props(2.0F, 6.0F));
    public static final Block IRON_BLOCK = register("iron_block", Block::new, props(5.0F, 6.0F));
    public static final Block GOLD_BLOCK = register("gold_block", Block::new, props(3.0F, 6.0F));
    public static final Block REDSTONE_BLOCK = register("redstone_block", Block::new, props(5.0F, 6.0F));
    public static final Block BARRIER = register("barrier", Block::new, props(-1.0F, 3600000.8F));
    public static final Block GLASS = register("glass", Block::new, props(0.3F, 0.3F).noOcclusion());
    public static final Block TINTED_GLASS = register("tinted_glass", Block::new, props(0.3F, 0.3F).noOcclusion());
    public static final Block SEA_LANTERN = register("sea_lantern", Block::new,
            props(0.3F, 0.3F).lightLevel(state -> 15));
    /**
     * Anvil through chain are plain Blocks here with no state properties, unlike the game's, where
     * the anvil, barrel and chest face a direction, the note block has an instrument and a note,
     * the wall joins its sides and the chain lies along an axis.
     */
    public static final Block ANVIL = register("anvil", Block::new, props(5.0F, 1200.0F));
    public static final Block BARREL = register("barrel", Block::new, props(2.5F, 2.5F));
    public static final Block CHEST = register("chest", Block::new, props(2.5F, 2.5F));
    public static final Block CAULDRON = register("cauldron", Block::new, props(2.0F, 2.0F).noOcclusion());
    public static final Block SMITHING_TABLE = register("smithing_table", Block::new, props(2.5F, 2.5F));
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table", Block::new, props(2.5F, 2.5F));
    public static final Block NOTE_BLOCK = register("note_block", Block::new, props(0.8F, 0.8F));
    public static final Block LILY_PAD = register("lily_pad", Block::new, props(0.0F, 0.0F).noOcclusion());
    public static final Block MUD_BRICK_WALL = register("mud_brick_wall", Block::new, props(1.5F, 3.0F));
    public static final Block IRON_CHAIN = register("iron_chain", Block::new, props(5.0F, 6.0F).noOcclusion());
    public static final Block IRON_BARS = register("iron_bars", Bars::new, props(5.0F, 6.0F).noOcclusion());
    public static final Block END_ROD = register("end_rod", p -> new Directional(p, Direction.UP),
            props(0.0F, 0.0F).noOcclusion().lightLevel(state -> 14));
    /**
     * As with the end rod and lightning rod, only FACING is kept: the game's observer also has
     * POWERED, and its dispenser has TRIGGERED.
     */
    public static final Block OBSERVER = register("observer", p -> new Directional(p, Direction.SOUTH),
            props(3.0F, 3.0F));
    public static final Block DISPENSER = register("dispenser", p -> new Directional(p, Direction.NORTH),
            props(3.5F, 3.5F));
    public static final Block FURNACE = register("furnace", Furnace::new, props(3.5F, 3.5F));
    public static final Block SMOKER = register("smoker", Furnace::new, props(3.5F, 3.5F));
    public static final Block BLAST_FURNACE = register("blast_furnace", Furnace::new, props(3.5F, 3.5F));
    /**
     * The game's lever also has a POWERED property; this one has only FACE and FACING.
     */
    public static final Block LEVER = register("lever", FaceAttachedHorizontalDirectionalBlock::new,
            props(0.5F, 0.5F).noCollision());
    public static final Block RAIL = register("rail", Rail::new, props(0.7F, 0.7F).noCollision());
    public static final Block LADDER = register("ladder", LadderBlock::new, props(0.4F, 0.4F).noOcclusion());
    public static final Block LANTERN = register("lantern", LanternBlock::new,
            props(3.5F, 3.5F).noOcclusion().lightLevel(state -> 15));
    public static final Block REDSTONE_LAMP = register("redstone_lamp", RedstoneLampBlock::new,
            props(0.3F, 0.3F).lightLevel(state -> state.getValue(RedstoneLampBlock.LIT) ? 15 : 0));
    public static final Block POLISHED_BASALT = register("polished_basalt", RotatedPillarBlock::new,
            props(1.25F, 4.2F));
    public static final Block IRON_TRAPDOOR = register("iron_trapdoor", TrapDoorBlock::new,
            props(5.0F, 5.0F).noOcclusion());
    public static final Block SMOOTH_STONE_SLAB = register("smooth_stone_slab", SlabBlock::new, props(2.0F, 6.0F));
    public static final Block SPRUCE_SLAB = register("spruce_slab", SlabBlock::new, props(2.0F, 3.0F));
    public static final Block SPRUCE_STAIRS = register("spruce_stairs", StairBlock::new, props(2.0F, 3.0F));
    public static final Block STONE_STAIRS = register("stone_stairs", StairBlock::new, props(1.5F, 6.0F));
    public static final Block STONE_BRICK_STAIRS = register("stone_brick_stairs", StairBlock::new, props(1.5F, 6.0F));
    public static final Block RED_NETHER_BRICK_STAIRS = register("red_nether_brick_stairs", StairBlock::new,
            props(2.0F, 6.0F));
    public static final ColorSet CONCRETE = new ColorSet("concrete", 1.8F);
    public static final Block GRAY_CONCRETE = CONCRETE.pick(DyeColor.GRAY);
    public static final Block YELLOW_CONCRETE = CONCRETE.pick(DyeColor.YELLOW);
    public static final CopperSet LIGHTNING_ROD = new CopperSet(
            register("lightning_rod", p -> new Directional(p, Direction.UP), props(3.0F, 6.0F).noOcclusion()));

    static {
        // These have no field here, unlike in the game's Blocks; they can be reached only by id in
        // BuiltInRegistries.BLOCK. The oak fence is a plain Block without the game's side
        // connections.
        register("stone_bricks", Block::new, props(1.5F, 6.0F));
        register("crafting_table", Block::new, props(2.5F, 2.5F));
        register("copper_block", Block::new, props(3.0F, 6.0F));
        register("oak_fence", Block::new, props(2.0F, 3.0F));
        register("orange_wool", Block::new, props(0.8F, 0.8F));
        register("white_wool", Block::new, props(0.8F, 0.8F));
        register("gray_carpet", Block::new, props(0.1F, 0.1F));
        register("light_blue_stained_glass", Block::new, props(0.3F, 0.3F).noOcclusion());
        register("white_bed", BedBlock::new, props(0.2F, 0.2F).noOcclusion());
    }

    private Blocks() {
    }

    private static BlockBehaviour.Properties props(float destroyTime, float explosionResistance) {
        return BlockBehaviour.Properties.of().strength(destroyTime, explosionResistance);
    }

    private static Block register(String id, Function<BlockBehaviour.Properties, Block> factory,
            BlockBehaviour.Properties properties) {
        Identifier key = Identifier.withDefaultNamespace(id);
        Block block = factory.apply(properties.setId(ResourceKey.create(Registries.BLOCK, key)));
        Registry.register(BuiltInRegistries.BLOCK, key, block);
        return block;
    }

    /** One block per dye colour, registered as "&lt;colour&gt;_&lt;name&gt;". */
    public static final class ColorSet {
        private final Map<DyeColor, Block> blocks = new EnumMap<>(DyeColor.class);

        private ColorSet(String name, float strength) {
            for (DyeColor color : DyeColor.values()) {
                blocks.put(color, register(color.getName() + "_" + name, Block::new, props(strength, strength)));
            }
        }

        public Block pick(DyeColor color) {
            return blocks.get(color);
        }
    }

    /** A copper block family; only the unwaxed, unweathered member is placed. */
    public static final class CopperSet {
        private final Weathering weathering;

        private CopperSet(Block unaffected) {
            this.weathering = new Weathering(unaffected);
        }

        public Weathering weathering() {
            return weathering;
        }
    }

    /** The weathering stages of a copper family. */
    public record Weathering(Block unaffected) {
    }

    /** A fluid block: its state is the fluid's source. */
    private static final class Liquid extends Block {
        Liquid(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected FluidState getFluidState(BlockState state) {
            // Every state gives a water source. The game's liquid block has a LEVEL property and
            // returns a flowing state for levels below the source.
            return Fluids.WATER.defaultFluidState();
        }
    }

    /** A block facing any of the six directions. */
    private static final class Directional extends Block {
        Directional(BlockBehaviour.Properties properties, Direction facing) {
            super(properties);
            registerDefaultState(defaultBlockState().setValue(BlockStateProperties.FACING, facing));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(BlockStateProperties.FACING);
        }
    }

    /** A furnace-like block: a horizontal facing and a lit flag. */
    private static final class Furnace extends Block {
        Furnace(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(HorizontalDirectionalBlock.FACING, BlockStateProperties.LIT);
        }
    }

    /** A rail with its track shape. */
    private static final class Rail extends Block {
        Rail(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            // Only RAIL_SHAPE is added; the game's rail also has WATERLOGGED.
            builder.add(BlockStateProperties.RAIL_SHAPE);
        }
    }

    /** Bars joined to their four horizontal neighbours. */
    private static final class Bars extends Block {
        Bars(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(BlockStateProperties.NORTH, BlockStateProperties.EAST, BlockStateProperties.SOUTH,
                    BlockStateProperties.WEST, BlockStateProperties.WATERLOGGED);
        }
    }
}
