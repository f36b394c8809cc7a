// Stand-in for the host's net.fabricmc.fabric.api.event.lifecycle.v1.ServerBlockEntityEvents, written from the mod's calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Fired by the host when a block entity is loaded into a server level. */
public final class ServerBlockEntityEvents {
    public static final Event<Change> BLOCK_ENTITY_LOAD = new Event<>(listeners -> (blockEntity, level) -> {
        for (Change listener : listeners) listener.on(blockEntity, level);
    });

    private ServerBlockEntityEvents() {
    }

    @FunctionalInterface
    public interface Change {
        void on(BlockEntity blockEntity, ServerLevel level);
    }
}
