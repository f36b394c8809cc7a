/*
 * Ties a horizontally facing control block to its block entity. Placement turns FACING toward the
 * placer, and the server ticker drives the platform every tick. A right click on the server hands
 * the player to the block entity's use method. The client gets no ticker and acts on no click, yet
 * both sides return a result chosen only by which side runs.
 */
package com.oblenix.block;

import com.oblenix.Compat;
import com.oblenix.block.entity.AircraftElevatorBlockEntity;
import com.oblenix.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
 * The control station of an aircraft elevator. Right click runs the elevator (see
 * {@link AircraftElevatorBlockEntity#use}); the block entity moves the platform on the server.
 */
public class AircraftElevatorBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public static final MapCodec<AircraftElevatorBlock> CODEC = MapCodec.unit(() -> null);

    public AircraftElevatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every state starts facing north until getStateForPlacement sets FACING from the placer's
        // view.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be registered here, or the setValue calls in the constructor and in
        // placement would throw for an unknown property.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The panel faces the placer.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed block gets its own block entity, and both the ticker and the click find it
        // at this position.
        return new AircraftElevatorBlockEntity(pos, state);
    }

    /** Only the server moves the platform. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The unchecked cast is reached only when the requested type is the elevator's. For
        // example, a server level asking with that type gets serverTick, while a client level or
        // any other type gets null and no ticker.
        return level.isClientSide() || type != ModBlockEntities.AIRCRAFT_ELEVATOR.get() ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<AircraftElevatorBlockEntity>) AircraftElevatorBlockEntity::serverTick;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Both tests must pass: use needs a ServerLevel, and the block entity at pos must be the
        // elevator's. Otherwise nothing moves, but the result below is still returned.
        if (level instanceof ServerLevel server && level.getBlockEntity(pos) instanceof AircraftElevatorBlockEntity be) {
            be.use(server, player);
        }
        // The result depends only on the side, not on whether use ran.
        return Compat.success(level.isClientSide());
    }
}
