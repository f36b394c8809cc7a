// Stand-in for the host's net.minecraft.client.Camera, written from the mod's calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The eye a frame is drawn from: a position and a rotation that turns camera space (looking along -Z, +Y up, +X
 * right) into world space.
 */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private float roll;
    private final Quaternionf rotation = new Quaternionf();

    /** Places the camera at the entity's eye looking its way; a detached camera backs off behind it. */
    public void setup(Entity entity, boolean detached, float partialTick) {
        Vec3 pos = entity.getPosition(partialTick);
        setPosition(new Vec3(pos.x, pos.y + entity.getEyeHeight(), pos.z));
        setRotation(entity.getViewYRot(partialTick), entity.getViewXRot(partialTick), 0.0f);
        if (detached) {
            move(-detachedDistance());
        }
    }

    /** How far a detached camera sits from the eye. */
    protected float detachedDistance() {
        return 4.0f;
    }

    /** Minecraft angles in degrees: yaw 0 faces +Z, positive pitch looks down, positive roll tilts right. */
    public void setRotation(float yRot, float xRot, float roll) {
        this.yRot = yRot;
        this.xRot = xRot;
        this.roll = roll;
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yRot), (float) -Math.toRadians(xRot),
                (float) -Math.toRadians(roll));
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    /** Moves along the view direction (negative is backwards). */
    public void move(float distance) {
        Vector3f forward = rotation.transform(new Vector3f(0, 0, -distance));
        setPosition(position.add(forward.x, forward.y, forward.z));
    }

    public Vec3 position() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public float yRot() {
        return yRot;
    }

    public float xRot() {
        return xRot;
    }

    public float roll() {
        return roll;
    }
}
