// Stand-in for the host's net.minecraft.world.level.material.Fluid, written from the mod's calls.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.resources.Identifier;

/** A fluid type and the fluid tags it belongs to. */
public class Fluid {
    private final Set<Identifier> tags;
    private final FluidState source;

    Fluid(Set<Identifier> tags) {
        this.tags = tags;
        this.source = new FluidState(this, tags.isEmpty() ? 0 : FluidState.AMOUNT_FULL);
    }

    public FluidState defaultFluidState() {
        return source;
    }

    boolean inTag(Identifier tag) {
        return tags.contains(tag);
    }
}
