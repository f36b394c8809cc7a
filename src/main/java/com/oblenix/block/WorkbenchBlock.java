/*
 * A horizontally facing crafting station whose shape, menu, particles and tooltip all branch on
 * the WorkbenchType stored in each instance. Using it on the server first pushes that station's
 * recipe list to the player when their connection accepts the packet, then opens a WorkbenchMenu
 * bound to the block's level and position. The fuel refinery variant is a full cube and emits
 * client-side smoke and flames, placed by rotating pixel offsets drawn for a north-facing block to
 * the actual facing; other variants use the slab-over-base table shape.
 */
package com.oblenix.block;

import com.oblenix.Compat;
import com.oblenix.crafting.WorkbenchCrafting;
import com.oblenix.crafting.WorkbenchType;
import com.oblenix.menu.WorkbenchMenu;
import com.oblenix.network.WorkbenchRecipesPacket;
import com.oblenix.platform.Platform;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A crafting workstation — every variant shares this class, differing only in its
 * {@link WorkbenchType}.
 *
 * <p>Right click opens the station's menu, after sending the station's recipe list to
 * the client when it can receive it.
 *
 * <p>The fuel refinery additionally emits smoke and small flame particles.
 */
public class WorkbenchBlock extends HorizontalDirectionalBlock {

    /**
     * The codec reads and writes the station type under the "station" key and rebuilds the block
     * through the two-argument constructor.
     */
    public static final MapCodec<WorkbenchBlock> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            WorkbenchType.CODEC.fieldOf("station").forGetter(WorkbenchBlock::station),
            MapCodec.unit(() -> (BlockBehaviour.Properties) null).forGetter(b -> null))
            .apply(instance, WorkbenchBlock::new));

    /** A bench: a slab top over an inset base. */
    private static final VoxelShape TABLE_SHAPE = Shapes.or(
            Block.box(0, 11, 0, 16, 16, 16), // slab top
            Block.box(1, 0, 1, 15, 11, 15)); // base

    /**
     * Fixed for the life of the block instance; every type-dependent branch below reads it.
     */
    private final WorkbenchType station;

    public WorkbenchBlock(WorkbenchType station, BlockBehaviour.Properties properties) {
        super(properties);
        this.station = station;
        // North is only the default; placement overrides FACING.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    public WorkbenchType station() {
        return station;
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces back toward the placer, opposite their horizontal look direction.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The refinery is a full cube; the other stations use the table shape.
        return station == WorkbenchType.FUEL_REFINERY ? Shapes.block() : TABLE_SHAPE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Packets and menus are handled only for a server-side player; on the client the method
        // just reports the result.
        if (player instanceof ServerPlayer serverPlayer) {
            // Send the station's recipe list first, if the client can receive it.
            if (Platform.canSend(serverPlayer, WorkbenchRecipesPacket.TYPE)) {
                // The recipe list is recomputed from the level for this station on every use, so
                // the client sees current recipes before the menu opens.
                Platform.sendToPlayer(serverPlayer,
                        WorkbenchRecipesPacket.of(station, WorkbenchCrafting.recipesFor(level, station)));
            }
            // The station's ordinal travels with the menu request as extra data alongside the
            // provider and the station's title.
            Platform.openMenu(serverPlayer,
                    new SimpleMenuProvider(
                            (containerId, inventory, opener) -> new WorkbenchMenu(containerId, inventory,
                                    ContainerLevelAccess.create(level, pos), station),
                            station.title()),
                    station.ordinal());
        }
        // The result depends on which side the call runs on.
        return Compat.success(level.isClientSide());
    }

    /** The refinery's smoke and flame particles. */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Non-refinery stations show no ambient particles.
        if (station != WorkbenchType.FUEL_REFINERY) {
            return;
        }
        Direction facing = state.getValue(FACING);
        if (random.nextInt(3) == 0) { // smoke above the top
            // For a north-facing block this is 13/16 = 0.8125 along both X and Z; for a
            // south-facing block it becomes 0.1875 and 0.1875.
            double[] xz = rotate(facing, 13.0, 13.0);
            level.addParticle(ParticleTypes.SMOKE, pos.getX() + xz[0], pos.getY() + 1.45, pos.getZ() + xz[1], 0.0, 0.03, 0.0);
        }
        if (random.nextInt(5) == 0) { // small flames near the front, low down
            // The flame sits 4 to 8 pixels along the front edge, so each spawn lands at a random
            // point across that span.
            double offset = 4.0 + random.nextDouble() * 4.0;
            double[] xz = rotate(facing, offset, 0.6);
            level.addParticle(ParticleTypes.SMALL_FLAME, pos.getX() + xz[0], pos.getY() + 0.3, pos.getZ() + xz[1], 0.0, 0.0, 0.0);
        }
    }

    /** Maps a pixel offset (0–16) of the NORTH-facing block to a rotated fraction of the block. */
    private static double[] rotate(Direction facing, double east, double south) {
        // Converts pixels to block fractions before rotating, so the results add directly to the
        // block's corner coordinates.
        double u = east / 16.0;
        double v = south / 16.0;
        return switch (facing) {
            // Example: east 13 and south 13 give u = v = 0.8125; SOUTH maps them to 0.1875 and
            // 0.1875, EAST to 0.1875 and 0.8125, WEST to 0.8125 and 0.1875.
            case SOUTH -> new double[]{1.0 - u, 1.0 - v};
            case WEST -> new double[]{v, 1.0 - u};
            case EAST -> new double[]{1.0 - v, u};
            default -> new double[]{u, v};
        };
    }

    private void tooltipLines(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The translation key combines the station's serialized name with a fixed prefix, giving
        // one gray description line per station type.
        tooltip.add(Component.translatable("tooltip.oblenix." + station.getSerializedName())
                .withStyle(ChatFormatting.GRAY));
    }
}
