// Stand-in for the host's net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents, written from the mod's calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/** Fired by the host as a server starts. */
public final class ServerLifecycleEvents {
    public static final Event<Starting> SERVER_STARTING = new Event<>(listeners -> server -> {
        for (Starting listener : listeners) listener.onServerStarting(server);
    });

    private ServerLifecycleEvents() {
    }

    @FunctionalInterface
    public interface Starting {
        void onServerStarting(MinecraftServer server);
    }
}
