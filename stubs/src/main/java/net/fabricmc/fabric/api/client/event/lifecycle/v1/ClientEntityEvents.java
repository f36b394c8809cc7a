// Stand-in for the host's net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents, written from the mod's calls.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

/** Fired by the host when an entity enters or leaves the client level. */
public final class ClientEntityEvents {
    public static final Event<Change> ENTITY_LOAD = event();
    public static final Event<Change> ENTITY_UNLOAD = event();

    private ClientEntityEvents() {
    }

    private static Event<Change> event() {
        return new Event<>(listeners -> (entity, level) -> {
            for (Change listener : listeners) listener.on(entity, level);
        });
    }

    @FunctionalInterface
    public interface Change {
        void on(Entity entity, ClientLevel level);
    }
}
