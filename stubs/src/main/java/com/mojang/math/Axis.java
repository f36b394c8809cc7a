// Stand-in for the host's com.mojang.math.Axis, written from the mod's calls.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis handing out JOML quaternions for an angle about it. */
@FunctionalInterface
public interface Axis {
    Axis XP = angle -> new Quaternionf().rotationX(angle);
    Axis YP = angle -> new Quaternionf().rotationY(angle);
    Axis ZP = angle -> new Quaternionf().rotationZ(angle);

    /** Rotation by {@code radians} about this axis. */
    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
