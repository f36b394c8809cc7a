// Stand-in for the host's net.minecraft.world.entity.Pose, written from the mod's calls.
package net.minecraft.world.entity;

/** How an entity holds itself. */
public enum Pose {
    STANDING
}
