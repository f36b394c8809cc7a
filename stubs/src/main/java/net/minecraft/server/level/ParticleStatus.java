// Stand-in for the host's net.minecraft.server.level.ParticleStatus, written from the mod's calls.
package net.minecraft.server.level;

/** The particle amount option, from most to fewest. */
public enum ParticleStatus {
    ALL,
    DECREASED,
    MINIMAL
}
