// Stand-in for the host's net.minecraft.world.entity.Relative, written from the mod's calls.
package net.minecraft.world.entity;

/** A teleport coordinate taken relative to the current one. */
public enum Relative {
    X,
    Y,
    Z,
    Y_ROT,
    X_ROT
}
