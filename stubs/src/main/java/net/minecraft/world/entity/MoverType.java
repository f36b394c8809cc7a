// Stand-in for the host's net.minecraft.world.entity.MoverType, written from the mod's calls.
package net.minecraft.world.entity;

/** What makes an entity move. */
public enum MoverType {
    SELF
}
