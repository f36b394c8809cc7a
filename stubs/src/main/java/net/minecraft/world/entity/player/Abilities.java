// Stand-in for the host's net.minecraft.world.entity.player.Abilities, written from the mod's calls.
package net.minecraft.world.entity.player;

/** What a player's game mode lets it do. */
public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean instabuild;
}
