/*
 * Defines a horizontally facing block whose state also carries a STATION kind and which holds an
 * InteriorStationBlockEntity. Using it without an item on the server passes the player, the block
 * entity and the kind read from the state to Interiors.use. The result on both sides comes from
 * Compat.success. On the server only, a ticker runs InteriorStationBlockEntity.serverTick for
 * block entities of the registered interior-station type.
 */
package com.oblenix.interior;

import com.oblenix.Compat;
import com.oblenix.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A station inside a vehicle's interior compartment: the helm takes the conn, the hatch
 * climbs out, the cargo station opens the hold (see {@link Interiors#use}). InteriorBuilder
 * places the stations; they cannot be broken.
 */
public class InteriorStationBlock extends HorizontalDirectionalBlock implements EntityBlock {

    /** What a station does when used. */
    public enum Station implements StringRepresentable {
        HELM, HATCH, CARGO;

        @Override
        public String getSerializedName() {
            // Locale.ROOT keeps the lowercase names independent of the default locale.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static final MapCodec<InteriorStationBlock> CODEC = MapCodec.unit(() -> null);
    /**
     * Its values serialize through getSerializedName as helm, hatch and cargo.
     */
    public static final EnumProperty<Station> STATION = EnumProperty.create("station", Station.class);

    public InteriorStationBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default is a north-facing helm, so any other kind needs STATION set explicitly.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(STATION, Station.HELM));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here, or the setValue calls in the constructor would
        // fail for a property the state lacks.
        builder.add(FACING, STATION);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every station position gets a block entity, whatever its STATION value.
        return new InteriorStationBlockEntity(pos, state);
    }

    /** Only the server keeps the hatch in radio contact. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Null on the client and for any other block-entity type. The unchecked double cast holds
        // because the type comparison has just matched.
        return level.isClientSide() || type != ModBlockEntities.INTERIOR_STATION.get() ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<InteriorStationBlockEntity>) InteriorStationBlockEntity::serverTick;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // If either check fails, nothing happens, but the result below is still returned.
        if (player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof InteriorStationBlockEntity station) {
            Interiors.use(serverPlayer, station, state.getValue(STATION));
        }
        // Reached on both sides, whether or not Interiors.use ran.
        return Compat.success(level.isClientSide());
    }
}
