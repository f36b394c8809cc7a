package com.oblenix.weapon;

import net.minecraft.world.phys.Vec3;

/** Two side pylons and two internal main bays. */
public enum WeaponBay {

    /**
     * byIndex looks up by declaration position, so each index must match its constant's place in
     * this list. Left and right offsets mirror in x.
     */
    LEFT_SIDE(0, new Vec3(0.906D, -0.460D, 1.560D), BayKind.SIDE),
    RIGHT_SIDE(1, new Vec3(-0.906D, -0.460D, 1.560D), BayKind.SIDE),
    MAIN_LEFT(2, new Vec3(0.250D, -0.490D, 0.590D), BayKind.MAIN),
    MAIN_RIGHT(3, new Vec3(-0.250D, -0.490D, 0.590D), BayKind.MAIN);

    public final int index;
    public final Vec3 localLaunchOffset;
    public final BayKind kind;

    WeaponBay(final int index, final Vec3 localLaunchOffset, final BayKind kind) {
        this.index = index;
        this.localLaunchOffset = localLaunchOffset;
        this.kind = kind;
    }

    /**
     * Any int wraps onto a bay, so -1 maps to MAIN_RIGHT.
     */
    public static WeaponBay byIndex(final int index) {
        final var values = values();
        return values[Math.floorMod(index, values.length)];
    }

    /** Timeline: open 8 ticks, hold, close 8 ticks, total 28 ticks. */
    public static final int DOOR_OPEN_TICKS = 8;
    /**
     * The missile leaves the rail at tick 14, while the doors are fully open from tick 8 to tick
     * 20.
     */
    public static final int LAUNCH_TICK = 14;
    public static final int CLOSE_START_TICK = 20;
    public static final int SEQUENCE_TICKS = 28;

    public static float doorOpenAmount(final float sequenceTick) {
        if (sequenceTick < 0.0F) {
            return 0.0F;
        }
        if (sequenceTick < DOOR_OPEN_TICKS) {
            return smooth(sequenceTick / DOOR_OPEN_TICKS);
        }
        if (sequenceTick < CLOSE_START_TICK) {
            return 1.0F;
        }
        // The doors close over ticks 20 to 28. At tick 24 they are half shut, and from tick 28 on
        // they stay shut.
        final var closing = (sequenceTick - CLOSE_START_TICK) / DOOR_OPEN_TICKS;
        return 1.0F - smooth(Math.min(1.0F, closing));
    }

    /** Rail extends once the doors are nearly open and retracts before they start closing. */
    public static float railExtension(final float sequenceTick) {
        // The rail starts moving at tick 7 and is full out at tick 14, half out at tick 10.5.
        if (sequenceTick < DOOR_OPEN_TICKS - 1) {
            return 0.0F;
        }
        // The rail peaks at LAUNCH_TICK, the tick the missile leaves, then retracts by tick 20.
        if (sequenceTick < LAUNCH_TICK) {
            final var extending = (sequenceTick - (DOOR_OPEN_TICKS - 1)) / 7.0F;
            return smooth(extending);
        }
        if (sequenceTick < CLOSE_START_TICK) {
            final var departing = (sequenceTick - LAUNCH_TICK) / 6.0F;
            return 1.0F - smooth(departing);
        }
        return 0.0F;
    }

    /** Whether the missile is still on the rail, i.e. before launch. */
    public static boolean missileOnRail(final float sequenceTick) {
        // A negative tick means no sequence is running.
        return sequenceTick >= 0.0F && sequenceTick < LAUNCH_TICK;
    }

    /**
     * This is clamped smoothstep, 3t² − 2t³, which is flat at both ends. For example, t = 0.25
     * gives 0.15625.
     */
    private static float smooth(float t) {
        t = Math.max(0.0F, Math.min(1.0F, t));
        return t * t * (3.0F - 2.0F * t);
    }

    public enum BayKind {
        SIDE,
        MAIN
    }
}
