// Stand-in for the host's net.minecraft.client.multiplayer.ClientLevel, written from the mod's calls.
package net.minecraft.client.multiplayer;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The level as the client sees it: the host copies the server's entities into it. */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, HolderLookup.Provider registries) {
        super(dimension, true, registries);
    }
}
