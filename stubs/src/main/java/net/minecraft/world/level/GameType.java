// Stand-in for the host's net.minecraft.world.level.GameType, written from the mod's calls.
package net.minecraft.world.level;

/** A player's game mode. */
public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR
}
