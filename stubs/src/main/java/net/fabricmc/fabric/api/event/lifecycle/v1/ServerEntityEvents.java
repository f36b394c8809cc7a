// Stand-in for the host's net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents, written from the mod's calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/** Fired by the host when an entity enters or leaves a server level. */
public final class ServerEntityEvents {
    public static final Event<Change> ENTITY_LOAD = event();
    public static final Event<Change> ENTITY_UNLOAD = event();

    private ServerEntityEvents() {
    }

    private static Event<Change> event() {
        return new Event<>(listeners -> (entity, level) -> {
            for (Change listener : listeners) listener.on(entity, level);
        });
    }

    @FunctionalInterface
    public interface Change {
        void on(Entity entity, ServerLevel level);
    }
}
