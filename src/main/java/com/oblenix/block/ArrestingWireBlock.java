package com.oblenix.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A single arresting wire on a carrier deck. Placement lays the wire across the
 * placer's facing direction.
 */
public class ArrestingWireBlock extends DeckAxisBlock {

    public static final MapCodec<ArrestingWireBlock> CODEC = MapCodec.unit(() -> null);

    public ArrestingWireBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends ArrestingWireBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Turning the placer's facing clockwise yields the horizontal axis perpendicular to their
        // view, so the wire spans the approach path.
        return defaultBlockState().setValue(AXIS,
                context.getHorizontalDirection().getClockWise().getAxis());
    }
}
