package com.oblenix.system;

import com.oblenix.Nbt;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

/**
 * Engine ignition, spool-up and failure state.
 *
 * <p>Spool ramps linearly to full thrust over {@link #SPOOL_UP_TICKS} ticks and
 * unwinds while the engine is off. Running out of fuel extinguishes the engine.
 */
public final class EngineSystem {

    public static final int SPOOL_UP_TICKS = 50;

    public enum Event {
        NONE,
        STARTED,
        SHUT_DOWN,
        FLAMEOUT,
        FAILED
    }

    private boolean running;
    private int spool;
    private float health = 1.0F;

    /** Shuts the engine down if running, otherwise tries to start it. */
    public Event toggle(boolean hasFuel) {
        if (running) {
            running = false;
            // Shutting down clears spool at once; the gradual unwind in tick() applies after a
            // flameout or failure, which leave spool as it was.
            spool = 0;
            return Event.SHUT_DOWN;
        }
        return tryStart(hasFuel);
    }

    public Event tryStart(boolean hasFuel) {
        if (running || !hasFuel || health <= 0.0F) {
            return Event.NONE;
        }
        running = true;
        spool = 0;
        return Event.STARTED;
    }

    /** Starts the engine at full spool (restart in flight). */
    public void startAirborne() {
        running = true;
        // Skips the fuel and health checks in tryStart; a dry or dead engine then stops on its
        // next tick.
        spool = SPOOL_UP_TICKS;
    }

    public Event tick(boolean hasFuel) {
        if (!running) {
            // Unwinds 2 per tick, so a full spool of 50 drains in 25 ticks.
            spool = Math.max(0, spool - 2);
            return Event.NONE;
        }
        // Fuel is checked before health, so an engine that is both dry and dead reports FLAMEOUT.
        if (!hasFuel) {
            running = false;
            return Event.FLAMEOUT;
        }
        if (health <= 0.0F) {
            running = false;
            return Event.FAILED;
        }
        if (spool < SPOOL_UP_TICKS) {
            spool++;
        }
        return Event.NONE;
    }

    /** Combined spool and health factor applied to thrust. */
    public float powerFactor() {
        if (!running) {
            return 0.0F;
        }
        float spoolFactor = spool / (float) SPOOL_UP_TICKS;
        // Full power above 70% health, then progressively reduced power as health drops.
        float healthFactor;
        if (health >= 0.7F) {
            healthFactor = 1.0F;
        } else if (health >= 0.3F) {
            // Linear from 0.75 at 30% health up to 1.0 at 70%. For example, 50% health gives
            // 0.875.
            healthFactor = 0.75F + (health - 0.3F) / 0.4F * 0.25F;
        } else {
            // From 0.45 at zero health up to 0.75 at 30%, so the curve has no jump at 0.3. For
            // example, 15% health gives 0.6.
            healthFactor = 0.45F + (health / 0.3F) * 0.30F;
        }
        return spoolFactor * healthFactor;
    }

    public void damage(float fraction) {
        health = Mth.clamp(health - fraction, 0.0F, 1.0F);
    }

    public void repair(float fraction) {
        health = Mth.clamp(health + fraction, 0.0F, 1.0F);
    }

    public boolean isRunning() {
        return running;
    }

    public float health() {
        return health;
    }

    public void save(CompoundTag tag) {
        tag.putBoolean("EngineRunning", running);
        tag.putInt("EngineSpool", spool);
        tag.putFloat("EngineHealth", health);
    }

    public void load(CompoundTag tag) {
        running = Nbt.getBoolean(tag, "EngineRunning");
        // Clamped so an out-of-range saved spool cannot push powerFactor above 1.
        spool = Mth.clamp(Nbt.getInt(tag, "EngineSpool"), 0, SPOOL_UP_TICKS);
        health = tag.contains("EngineHealth") ? Mth.clamp(Nbt.getFloat(tag, "EngineHealth"), 0.0F, 1.0F) : 1.0F;
    }
}
