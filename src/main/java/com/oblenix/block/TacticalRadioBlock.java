/*
 * Pairs a block that carries a LIT property with a block entity that runs on the server. The
 * server ticker calls serverTick every tick. A right click on the server passes the ServerLevel
 * and the player to toggle. The client does nothing on either path and only returns the
 * side-dependent result.
 */
package com.oblenix.block;

import com.oblenix.Compat;
import com.oblenix.block.entity.TacticalRadioBlockEntity;
import com.oblenix.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The placeable tactical radio. Right click switches transmission on or off (see
 * {@link TacticalRadioBlockEntity#toggle}); while it transmits the block is LIT and glows.
 */
public class TacticalRadioBlock extends Block implements EntityBlock {

    public static final MapCodec<TacticalRadioBlock> CODEC = MapCodec.unit(() -> null);
    /** Set while the radio transmits. */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public TacticalRadioBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every new radio starts with LIT false, showing it as not transmitting.
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // LIT must be registered here, or the constructor's setValue would throw for an unknown
        // property.
        builder.add(LIT);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed radio gets its own block entity, which both the ticker and the click find at
        // this position.
        return new TacticalRadioBlockEntity(pos, state);
    }

    /** Only the server runs the waves. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets null, and so does any other type. The unchecked cast is reached only
        // when the type is the radio's own.
        return level.isClientSide() || type != ModBlockEntities.TACTICAL_RADIO.get() ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<TacticalRadioBlockEntity>) TacticalRadioBlockEntity::serverTick;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The pattern match limits the toggle to the server and supplies the typed level toggle
        // takes. A client click, or a block entity at pos that is not a radio, only returns the
        // result below.
        if (level instanceof ServerLevel server && level.getBlockEntity(pos) instanceof TacticalRadioBlockEntity radio) {
            radio.toggle(server, player);
        }
        // The returned result depends on the side alone, not on whether toggle ran.
        return Compat.success(level.isClientSide());
    }
}
