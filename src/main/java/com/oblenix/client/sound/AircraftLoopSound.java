/*
 * A tickable looping sound for one layer of a craft's noise (low engine, high engine, afterburner
 * or cockpit wind). Every tick it recomputes a target volume and pitch from airspeed, throttle,
 * engine power and afterburner state, then eases toward them. Engine layers sit at the craft and
 * fade linearly with distance. The wind layer is listener-relative and has no attenuation. The
 * instance stops itself once the entity is removed; otherwise it keeps looping at a floor volume
 * even when every target is zero.
 */
package com.oblenix.client.sound;

import com.oblenix.aircraft.AircraftType;
import com.oblenix.config.F22ClientConfig;
import com.oblenix.config.F22Config;
import com.oblenix.entity.AircraftEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

/** One looping engine/wind layer attached to a jet. Volume and pitch are derived each
 * tick from live flight data; values are smoothed so throttle transitions don't pop. */
public class AircraftLoopSound extends AbstractTickableSoundInstance {

    public enum Layer { ENGINE_LOW, ENGINE_HIGH, AFTERBURNER, WIND }

    private final AircraftEntity jet;
    private final Layer layer;
    /**
     * Starts at zero, so a new layer fades in from silence rather than jumping to its target.
     */
    private float smoothVolume;
    private float smoothPitch = 1.0f;

    public AircraftLoopSound(AircraftEntity jet, SoundEvent sound, Layer layer) {
        super(sound, SoundSource.NEUTRAL, SoundInstance.createUnseededRandom());
        this.jet = jet;
        this.layer = layer;
        this.looping = true;
        this.delay = 0;
        this.volume = 0.01F;
        this.attenuation = (layer == Layer.WIND) ? SoundInstance.Attenuation.NONE : SoundInstance.Attenuation.LINEAR;
        this.relative = (layer == Layer.WIND);
        // Relative sounds ignore x/y/z, so only positioned layers get a starting position here.
        if (!this.relative) { this.x = jet.getX(); this.y = jet.getY(); this.z = jet.getZ(); }
    }

    public Layer layer() { return layer; }
    public AircraftEntity jet() { return jet; }

    @Override
    public void tick() {
        if (jet.isRemoved()) { stop(); return; }

        double speed = jet.getAirspeed();
        // Falls back to 4.0 when the common config is not loaded. For example, airspeed 2.0
        // against 4.0 gives speedFactor 0.5.
        double maxSpeed = (F22Config.SPEC.isLoaded())
                ? F22Config.AFTERBURNER_MAX_SPEED.get() : 4.0;
        float speedFactor = (float) Mth.clamp(speed / maxSpeed, 0.0, 1.0);

        boolean running = jet.isEngineRunning();
        float power = jet.getEnginePower();
        float thr = jet.getThrottle();
        boolean ab = jet.isAfterburnerLit();
        boolean inside = Minecraft.getInstance().player != null
                && Minecraft.getInstance().player.getVehicle() == jet
                && Minecraft.getInstance().options.getCameraType().isFirstPerson();
        // A first-person rider hears the engine layers at 55%; the wind branch resets this to 1.
        float insideDamp = inside ? 0.55f : 1.0f;

        float vTarget;
        float pTarget;
        switch (layer) {
            case ENGINE_LOW -> {
                // Non-jet craft use the absolute throttle, so reverse throttle drives the sound as
                // well, and power never scales volume below 0.4. For example, throttle -0.5 with
                // power 0.2 gives (0.45 + 0.275) × 0.4 = 0.29.
                if (jet.aircraft().kind != AircraftType.Kind.JET) {
                    float drive = Math.abs(thr);
                    vTarget = running ? (0.45f + 0.55f * drive) * Math.max(0.4f, power) : 0.0f;
                    pTarget = 0.75f + drive * 0.40f;
                } else {
                    // For jets, the low layer falls off with speed: at power 1 and speedFactor 1
                    // it is (0.35 + 0.45) × 0.5 = 0.4.
                    vTarget = running ? (0.35f + 0.45f * power) * (1.0f - speedFactor * 0.5f) : 0.0f;
                    pTarget = 0.55f + power * 0.25f + thr * 0.35f;
                }
            }
            case ENGINE_HIGH -> {
                // At full power, throttle and speed this reaches 1.1 before the config and room
                // gains, though the final volume is clamped to 1.0.
                vTarget = running ? power * (0.15f + thr * 0.55f + speedFactor * 0.40f) : 0.0f;
                pTarget = 0.70f + thr * 0.45f + speedFactor * 0.35f;
            }
            case AFTERBURNER -> {
                vTarget = ab ? 1.10f : 0.0f;
                pTarget = 0.75f + speedFactor * 0.20f;
            }
            default -> { // wind (relative, player in seat)
                // Wind grows with the square of speed: half speed gives 0.25 × 0.9 = 0.225.
                vTarget = inside ? speedFactor * speedFactor * 0.9f : 0.0f;
                pTarget = 0.60f + speedFactor * 0.60f;
                insideDamp = 1.0f;
            }
        }
        // Per-type acoustic signature (engine layers only)
        if (layer != Layer.WIND) {
            pTarget *= jet.aircraft().enginePitch;
        }
        float configVol = F22ClientConfig.ENGINE_VOLUME.get().floatValue();
        vTarget *= configVol * insideDamp * Acoustics.roomGain(Minecraft.getInstance());

        // Smooth (exponential approach)
        smoothVolume += (vTarget - smoothVolume) * 0.15f;
        // Volume closes 15% and pitch 10% of the remaining gap each tick. For example, pitch
        // moving from 1.0 toward 1.5 reads 1.05 after one tick.
        smoothPitch  += (pTarget - smoothPitch) * 0.10f;

        // The 0.001 floor keeps a silent layer playing instead of reaching zero volume, and pitch
        // is held between 0.5 and 2.0.
        this.volume = Mth.clamp(smoothVolume, 0.001f, 1.0f);
        this.pitch  = Mth.clamp(smoothPitch, 0.5f, 2.0f);

        if (!this.relative) {
            this.x = jet.getX();
            // The sound sits at the craft's centre-of-gravity height rather than at its feet.
            this.y = jet.getY() + jet.cgHeight();
            this.z = jet.getZ();
        }
    }

    /**
     * Lets the sound engine start the instance while it is still near silent.
     */
    @Override
    public boolean canStartSilent() { return true; }

    /** Stops this sound. */
    public void stopSound() { stop(); }
}
