package com.oblenix.client.sound;

import com.oblenix.entity.AircraftEntity;
import com.oblenix.flight.AircraftMath;
import com.oblenix.registry.ModSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/** The cannon report as its own looping sound, attached to the jet at the gun
 * port and kept playing while {@link F22SoundController} sees rounds arriving.
 * One instance per jet. */
public class CannonBurstSound extends AbstractTickableSoundInstance {

    private final AircraftEntity jet;

    public CannonBurstSound(AircraftEntity jet) {
        super(ModSounds.CANNON_FIRE.get(), SoundSource.NEUTRAL,
                SoundInstance.createUnseededRandom());
        this.jet = jet; looping = true; delay = 0;
        volume = 2.0f;
        // Each burst gets a random pitch between 0.97 and 1.03.
        pitch = 0.97f + random.nextFloat() * 0.06f;
        attenuation = SoundInstance.Attenuation.LINEAR;
        updatePosition();
    }

    @Override public void tick() {
        // The sound stops itself once isCannonFiring turns false, even if the controller has not
        // yet dropped it.
        if (jet.isRemoved() || !F22SoundController.isCannonFiring(jet)) { stop(); return; }
        updatePosition();
    }

    private void updatePosition() {
        Vec3 port = jet.aircraft().gunPort;
        // The gun port is a local offset, rotated by the jet's orientation and measured from the
        // centre-of-gravity point.
        Vec3 muzzle = jet.position().add(0, jet.cgHeight(), 0)
                .add(AircraftMath.localToWorld(jet.flight().orientation, port.x, port.y, port.z));
        x = muzzle.x; y = muzzle.y; z = muzzle.z;
    }

    /** Stops this sound. */
    public void stopSound() { stop(); }
}
