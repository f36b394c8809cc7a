// Stand-in for the host's net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents, written from the mod's calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/** Fired by the host at the end of each server tick and of each level's tick. */
public final class ServerTickEvents {
    public static final Event<ServerTick> END_SERVER_TICK = new Event<>(listeners -> server -> {
        for (ServerTick listener : listeners) listener.onEndTick(server);
    });
    public static final Event<LevelTick> END_LEVEL_TICK = new Event<>(listeners -> level -> {
        for (LevelTick listener : listeners) listener.onEndTick(level);
    });

    private ServerTickEvents() {
    }

    @FunctionalInterface
    public interface ServerTick {
        void onEndTick(MinecraftServer server);
    }

    @FunctionalInterface
    public interface LevelTick {
        void onEndTick(ServerLevel level);
    }
}
