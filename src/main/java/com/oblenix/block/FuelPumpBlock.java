package com.oblenix.block;

import com.oblenix.Compat;
import com.oblenix.block.entity.FuelPumpBlockEntity;
import com.oblenix.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The fuel pump. Right click, with or without an item, goes to the pump (see
 * {@link FuelPumpBlockEntity#interact}): fuel items fill it, an empty hand takes the nozzle,
 * the nozzle hangs it back up, and anything else reads the tank level.
 */
public class FuelPumpBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public static final MapCodec<FuelPumpBlock> CODEC = MapCodec.unit(() -> null);

    public FuelPumpBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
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
        // The pump faces the placer.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FuelPumpBlockEntity(pos, state);
    }

    /** Only the server pumps. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide() || type != ModBlockEntities.FUEL_PUMP.get() ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<FuelPumpBlockEntity>) FuelPumpBlockEntity::serverTick;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // The pump reads the main hand itself, so the off hand is left alone.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        return pump(level, pos, player);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return pump(level, pos, player);
    }

    private static InteractionResult pump(Level level, BlockPos pos, Player player) {
        // Only the server acts. The client just returns the result below.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof FuelPumpBlockEntity pump) {
            pump.interact(player);
        }
        return Compat.success(level.isClientSide());
    }
}
