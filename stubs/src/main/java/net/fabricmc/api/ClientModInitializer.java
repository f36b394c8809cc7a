// Stand-in for the host's net.fabricmc.api.ClientModInitializer, written from the mod's calls.
package net.fabricmc.api;

/** The "client" entrypoint: runs once at start, after the main entrypoints, on the client. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
