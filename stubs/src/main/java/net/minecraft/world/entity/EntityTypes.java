// Stand-in for the host's net.minecraft.world.entity.EntityTypes, written from the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.monster.illager.Pillager;

/** Further vanilla entity types the mod spawns. */
public final class EntityTypes {
    public static final EntityType<Pillager> PILLAGER = EntityType.vanilla("pillager",
            EntityType.Builder.of(Pillager::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = EntityType.vanilla("lightning_bolt",
            EntityType.Builder.of(LightningBolt::new, MobCategory.MISC).sized(0.0F, 0.0F));

    private EntityTypes() {
    }
}
