// Stand-in for the host's net.minecraft.world.entity.InterpolationHandler, written from the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Glides a client copy of an entity to the position the server last sent, over a few ticks. */
public class InterpolationHandler {
    private final Entity entity;
    private final int defaultSteps;
    private int steps;
    private Vec3 target = Vec3.ZERO;
    private float targetYRot;
    private float targetXRot;

    public InterpolationHandler(Entity entity, int steps) {
        this.entity = entity;
        this.defaultSteps = steps;
    }

    public void interpolateTo(Vec3 pos, float yRot, float xRot) {
        interpolateTo(pos, yRot, xRot, defaultSteps);
    }

    public void interpolateTo(Vec3 pos, float yRot, float xRot, int steps) {
        this.target = pos;
        this.targetYRot = yRot;
        this.targetXRot = xRot;
        this.steps = steps;
        if (steps <= 0) {
            entity.setPos(pos);
            entity.setYRot(yRot);
            entity.setXRot(xRot);
        }
    }

    /** One tick's share of the way to the target. */
    public void interpolate() {
        if (steps <= 0) {
            return;
        }
        double f = 1.0 / steps;
        entity.setPos(Mth.lerp(f, entity.getX(), target.x), Mth.lerp(f, entity.getY(), target.y),
                Mth.lerp(f, entity.getZ(), target.z));
        entity.setYRot((float) (entity.getYRot() + Mth.wrapDegrees(targetYRot - entity.getYRot()) * f));
        entity.setXRot((float) Mth.lerp(f, entity.getXRot(), targetXRot));
        steps--;
    }

    public void cancel() {
        steps = 0;
    }
}
