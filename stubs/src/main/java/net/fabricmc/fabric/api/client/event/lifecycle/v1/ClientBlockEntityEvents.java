// Stand-in for the host's net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientBlockEntityEvents, written from the mod's calls.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Fired by the host when a block entity is loaded into or unloaded from the client level. */
public final class ClientBlockEntityEvents {
    public static final Event<Change> BLOCK_ENTITY_LOAD = event();
    public static final Event<Change> BLOCK_ENTITY_UNLOAD = event();

    private ClientBlockEntityEvents() {
    }

    private static Event<Change> event() {
        return new Event<>(listeners -> (blockEntity, level) -> {
            for (Change listener : listeners) listener.on(blockEntity, level);
        });
    }

    @FunctionalInterface
    public interface Change {
        void on(BlockEntity blockEntity, ClientLevel level);
    }
}
