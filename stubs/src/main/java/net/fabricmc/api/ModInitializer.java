// Stand-in for the host's net.fabricmc.api.ModInitializer, written from the mod's calls.
package net.fabricmc.api;

/** The "main" entrypoint: runs once at start, on both sides. */
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
