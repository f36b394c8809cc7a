// Stand-in for the host's net.minecraft.world.entity.MobCategory, written from the mod's calls.
package net.minecraft.world.entity;

/** The spawning group of an entity type. */
public enum MobCategory {
    MONSTER,
    CREATURE,
    MISC
}
