// Stand-in for the host's net.minecraft.client.multiplayer.ClientLevel, written from the mod's calls.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientBlockEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The level as the client sees it: the host copies the server's entities into it. */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, HolderLookup.Provider registries) {
        super(dimension, true, registries);
    }

    /** The animation tick (smoke, flames) of every placed block within 32 blocks of x y z. */
    public void animateTick(int x, int y, int z) {
        for (BlockPos pos : placedPositions()) {
            if (Math.abs(pos.getX() - x) <= 32 && Math.abs(pos.getY() - y) <= 32 && Math.abs(pos.getZ() - z) <= 32) {
                BlockState state = getBlockState(pos);
                state.getBlock().animateTick(state, this, pos, getRandom());
            }
        }
    }

    @Override
    protected void onEntityAdded(Entity entity) {
        ClientEntityEvents.ENTITY_LOAD.invoker().on(entity, this);
    }

    @Override
    protected void onEntityRemoved(Entity entity) {
        ClientEntityEvents.ENTITY_UNLOAD.invoker().on(entity, this);
    }

    @Override
    protected void onBlockEntityLoaded(BlockEntity blockEntity) {
        ClientBlockEntityEvents.BLOCK_ENTITY_LOAD.invoker().on(blockEntity, this);
    }

    @Override
    protected void onBlockEntityUnloaded(BlockEntity blockEntity) {
        ClientBlockEntityEvents.BLOCK_ENTITY_UNLOAD.invoker().on(blockEntity, this);
    }
}
