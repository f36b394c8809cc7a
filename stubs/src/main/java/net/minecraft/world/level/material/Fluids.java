// Stand-in for the host's net.minecraft.world.level.material.Fluids, written from the mod's calls.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.resources.Identifier;

/** The vanilla fluids. */
public final class Fluids {
    public static final Fluid EMPTY = new Fluid(Set.of());
    public static final Fluid WATER = new Fluid(Set.of(Identifier.withDefaultNamespace("water")));
    public static final Fluid LAVA = new Fluid(Set.of(Identifier.withDefaultNamespace("lava")));

    private Fluids() {
    }
}
