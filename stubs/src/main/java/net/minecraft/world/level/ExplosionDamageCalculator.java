// Stand-in for the host's net.minecraft.world.level.ExplosionDamageCalculator, written from the mod's calls.
package net.minecraft.world.level;

/** Tunes what an explosion damages; the plain calculator changes nothing. */
public class ExplosionDamageCalculator {
}
