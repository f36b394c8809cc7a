// Stand-in for the host's net.minecraft.world.effect.MobEffect, written from the mod's calls.
package net.minecraft.world.effect;

/** A status effect kind, known by its id. */
public class MobEffect {
    private final String name;

    public MobEffect(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
