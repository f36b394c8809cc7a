package com.oblenix.client.input;

import com.oblenix.config.F22ClientConfig;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.flight.AircraftMath;
import com.oblenix.flight.FlightStyle;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Mouse-aim flight: the mouse sets a target direction (pitch and compass yaw) instead of a control
 * deflection, and the instructor flies the aircraft toward it. This class only converts mouse deltas
 * into that aim direction.
 *
 * <p>Active for a player-piloted aircraft that is not a helicopter, when the local control mode is
 * mouse aim.</p>
 */
public final class MouseAim {
    private MouseAim() {}

    /** Same degrees per mouse unit as crew free-look. */
    private static final double MOUSE_TO_DEGREES = 0.15;

    private static float yaw;
    private static float pitch;
    private static boolean active;

    public static boolean active() {
        return active;
    }

    /** Called every client tick with the piloted aircraft, or null. */
    public static void update(AircraftEntity piloted) {
        // Helicopters never use mouse aim, whatever the control mode.
        boolean wantActive = piloted != null
                && !piloted.aircraft().isHelicopter()
                && FlightStyle.localControlMode() == FlightStyle.ControlMode.MOUSE_AIM;
        // Resetting only on the rising edge snaps the aim to the current nose once. After that the
        // mouse owns it.
        if (wantActive && !active) {
            resetTo(piloted);
        }
        active = wantActive;
    }

    /** Re-aim at the aircraft's current nose. */
    public static void resetTo(AircraftEntity jet) {
        yaw = AircraftMath.yawDegrees(jet.flight().orientation);
        pitch = AircraftMath.xRotDegrees(jet.flight().orientation);
    }

    /** Turn the aim by a mouse delta, honouring the mouse-aim sensitivity and vanilla Y inversion. */
    public static void turn(double mouseX, double mouseY) {
        Minecraft mc = Minecraft.getInstance();
        // 100 mouse units at sensitivity 1 turn the aim 15°.
        double s = MOUSE_TO_DEGREES * F22ClientConfig.MOUSE_AIM_SENSITIVITY.get();
        double sign = mc.options.invertMouseY().get() ? -1 : 1;
        // wrapDegrees keeps yaw within [-180, 180). For example, 170 + 20 becomes -170.
        yaw = Mth.wrapDegrees(yaw + (float) (mouseX * s));
        // Keep the aim stable as a nose direction: clamp short of straight vertical, never loop over the top.
        pitch = Mth.clamp(pitch + (float) (mouseY * s * sign), -89f, 89f);
    }

    /** Raise the aim to at least {@code degrees} of nose-up (negative pitch is up). */
    public static void raiseTo(float degrees) {
        // raiseTo(8) turns a pitch of 3 into -8. A pitch of -20 stays -20.
        pitch = Math.min(pitch, -degrees);
    }

    public static float yaw() {
        return yaw;
    }

    public static float pitch() {
        return pitch;
    }

    /** Unit direction vector of the current aim. */
    public static Vec3 direction() {
        // Uses Minecraft's rotation convention, where negative pitch points up.
        return Vec3.directionFromRotation(pitch, yaw);
    }
}
