/*
 * Drives the client camera while the local player flies or ejects from an aircraft: the chosen
 * framing mode, shake, a speed-based FOV boost, a short crash camera and a third-person view on an
 * ejection seat. clientTick runs once per tick, saving the previous shake and FOV values and then
 * updating them from airspeed, afterburner and ground proximity. Render-time methods blend the
 * previous and current values using the partial tick. Camera types are saved before forced
 * switches (entering flight, kill cam, ejection) and restored when those end, so all the state is
 * shared static fields.
 */
package com.oblenix.client.camera;

import com.oblenix.client.TargetingPod;
import com.oblenix.client.input.FlightControlHandler;
import com.oblenix.client.input.MouseAim;
import com.oblenix.config.F22ClientConfig;
import com.oblenix.config.F22Config;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.entity.EjectionSeatEntity;
import com.oblenix.flight.AircraftMath;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/**
 * Aircraft camera handling: view modes, camera shake, speed FOV boost, the crash
 * kill cam and the ejection seat camera.
 */
public final class F22CameraController {
    /**
     * Camera framing. Cockpit is first person; Chase and Far are third person at
     * different distances; Cinematic sweeps the view around the jet.
     */
    public enum Mode { COCKPIT, CHASE, FAR_CHASE, CINEMATIC }

    /**
     * Current framing; reset to COCKPIT on each entry into an aircraft.
     */
    private static Mode mode = Mode.COCKPIT;
    /**
     * Each value has a previous-tick copy so render code can interpolate between ticks with the
     * partial tick.
     */
    private static float shake, prevShake, fovBoost, prevFovBoost;
    /**
     * Kill cam countdown. Set to 45 by killCam, decremented in clientTick, and zeroed by apply
     * when the mode changes. While above zero the third-person camera aims at killCamTarget.
     */
    private static int killCamTicks;
    private static Vec3 killCamTarget = Vec3.ZERO;
    private static int ticks;
    /**
     * Saved on entering an aircraft; restored on exit, or when the kill cam ends after the player
     * has left the jet.
     */
    private static CameraType cameraTypeBeforeFlight = CameraType.FIRST_PERSON;
    /** Camera type saved while riding an ejection seat, restored afterwards. */
    private static CameraType beforeEjectionCam;
    /** Camera before a temporary crash cam started, restored when it ends. */
    private static CameraType beforeKillCam;

    private F22CameraController() {
    }

    public static Mode mode() {
        return mode;
    }

    /**
     * True only while in a jet, in third person, and either in cinematic mode or during the kill
     * cam.
     */
    public static boolean filming() {
        return FlightControlHandler.occupiedJet() != null
                && (mode == Mode.CINEMATIC || killCamTicks > 0)
                && !Minecraft.getInstance().options.getCameraType().isFirstPerson();
    }

    public static void cycle() {
        // Wraps around, so CINEMATIC goes back to COCKPIT.
        mode = Mode.values()[(mode.ordinal() + 1) % Mode.values().length];
        apply();
    }

    public static void onEnterAircraft() {
        cameraTypeBeforeFlight = Minecraft.getInstance().options.getCameraType();
        mode = Mode.COCKPIT;
        apply();
    }

    public static void onExitAircraft() {
        Minecraft.getInstance().options.setCameraType(cameraTypeBeforeFlight);
        shake = fovBoost = 0F;
    }

    private static void apply() {
        Minecraft.getInstance().options.setCameraType(mode == Mode.COCKPIT
                ? CameraType.FIRST_PERSON : CameraType.THIRD_PERSON_BACK);
        // Changing mode cancels a running kill cam, so clientTick does not restore beforeKillCam
        // afterwards.
        killCamTicks = 0;
    }

    public static float fovBoost(float partial) {
        return Mth.lerp(partial, prevFovBoost, fovBoost);
    }

    /** Adds camera shake; accumulated shake is clamped to 3. */
    public static void addShake(float amount) {
        // For example, shake 2.5 plus 1.0 gives 3, not 3.5.
        shake = Math.min(3.0F, shake + amount);
    }

    /**
     * Starts the kill cam for a crash involving or near the local player.
     * Returns 0.35 when the kill cam started, otherwise 1.
     */
    public static float crashCam(AircraftEntity jet, Vec3 blast) {
        Minecraft client = Minecraft.getInstance();
        // Counts as nearby when riding this jet or within 12 blocks of the blast.
        boolean nearby = client.player != null && (jet.hasPassenger(client.player) || client.player.position().distanceTo(blast) < 12.0D);
        // A crash camera realism setting of zero or less disables the kill cam.
        if (!nearby || FlightControlHandler.occupiedJet() == null || F22ClientConfig.realism(F22ClientConfig.CRASH_CAMERA) <= 0F) return 1.0F;
        killCam(blast);
        return 0.35F;
    }

    /** Switches to a temporary third-person camera aimed at the wreck. */
    public static void killCam(Vec3 wreck) {
        if (FlightControlHandler.occupiedJet() == null) return;
        // The camera is captured only when no kill cam is already running, so a repeat crash keeps
        // the original camera rather than the forced third-person one.
        if (killCamTicks <= 0) beforeKillCam = Minecraft.getInstance().options.getCameraType();
        killCamTarget = wreck;
        killCamTicks = 45;
        Minecraft.getInstance().options.setCameraType(CameraType.THIRD_PERSON_BACK);
    }

    /** Switches to third person while on an ejection seat and restores the previous camera afterwards. */
    private static void ejectionCamera(Minecraft client) {
        // The seat camera applies only while riding an ejection seat with ejection camera realism
        // enabled. beforeEjectionCam being non-null marks that the switch has been made.
        boolean ejecting = client.player != null && client.player.getVehicle() instanceof EjectionSeatEntity
                && F22ClientConfig.realism(F22ClientConfig.EJECTION_CAMERA) > 0F;
        if (ejecting && beforeEjectionCam == null) {
            beforeEjectionCam = client.options.getCameraType();
            client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        } else if (!ejecting && beforeEjectionCam != null) {
            // If the player is now in an aircraft, the restore is skipped so that aircraft's
            // camera setting stays.
            if (!(client.player != null && client.player.getVehicle() instanceof AircraftEntity)) client.options.setCameraType(beforeEjectionCam);
            beforeEjectionCam = null;
        }
    }

    public static void clientTick() {
        ejectionCamera(Minecraft.getInstance());
        // Previous values must be stored before any update so interpolation spans exactly one
        // tick.
        prevShake = shake;
        prevFovBoost = fovBoost;
        ticks++;
        // When the countdown reaches zero, the camera is restored to the pre-kill-cam type if the
        // player is still flying, otherwise to the camera from before flight.
        if (killCamTicks > 0 && --killCamTicks == 0 && beforeKillCam != null) {
            Minecraft.getInstance().options.setCameraType(FlightControlHandler.occupiedJet() != null ? beforeKillCam : cameraTypeBeforeFlight);
        }
        AircraftEntity jet = FlightControlHandler.occupiedJet();
        if (jet == null) {
            // When not flying, shake and FOV boost decay toward zero by 10% and 20% per tick.
            shake *= 0.9F;
            fovBoost *= 0.8F;
            return;
        }
        double speed = jet.getAirspeed();
        // If the config is not loaded, 3.2 is used as the supersonic speed.
        double supersonic = F22Config.SPEC.isLoaded() ? F22Config.SUPERSONIC_SPEED.get() : 3.2D;

        // Example: speed 1.6 with supersonic at 3.2 gives 0.06; with the afterburner lit it
        // becomes 0.18.
        float target = (float) (speed / supersonic) * 0.12F;
        if (jet.isAfterburnerLit()) target += 0.12F;
        if (!jet.onGround() && jet.getAltitudeAboveGround() < 12.0D && speed > 1.5D) target += 0.15F;
        if (jet.onGround() && speed > 0.3D) target += (float) Math.min(0.35, speed * 0.25);
        // Extra shake close to the supersonic speed.
        if (Math.abs(speed - supersonic) < 0.12D) target += 0.25F;
        // Shake jumps straight up to the target but falls by at most 12% per tick.
        shake = Math.max(target, shake * 0.88F);

        float fovTarget = 0F;
        if (F22ClientConfig.SPEED_FOV_EFFECT.get()) {
            // Example: speed 3 gives min(10, 7.2) = 7.2, or 10.2 with the afterburner lit.
            fovTarget = (float) Math.min(10.0D, speed * 2.4D) + (jet.isAfterburnerLit() ? 3F : 0F);
        }
        // Eases 8% of the remaining gap per tick, so the boost changes smoothly.
        fovBoost += (fovTarget - fovBoost) * 0.08F;
    }

    /** Returns yaw, pitch and roll for the camera, or {@code null} when vanilla should render. */
    @Nullable
    public static float[] computeCameraAngles(float partial, float vanillaYaw, float vanillaPitch, float vanillaRoll) {
        Minecraft client = Minecraft.getInstance();
        AircraftEntity jet = FlightControlHandler.occupiedJet();
        // Outside the jet, while viewing through another entity, or in free look, the vanilla
        // angles are used with shake added, or null is returned when there is no shake.
        if (jet == null || client.getCameraEntity() != client.player || FlightControlHandler.freeLook()) {
            float amount = Mth.lerp(partial, prevShake, shake) * F22ClientConfig.CAMERA_SHAKE.get().floatValue();
            // Written as a negation so a NaN amount also returns null.
            if (!(amount > 0.01F)) return null;
            float time = ticks + partial;
            return new float[]{vanillaYaw + noise(time, 1.7F, 0.0F) * amount * 0.35F,
                    vanillaPitch + noise(time, 2.3F, 1.3F) * amount * 0.45F,
                    vanillaRoll + noise(time, 1.1F, 2.9F) * amount * 0.30F};
        }

        // Crew look is applied relative to the aircraft orientation.
        Quaternionf orientation = jet.getRenderOrientation(partial);
        // A first-person crew member who is not the pilot gets their own look offsets (yaw, then
        // pitch) turned into the jet's orientation.
        if (jet.getControllingPassenger() != client.player && client.options.getCameraType().isFirstPerson()) {
            float[] sack = FlightControlHandler.crewLook(partial);
            orientation = new Quaternionf(orientation).rotateY((float) Math.toRadians(-sack[0])).rotateX((float) Math.toRadians(sack[1]));
        }
        float[] base = AircraftMath.cameraAngles(orientation);
        float yaw = base[0], pitch = base[1], roll = base[2];

        float amount = Mth.lerp(partial, prevShake, shake) * F22ClientConfig.CAMERA_SHAKE.get().floatValue();
        // Third-person views get half the shake.
        if (!client.options.getCameraType().isFirstPerson()) {
            amount *= 0.5F;
            if (killCamTicks > 0) {
                // Aim at the wreck.
                Vec3 relative = killCamTarget.subtract(jet.getPosition(partial));
                double flat = Math.sqrt(relative.x * relative.x + relative.z * relative.z);
                // Yaw follows Minecraft's convention: a wreck straight along +Z gives 0, and one
                // along -X gives 90.
                yaw = (float) Math.toDegrees(Math.atan2(-relative.x, relative.z));
                // Negated because positive pitch looks down. The extra 6 degrees tilts the view
                // further down, and the result is clamped to -40 to 50.
                pitch = (float) Mth.clamp(-Math.toDegrees(Math.atan2(relative.y, flat)) + 6.0, -40.0, 50.0);
                roll = 0F;
                amount *= 0.3F;
            } else if (mode == Mode.CINEMATIC) {
                float time = ticks + partial;
                // Sweeps yaw between 60 and 170 degrees off the jet's heading, with pitch swinging
                // between 1 and 15.
                yaw = yaw + 115.0F + Mth.sin(time * 0.012F) * 55.0F;
                pitch = 8.0F + Mth.sin(time * 0.017F) * 7.0F;
                roll = 0.0F;
                amount *= 0.2F;
            } else if (MouseAim.active() && F22ClientConfig.MOUSE_AIM_CAMERA.get() && jet.getControllingPassenger() == client.player) {
                // Follow the mouse-aim direction.
                yaw = MouseAim.yaw(); pitch = MouseAim.pitch() + (mode == Mode.FAR_CHASE ? 6F : 3F); roll = 0F;
            } else if (mode == Mode.FAR_CHASE) {
                // Far chase keeps only a quarter of the roll and flattens the pitch, adding 8
                // degrees of downward tilt.
                roll *= 0.25F;
                pitch = pitch * 0.6F + 8.0F;
            } else pitch += 4.0F;
        }
        // Below this level the shake noise is skipped.
        if (amount > 0.001F) {
            float time = ticks + partial;
            yaw += noise(time, 1.7F, 0.0F) * amount * 0.35F;
            pitch += noise(time, 2.3F, 1.3F) * amount * 0.45F;
            roll += noise(time, 1.1F, 2.9F) * amount * 0.30F;
        }
        return new float[]{yaw, pitch, roll};
    }

    /** Third-person camera distance, or -1 when not in an aircraft. */
    public static float detachedCameraDistance() {
        if (FlightControlHandler.occupiedJet() == null) return -1F;
        // Far distance is used for far chase, cinematic and the kill cam; chase distance
        // otherwise.
        double desired = mode == Mode.FAR_CHASE || mode == Mode.CINEMATIC || killCamTicks > 0
                ? F22ClientConfig.FAR_CAMERA_DISTANCE.get() : F22ClientConfig.CHASE_CAMERA_DISTANCE.get();
        double bodyLength = FlightControlHandler.occupiedJet().aircraft().length;
        // Minimum distance scales with the aircraft length; naval aircraft use a smaller factor.
        double frame = FlightControlHandler.occupiedJet().aircraft().isNaval() ? bodyLength * 0.62D : bodyLength * 0.95D;
        return (float) Math.max(desired, frame * (mode == Mode.FAR_CHASE || mode == Mode.CINEMATIC ? 1.5D : 1.0D));
    }

    /** Adds the speed FOV boost and applies the targeting pod FOV. */
    public static double modifyFov(double fov, float partial) {
        if (FlightControlHandler.occupiedJet() == null) return fov;
        // The speed boost is added before the targeting pod adjusts the FOV.
        return TargetingPod.modifyFov(fov + Mth.lerp(partial, prevFovBoost, fovBoost));
    }

    /**
     * Three sine waves at rising frequencies, weighted 0.6, 0.3 and 0.1, so the result always
     * stays within -1 to 1.
     */
    private static float noise(float time, float speed, float phase) {
        return (float) (Math.sin(time * speed + phase) * 0.6D + Math.sin(time * speed * 2.37D + phase * 1.7D) * 0.3D
                + Math.sin(time * speed * 5.11D + phase * 0.3D) * 0.1D);
    }
}
