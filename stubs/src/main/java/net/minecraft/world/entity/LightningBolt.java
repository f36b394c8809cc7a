// Stand-in for the host's net.minecraft.world.entity.LightningBolt, written from the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A lightning strike; lives a few ticks. A visual-only bolt does no harm. */
public class LightningBolt extends Entity {
    private boolean visualOnly;
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    @Override
    public void tick() {
        super.tick();
        if (--life < 0 && !level().isClientSide()) {
            discard();
        }
    }
}
