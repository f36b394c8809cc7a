// Stand-in for the host's net.minecraft.world.entity.monster.Enemy, written from the mod's calls.
package net.minecraft.world.entity.monster;

/** Marks hostile mobs. */
public interface Enemy {
}
