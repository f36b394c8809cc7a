package com.oblenix.system;

import com.oblenix.Nbt;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

/**
 * Retractable landing gear: position animates between stowed and locked-down over
 * a fixed number of ticks so the model can extend in response.
 */
public final class LandingGearSystem {

    public static final int TRANSITION_TICKS = 70;

    public enum Event {
        NONE,
        STARTED_MOVING,
        LOCKED
    }

    private boolean down = true;
    private float progress = 1.0F;
    private float prevProgress = 1.0F;

    /** Starts a transition; refused when retracting while weight is on wheels. */
    public boolean toggle(boolean weightOnWheels) {
        // Only retraction is refused on the ground. Lowering, or reversing a transition already
        // under way, is always allowed.
        if (down && weightOnWheels) {
            return false;
        }
        down = !down;
        return true;
    }

    /**
     * Sets the target with no weight-on-wheels check, unlike toggle().
     */
    public void setTarget(boolean down) {
        this.down = down;
    }

    public void snap(boolean down) {
        this.down = down;
        progress = down ? 1.0F : 0.0F;
        prevProgress = progress;
    }

    public Event tick() {
        // prevProgress is updated even when the gear is idle, so render interpolation settles at
        // the end stop.
        prevProgress = progress;
        float target = down ? 1.0F : 0.0F;
        if (progress == target) {
            return Event.NONE;
        }
        // 1/70 per tick gives a full travel of 70 ticks. The min/max clamp lands progress exactly
        // on 0 or 1 despite float rounding.
        float step = 1.0F / TRANSITION_TICKS;
        // STARTED_MOVING fires only when leaving an end stop; a reversal in mid-travel returns
        // NONE.
        boolean wasAtEnd = progress == 0.0F || progress == 1.0F;
        progress = down ? Math.min(1.0F, progress + step) : Math.max(0.0F, progress - step);
        if (progress == target) {
            return Event.LOCKED;
        }
        return wasAtEnd ? Event.STARTED_MOVING : Event.NONE;
    }

    public boolean isDownTarget() {
        return down;
    }

    public boolean isLockedDown() {
        return down && progress >= 1.0F;
    }

    public float progress() {
        return progress;
    }

    public float progress(float partialTick) {
        return Mth.lerp(partialTick, prevProgress, progress);
    }

    public boolean isMoving() {
        return progress != (down ? 1.0F : 0.0F);
    }

    /**
     * Bay-door schedule for the extending model: doors open first, the legs swing
     * out, then the doors close behind them. 0 = closed/stowed, 1 = fully open.
     */
    public static float doorOpenAmount(float progress) {
        // The doors are closed at both end stops.
        if (progress <= 0.0F || progress >= 1.0F) {
            return 0.0F;
        }
        if (progress < 0.18F) {
            // For example, progress 0.09 gives smooth(0.5) = 0.5.
            return smooth(progress / 0.18F);
        }
        if (progress > 0.82F) {
            return 1.0F - smooth((progress - 0.82F) / 0.18F);
        }
        return 1.0F;
    }

    /**
     * Leg/strut extension during the deploy window: 0 = leg packed in the bay,
     * 1 = fully locked down. Held at 0 until progress reaches 0.15.
     */
    public static float legExtension(float progress) {
        // The legs travel from progress 0.15 to 0.85, inside the 0.18 to 0.82 window in which the
        // doors are fully open.
        return smooth((progress - 0.15F) / 0.70F);
    }

    private static float smooth(float t) {
        t = Mth.clamp(t, 0.0F, 1.0F);
        // Smoothstep gives zero slope at 0 and 1, so motion eases in and out.
        return t * t * (3.0F - 2.0F * t);
    }

    public void save(CompoundTag tag) {
        tag.putBoolean("GearDown", down);
        tag.putFloat("GearProgress", progress);
    }

    public void load(CompoundTag tag) {
        // A missing flag loads as gear down, which matches the field defaults.
        down = !tag.contains("GearDown") || Nbt.getBoolean(tag, "GearDown");
        progress = tag.contains("GearProgress")
                ? Mth.clamp(Nbt.getFloat(tag, "GearProgress"), 0.0F, 1.0F)
                : (down ? 1.0F : 0.0F);
        prevProgress = progress;
    }
}
