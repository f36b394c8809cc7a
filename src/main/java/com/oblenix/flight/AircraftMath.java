package com.oblenix.flight;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * Attitude helpers shared by the flight models, entities, weapons and HUD.
 *
 * <p>Body frame: +Z is the nose, +Y is up and +X is the left wing. Minecraft yaw 0 faces +Z
 * and 90 faces -X. An attitude is {@code fromYaw(yaw).rotateX(rad(-pitch)).rotateZ(rad(bank))};
 * a positive bank puts the right wing down.
 */
public final class AircraftMath {

    /** The nose direction in world space, as a new vector. */
    public static Vector3f forward(Quaternionf q) {
        return q.transform(new Vector3f(0.0F, 0.0F, 1.0F));
    }

    /** The canopy direction in world space, as a new vector. */
    public static Vector3f up(Quaternionf q) {
        return q.transform(new Vector3f(0.0F, 1.0F, 0.0F));
    }

    /** The left-wing direction in world space, as a new vector. */
    public static Vector3f left(Quaternionf q) {
        return q.transform(new Vector3f(1.0F, 0.0F, 0.0F));
    }

    public static Vec3 toVec3(Vector3f v) {
        return new Vec3(v.x, v.y, v.z);
    }

    /** Rotates a body-frame offset into world space; no translation. Pass the conjugate for
     *  world to body. */
    public static Vec3 localToWorld(Quaternionf q, double x, double y, double z) {
        Vector3d v = q.transform(x, y, z, new Vector3d());
        return new Vec3(v.x, v.y, v.z);
    }

    /** A new level attitude at the given Minecraft heading. */
    public static Quaternionf fromYaw(float yawDegrees) {
        return new Quaternionf().rotationY((float) Math.toRadians(-yawDegrees));
    }

    /** Nose heading in Minecraft yaw, in (-180, 180]; the inverse of {@link #fromYaw}. */
    public static float yawDegrees(Quaternionf q) {
        Vector3f f = forward(q);
        double x = f.x;
        double z = f.z;
        // Nose straight up or down: the heading is carried by the canopy, which points back
        // when the nose is up and ahead when it is down.
        if (x * x + z * z < 1.0e-8) {
            Vector3f u = up(q);
            x = f.y > 0.0F ? -u.x : u.x;
            z = f.y > 0.0F ? -u.z : u.z;
        }
        float yaw = (float) Math.toDegrees(Math.atan2(-x, z));
        return yaw <= -180.0F ? yaw + 360.0F : yaw;
    }

    /** Nose elevation, positive nose up. */
    public static double pitchRadians(Quaternionf q) {
        return Math.asin(Math.max(-1.0, Math.min(1.0, forward(q).y)));
    }

    /** Minecraft xRot (positive looks down) of the nose. */
    public static float xRotDegrees(Quaternionf q) {
        return (float) -Math.toDegrees(pitchRadians(q));
    }

    /** Signed roll, positive with the right wing down: the φ of fromYaw·rotateX·rotateZ(φ). */
    public static double bankRadians(Quaternionf q) {
        return Math.atan2(left(q).y, up(q).y);
    }

    /** {yaw, xRot, roll} in degrees for a camera following this attitude. */
    public static float[] cameraAngles(Quaternionf q) {
        return new float[]{yawDegrees(q), xRotDegrees(q), (float) Math.toDegrees(bankRadians(q))};
    }

    /** Whether every component is finite and the quaternion is not (near) zero length. */
    public static boolean isFinite(Quaternionf q) {
        return Float.isFinite(q.x) && Float.isFinite(q.y) && Float.isFinite(q.z) && Float.isFinite(q.w)
                && q.lengthSquared() > 1.0e-6F;
    }

    /** Smallest rotation between two orientations, in degrees [0, 180]. */
    public static double angleBetweenDegrees(Quaternionf a, Quaternionf b) {
        return Math.toDegrees(2.0 * Math.acos(Math.min(1.0, Math.abs(a.dot(b)))));
    }

    public static double clamp01(double v) {
        return Math.max(0.0, Math.min(1.0, v));
    }

    /** Clamped 3t² - 2t³. */
    public static double smoothstep(double t) {
        t = clamp01(t);
        return t * t * (3.0 - 2.0 * t);
    }

    private AircraftMath() {}
}
