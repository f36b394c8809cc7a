// Stand-in for the host's net.minecraft.world.Containers, written from the mod's calls.
package net.minecraft.world;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Drops a container's contents into the world. */
public final class Containers {
    private Containers() {
    }

    public static void dropContents(Level level, Entity at, Container container) {
        dropContents(level, at.getX(), at.getY(), at.getZ(), container);
    }

    public static void dropContents(Level level, double x, double y, double z, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.removeItemNoUpdate(i);
            // Each stack drops whole at the exact point; Minecraft scatters it in random small
            // pieces.
            if (!stack.isEmpty() && !level.isClientSide()) {
                level.addFreshEntity(new ItemEntity(level, x, y, z, stack));
            }
        }
    }
}
