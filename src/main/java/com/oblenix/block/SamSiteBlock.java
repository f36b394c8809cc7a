/*
 * Gives a plain block a block entity that works only on the server. Each server tick goes to
 * SamSiteBlockEntity.serverTick, and a right click on the server asks the block entity to report
 * to the clicking player. The block has no state properties, so it needs no state definition or
 * placement logic.
 */
package com.oblenix.block;

import com.oblenix.Compat;
import com.oblenix.block.entity.SamSiteBlockEntity;
import com.oblenix.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A ground SAM battery. Its block entity tracks and engages aircraft on the server; right
 * click reports the battery's status.
 */
public class SamSiteBlock extends Block implements EntityBlock {

    public static final MapCodec<SamSiteBlock> CODEC = MapCodec.unit(() -> null);

    public SamSiteBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // One block entity per placed battery, found at this position by both the ticker and the
        // click.
        return new SamSiteBlockEntity(pos, state);
    }

    /** Only the server tracks and fires. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets null, and so does any other type. Only a matching type reaches
        // serverTick, which keeps the unchecked cast sound.
        return level.isClientSide() || type != ModBlockEntities.SAM_SITE.get() ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<SamSiteBlockEntity>) SamSiteBlockEntity::serverTick;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // A client click, or a block entity at pos that is missing or of another kind, skips the
        // report, and the result below is still returned.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof SamSiteBlockEntity sam) {
            sam.status(player);
        }
        return Compat.success(level.isClientSide());
    }
}
