// Stand-in for the host's net.minecraft.world.entity.LinearInterpolationHandler, written from the mod's calls.
package net.minecraft.world.entity;

/** An interpolation handler that closes an equal share of the gap each tick. */
public final class LinearInterpolationHandler extends InterpolationHandler {
    private LinearInterpolationHandler(Entity entity, int steps) {
        super(entity, steps);
    }

    public static InterpolationHandler create(Entity entity, int steps) {
        return new LinearInterpolationHandler(entity, steps);
    }
}
