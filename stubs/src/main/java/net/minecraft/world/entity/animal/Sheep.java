// Stand-in for the host's net.minecraft.world.entity.animal.Sheep, written from the mod's calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A sheep. */
public class Sheep extends Animal {
    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }

    @Override
    public float getMaxHealth() {
        return 8.0F;
    }
}
