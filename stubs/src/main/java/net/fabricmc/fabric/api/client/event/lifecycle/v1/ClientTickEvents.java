// Stand-in for the host's net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents, written from the mod's calls.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

/** Fired by the host at the start and end of each client tick. */
public final class ClientTickEvents {
    public static final Event<Tick> START_CLIENT_TICK = event();
    public static final Event<Tick> END_CLIENT_TICK = event();

    private ClientTickEvents() {
    }

    private static Event<Tick> event() {
        return new Event<>(listeners -> client -> {
            for (Tick listener : listeners) listener.onTick(client);
        });
    }

    @FunctionalInterface
    public interface Tick {
        void onTick(Minecraft client);
    }
}
