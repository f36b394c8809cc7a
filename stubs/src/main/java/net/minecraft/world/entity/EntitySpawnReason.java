// Stand-in for the host's net.minecraft.world.entity.EntitySpawnReason, written from the mod's calls.
package net.minecraft.world.entity;

/** Why an entity is being made. */
public enum EntitySpawnReason {
    EVENT,
    LOAD
}
