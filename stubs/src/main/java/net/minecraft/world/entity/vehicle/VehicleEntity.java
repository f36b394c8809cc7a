// Stand-in for the host's net.minecraft.world.entity.vehicle.VehicleEntity, written from the mod's calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A rideable vehicle such as a boat or minecart. */
public abstract class VehicleEntity extends Entity {
    protected VehicleEntity(EntityType<?> type, Level level) {
        super(type, level);
    }
}
