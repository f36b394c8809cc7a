// Stand-in for the host's net.minecraft.world.level.material.FluidState, written from the mod's calls.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

/** A fluid and its amount (8 = a source) in one block. */
public class FluidState {
    public static final int AMOUNT_FULL = 8;

    private final Fluid fluid;
    private final int amount;

    FluidState(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public boolean isSource() {
        return !isEmpty() && amount == AMOUNT_FULL;
    }

    public boolean is(TagKey<Fluid> tag) {
        return fluid.inTag(tag.location());
    }

    /** Surface height within the block (0..1); a source stands 8/9 high. */
    public float getHeight(BlockGetter level, BlockPos pos) {
        return amount / 9.0F;
    }
}
