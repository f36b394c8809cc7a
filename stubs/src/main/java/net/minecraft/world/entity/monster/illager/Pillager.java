// Stand-in for the host's net.minecraft.world.entity.monster.illager.Pillager, written from the mod's calls.
package net.minecraft.world.entity.monster.illager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

/** A pillager: a hostile mob. */
public class Pillager extends Mob implements Enemy {
    public Pillager(EntityType<? extends Pillager> type, Level level) {
        super(type, level);
    }
}
