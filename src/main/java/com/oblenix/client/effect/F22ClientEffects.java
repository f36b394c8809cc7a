package com.oblenix.client.effect;

import com.oblenix.Compat;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.animation.RealismFx;
import com.oblenix.client.LsoGrader;
import com.oblenix.client.camera.F22CameraController;
import com.oblenix.client.sound.F22SoundController;
import com.oblenix.config.F22ClientConfig;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.flight.AircraftMath;
import com.oblenix.registry.ModItems;
import com.oblenix.registry.ModParticles;
import com.oblenix.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Drives client-side particle effects, camera shake and the damage alarm from the synced aircraft
 * state: exhaust, afterburner, contrails, transonic vapour, show smoke, damage smoke and fire,
 * sinking, naval wakes, touchdown dust and weapon effects.
 *
 * <p>Particles are only spawned for aircraft within {@link #EFFECT_RANGE_SQR} of the local player
 * (contrails use a longer range) and only when the particle option is not set to minimal.</p>
 */
public final class F22ClientEffects {

    private F22ClientEffects() {}

    // ---- LOD ----

    /** Squared range [blocks] within which per-aircraft particle effects are spawned. 192² = 36864. */
    private static final double EFFECT_RANGE_SQR = 192.0 * 192.0;

    /**
     * Per-jet integrity memory for the hit-spark burst, keyed by entity id.
     * Cleared wholesale past 512 entries so the client's aircraft churn cannot leak.
     */
    private static final Map<Integer, Float> LAST_INTEGRITY = new HashMap<>();

    /** Minimum altitude [blocks] for contrails. */
    public static final double CONTRAIL_ALTITUDE = 190.0;

    /** One mid-flight wing-off burst of debris, flame and an explosion at the wing root. */
    public static void onWingLost(AircraftEntity entity) {
        Level level = entity.level();
        RandomSource random = entity.getRandom();
        Quaternionf orientation = entity.flight().orientation;
        AircraftType type = entity.aircraft();
        // A lostWing of 1 puts the wreck on the +x side, and any other value puts it on the −x
        // side.
        double side = entity.lostWing() == 1 ? 1.0 : -1.0;
        Vec3 wreck = worldPoint(entity, orientation, side * type.wingtip * 0.4, 0.0, -0.5);
        for (int i = 0; i < 40; i++) {
            // The debris carries half of the aircraft's velocity, so it peels away behind the jet
            // instead of hanging in place.
            add(level, Compat.itemParticle(ModItems.AIRFRAME_PANEL.get()), wreck,
                    entity.flight().velocity.scale(0.5), random, 0.6);
            add(level, ParticleTypes.FLAME, wreck, Vec3.ZERO, random, 0.4);
        }
        // Zero jitter places the explosion exactly at the wing root.
        add(level, ParticleTypes.EXPLOSION, wreck, Vec3.ZERO, random, 0.0);
    }

    /** Per-entity client tick for every aircraft. */
    public static void tick(AircraftEntity entity) {
        F22SoundController.tick(entity);
        Minecraft minecraft = Minecraft.getInstance();
        // The landing-signals officer grades only the local pilot's approach.
        if (entity.isLocallyPiloted()) {
            LsoGrader.tick(entity);
        }
        // Contrails behind jets and the tanker at high altitude and speed, visible from further away
        // than the other effects (480 blocks).
        AircraftType craft = entity.aircraft();
        // The 190 here has to match CONTRAIL_ALTITUDE by hand, and 230400 is 480². A particle
        // option ordinal below 2 means the setting is above minimal. Written as !(a < 0.8), the
        // speed check passes at 0.8 and above.
        if (minecraft.player != null && !entity.onGround() && entity.isEngineRunning() && entity.getY() >= 190
                && !(entity.getAirspeed() < 0.8)
                && (craft.kind == AircraftType.Kind.JET
                || craft == AircraftType.KC135_TANKER)
                && entity.distanceToSqr(minecraft.player) <= 230400.0
                && minecraft.options.particles().get().ordinal() < 2) {
            contrails(entity);
        }
        // Touchdown dust and shake, and the damage alarm for the crew.
        touchdownAndAlarm(minecraft, entity);
        // Everything below is particle work: cheap gates first, because these run for every synced jet.
        if (minecraft.player == null
                || entity.distanceToSqr(minecraft.player) > EFFECT_RANGE_SQR
                || minecraft.options.particles().get().ordinal() >= 2) return;
        Level level = entity.level();
        RandomSource random = entity.getRandom();
        Quaternionf orientation = entity.flight().orientation;
        Vec3 velocity = entity.flight().velocity;
        Vec3 aft = AircraftMath.toVec3(AircraftMath.forward(orientation)).scale(-1);
        double airspeed = entity.getAirspeed();
        boolean engineOn = entity.isEngineRunning();
        float throttle = entity.getThrottle();
        AircraftType type = entity.aircraft();

        // Hit sparks: a burst of debris when the synced integrity dropped since the last tick.
        float integrityNow = entity.getIntegrityFraction();
        // Past 512 entries the whole map is emptied and only this jet is re-added, so every other
        // jet reads null on its next tick and shows no hit burst for that one tick.
        if (LAST_INTEGRITY.size() > 512) LAST_INTEGRITY.clear();
        // put returns the value stored on this jet's previous in-range tick, or null the first
        // time, so a freshly loaded jet never bursts. This runs after the range gate, so a drop
        // taken while out of range shows as one burst when the jet comes back within range.
        Float last = LAST_INTEGRITY.put(entity.getId(), integrityNow);
        if (last != null && last - integrityNow > 0.03f) {
            // Shake the camera for the crew, scaled by the damage-alarm realism setting.
            if (minecraft.player != null && entity.hasPassenger(minecraft.player)) {
                F22CameraController.addShake(com.oblenix.animation.RealismFx.hitShake(last - integrityNow)
                        * com.oblenix.config.F22ClientConfig.realism(
                                com.oblenix.config.F22ClientConfig.DAMAGE_ALARM));
            }
            // The integer cast truncates: a drop of 0.1 gives 4 + 6 = 10 sparks, and the smallest
            // drop that passes the 0.03 threshold gives 4 + 1 = 5.
            int sparks = 4 + (int) ((last - integrityNow) * 60);
            for (int i = 0; i < sparks; i++) {
                Vec3 at = worldPoint(entity, orientation,
                        (random.nextDouble() - 0.5) * type.wingtip,
                        0.2,
                        (random.nextDouble() - 0.5) * type.length * 0.6);
                add(level, Compat.itemParticle(ModItems.AIRFRAME_PANEL.get()), at,
                        velocity.scale(0.6).add(0, 0.15, 0), random, 0.35);
                add(level, ParticleTypes.CRIT, at, velocity.scale(0.5), random, 0.3);
            }
        }

        // Sinking: large smoke where the sample point is above water, bubble columns where it is
        // submerged.
        if (entity.isSinking()) {
            for (int i = 0; i < 3; i++) {
                Vec3 at = worldPoint(entity, orientation,
                        (random.nextDouble() - 0.5) * type.hitboxWidth,
                        type.hitboxHeight * 0.6,
                        (random.nextDouble() - 0.5) * type.length * 0.8);
                // A point counts as submerged when any fluid is at its block, so it switches to
                // bubbles as the hull goes under.
                boolean submerged = !level.getFluidState(BlockPos.containing(at)).isEmpty();
                add(level, submerged ? ParticleTypes.BUBBLE_COLUMN_UP : ParticleTypes.LARGE_SMOKE,
                        at, new Vec3(0, 0.12, 0), random, 0.3);
                // Occasional flames, above or below water.
                if (random.nextFloat() < 0.3f) {
                    add(level, ParticleTypes.FLAME, at, Vec3.ZERO, random, 0.4);
                }
            }
        }

        // Ships and submarines have their own water effects.
        if (type.isNaval()) {
            // Naval types stop here, so nozzle exhaust, vapour, show smoke, airframe damage smoke
            // and low-pass dust never draw for them. Hit sparks and sinking above still run for
            // them.
            navalEffects(entity, level, random, orientation, velocity, aft, engineOn, throttle);
            return;
        }

        // Exhaust plume at every nozzle; the afterburner adds sparks along the plume.
        if (engineOn) {
            for (Vec3 nozzle : type.nozzles) {
                Vec3 at = worldPoint(entity, orientation, nozzle.x, nozzle.y, nozzle.z - 0.15);
                // The chance per nozzle goes from 25% at idle to 85% at full throttle, and the
                // plume speed rises with throttle from 0.08 to 0.28 along aft.
                if (random.nextFloat() < 0.25f + 0.6f * throttle) {
                    Vec3 out = velocity.scale(0.2).add(aft.scale(0.08 + 0.2 * throttle));
                    add(level, ModParticles.JET_EXHAUST.get(), at, out, random, 0.05);
                }
                if (entity.isAfterburnerLit()) {
                    Vec3 long_ = worldPoint(entity, orientation, nozzle.x, nozzle.y,
                            nozzle.z - 0.65 - random.nextDouble() * 1.8);
                    add(level, ModParticles.AFTERBURNER_SPARK.get(), long_,
                            velocity.scale(0.5).add(aft.scale(0.25)), random, 0.12);
                }
            }
        }

        // Vapour cone around the airframe in a transonic band around Mach 1 (jets only).
        double mach = airspeed / entity.flightParams().supersonicSpeed();
        if (!entity.onGround() && mach > 0.95 && mach < 1.06 && type.kind == AircraftType.Kind.JET) {
            double span = type.wingtip * 0.55;
            for (int i = 0; i < 10; i++) {
                double angle = random.nextDouble() * Math.PI * 2;
                Vec3 local = AircraftMath.localToWorld(orientation,
                        Math.cos(angle) * span, Math.sin(angle) * span * 0.7,
                        -type.length * 0.05 - random.nextDouble() * 1.5);
                // These particles are placed without jitter and move at 0.85 of the jet's
                // velocity, so the ring trails only slightly behind the airframe.
                Vec3 at = entity.position().add(0, entity.cgHeight(), 0).add(local);
                level.addParticle(ModParticles.WINGTIP_VAPOR.get(), at.x, at.y, at.z,
                        velocity.x * 0.85, velocity.y * 0.85, velocity.z * 0.85);
            }
        }

        // Show smoke per nozzle, airborne only. Colour 5 is vanilla grey smoke, 1 campfire smoke,
        // 2 red, 3 blue, anything else yellow.
        if (entity.isSmokeOn() && !entity.onGround()) {
            int colour = entity.smokeColour();
            for (Vec3 nozzle : type.nozzles) {
                Vec3 at = worldPoint(entity, orientation, nozzle.x, nozzle.y, nozzle.z - 0.6);
                if (colour == 5) {
                    add(level, ParticleTypes.LARGE_SMOKE, at, velocity.scale(0.05), random, 0.3);
                    add(level, ParticleTypes.SMOKE, at, velocity.scale(0.05), random, 0.3);
                } else if (colour == 1) {
                    add(level, ParticleTypes.CAMPFIRE_COSY_SMOKE, at, velocity.scale(0.05), random, 0.05);
                } else {
                    ParticleOptions puff = switch (colour) {
                        case 2 -> ModParticles.SHOW_SMOKE_RED.get();
                        case 3 -> ModParticles.SHOW_SMOKE_BLUE.get();
                        default -> ModParticles.SHOW_SMOKE_YELLOW.get();
                    };
                    add(level, puff, at, velocity.scale(0.05), random, 0.3);
                }
            }
        }

        // A damaged aileron trails smoke in flight.
        byte broke = entity.damagedAileron();
        if (broke != 0 && !entity.onGround() && random.nextFloat() < 0.4f) {
            // The side rule matches the wing loss: 1 means +x and any other non-zero value means
            // −x. The smoke sits at 0.75 of the wingtip, 1 block aft.
            add(level, ModParticles.DAMAGE_SMOKE.get(),
                    worldPoint(entity, orientation, (broke == 1 ? 1 : -1) * type.wingtip * 0.75, 0, -1),
                    velocity.scale(0.1), random, 0.1);
        }
        // After a wing is lost, the stub keeps smoking and burning.
        byte wingloss = entity.lostWing();
        if (wingloss != 0) {
            Vec3 stub = worldPoint(entity, orientation, (wingloss == 1 ? 1 : -1) * type.wingtip * 0.3, 0, -0.5);
            add(level, ParticleTypes.LARGE_SMOKE, stub, velocity.scale(0.2), random, 0.15);
            add(level, ParticleTypes.FLAME, stub, velocity.scale(0.3), random, 0.1);
        }

        // Helicopter rotorwash: dust (ground) or spray (water) thrown outwards under the airframe
        // while the rotor is powered near the surface, stronger with throttle and lower altitude.
        if (type.isHelicopter() && engineOn && throttle > 0.15f
                && entity.getAltitudeAboveGround() < 10) {
            // spin falls to 0 at 10 blocks up. At throttle 0.8 and 5 blocks, spin is 0.4, giving 1
            // + 2 = 3 particles per tick.
            double spin = throttle * (1 - entity.getAltitudeAboveGround() / 10.0);
            BlockPos below = BlockPos.containing(entity.getX(),
                    entity.getY() - entity.getAltitudeAboveGround() - 0.5, entity.getZ());
            boolean water = !level.getFluidState(below).isEmpty();
            // The sample point is half a block under the measured ground height. Fluid counts even
            // where the block state is not solid, and air alone gives nothing.
            if (water || !level.getBlockState(below).isAir()) {
                for (int i = 0; i < 1 + (int) (spin * 6); i++) {
                    double angle = random.nextDouble() * Math.PI * 2;
                    double radius = 2.0 + random.nextDouble() * 4.0;
                    Vec3 at = new Vec3(
                            entity.getX() + Math.cos(angle) * radius,
                            below.getY() + 1.1,
                            entity.getZ() + Math.sin(angle) * radius);
                    level.addParticle(water ? ParticleTypes.SPLASH : ParticleTypes.CLOUD,
                            at.x, at.y, at.z,
                            Math.cos(angle) * 0.35 * spin, 0.02, Math.sin(angle) * 0.35 * spin);
                }
            }
        }

        // Vortex streaks off both wingtips while pulling hard (synced inputs or high g) at speed.
        float[] surfaces = entity.getControlDeflections();
        boolean pulling = Math.abs(surfaces[0]) > 0.45f || entity.flight().gLoad > 2.5;
        if (!entity.onGround() && airspeed > 1.4 && pulling) {
            // Swing-wing jets move the tips inwards and aft as the wing sweeps back.
            double sweep = type.hasVariableSweep() ? (entity.getWingSweep(1.0f) - 20.0f) / 48.0 : 0.0;
            double tipArm = type.wingtip * (1.0 - 0.45 * sweep);
            for (int side = -1; side <= 1; side += 2) {
                Vec3 streak = worldPoint(entity, orientation, side * tipArm, 0, -2.2 - 2.4 * sweep);
                add(level, ModParticles.WINGTIP_VAPOR.get(), streak, velocity.scale(0.15), random, 0.02);
            }
        }

        // Failure states: smoke below 40% integrity, sick-engine smoke below 70% engine health,
        // exhaust fire below 12%.
        float integrity = entity.getIntegrityFraction();
        float engineCondition = entity.getEngineHealth();
        // The chance rises linearly as integrity falls: 0.6 at 10% integrity and 0.8 at zero.
        if (integrity < 0.4f && random.nextFloat() < (0.4f - integrity) * 2.0f) {
            add(level, ModParticles.DAMAGE_SMOKE.get(),
                    worldPoint(entity, orientation, (random.nextDouble() - 0.5) * 2.0, 0.3, -3.5),
                    velocity.scale(0.1), random, 0.2);
        }
        if (engineCondition < 0.7f) {
            for (Vec3 nozzle : type.nozzles) {
                // Each nozzle smokes with a 20% chance per tick, rising to 50% once engine health
                // is below 30%.
                if (random.nextFloat() < (engineCondition < 0.3f ? 0.5f : 0.2f)) {
                    add(level, ModParticles.DAMAGE_SMOKE.get(),
                            worldPoint(entity, orientation, nozzle.x, nozzle.y, nozzle.z - 0.05),
                            velocity.scale(0.2), random, 0.1);
                }
                if (engineCondition < 0.12f && random.nextFloat() < 0.3f) {
                    add(level, ParticleTypes.FLAME,
                            worldPoint(entity, orientation, nozzle.x, nozzle.y, nozzle.z + 0.05),
                            velocity.scale(0.3), random, 0.05);
                }
            }
        }

        // Low, fast passes kick up dust (or spray over water) behind the aircraft.
        if (airspeed > 0.9 && entity.getAltitudeAboveGround() < 5.0) {
            BlockPos below = BlockPos.containing(entity.getX(),
                    entity.getY() - 0.5 - entity.getAltitudeAboveGround(), entity.getZ());
            BlockState ground = level.getBlockState(below);
            // POOF is used over dry blocks and SPLASH over fluid. The spot is thrown 6 blocks
            // along aft in the horizontal plane with ±3 blocks of scatter.
            ParticleOptions dust = level.getFluidState(below).isEmpty() ? ParticleTypes.POOF : ParticleTypes.SPLASH;
            if (!ground.isAir() || !level.getFluidState(below).isEmpty()) {
                for (int i = 0; i < 2; i++) {
                    Vec3 spot = new Vec3(
                            entity.getX() + aft.x * 6.0 + (random.nextDouble() - 0.5) * 6.0,
                            below.getY() + 1.1,
                            entity.getZ() + aft.z * 6.0 + (random.nextDouble() - 0.5) * 6.0);
                    add(level, dust, spot, velocity.scale(0.1).add(0, 0.05, 0), random, 0.1);
                }
            }
        }
    }

    /**
     * Ship and submarine effects: bow spray and stern wash while surfaced and moving, propwash
     * bubbles at every screw under power, funnel smoke for the destroyer, a snorkel wisp for
     * submarines, and damage smoke.
     */
    private static void navalEffects(AircraftEntity entity, Level level, RandomSource random,
            Quaternionf orientation, Vec3 velocity, Vec3 aft, boolean engineOn, float throttle) {
        AircraftType type = entity.aircraft();
        double bow = type.length * 0.5;
        // The absolute value makes reversing throw the same wake as going ahead. The clamp keeps
        // it usable as a probability below.
        float speed = Math.min(1f, Math.abs(entity.getNavalSpeedFraction()));
        boolean under = entity.isSubmerged();

        // Bow wave: splashes off both sides of the bow, more frequent with speed.
        if (!under && speed > 0.05f) {
            for (int side = -1; side <= 1; side += 2) {
                // Speed doubles as the per-side chance, so a bow at full speed splashes on both
                // sides every tick.
                if (random.nextFloat() < speed) {
                    Vec3 point = worldPoint(entity, orientation,
                            side * type.hitboxWidth * 0.35, 0.1, bow * 0.88);
                    add(level, ParticleTypes.SPLASH, point,
                            velocity.scale(0.2).add(0, 0.12 * speed, 0), random, 0.3);
                    add(level, ParticleTypes.CLOUD, point,
                            velocity.scale(0.1).add(0, 0.02, 0), random, 0.2);
                }
            }
            // Stern wash that grows with speed.
            for (int i = 0; i < 1 + (int) (speed * 3); i++) {
                Vec3 point = worldPoint(entity, orientation,
                        (random.nextDouble() - 0.5) * type.hitboxWidth * 0.6, 0.05,
                        -bow - random.nextDouble() * 4.0);
                // A speed of 1 gives 4 wash particles, alternating splash and bubble pop.
                add(level, i % 2 == 0 ? ParticleTypes.SPLASH : ParticleTypes.BUBBLE_POP, point,
                        aft.scale(0.05), random, 0.4);
            }
        }

        // Propwash bubbles at every screw, surfaced or submerged, while under power.
        if (engineOn && Math.abs(throttle) > 0.05f) {
            for (Vec3 screw : type.nozzles) {
                if (random.nextFloat() < 0.3f + 0.6f * speed) {
                    add(level, ParticleTypes.BUBBLE,
                            worldPoint(entity, orientation, screw.x, screw.y, screw.z - 0.4),
                            aft.scale(0.15).add(0, 0.05, 0), random, 0.2);
                }
            }
        }

        // Funnels, surfaced only.
        if (engineOn && !under) {
            if (type == AircraftType.ARLEIGH_BURKE) {
                // Two stacks; smoke gets denser with speed.
                float smoke = 0.4f + 0.4f * speed;
                // The two stacks sit 5 blocks fore and aft of the centre, 11 blocks above the
                // centre of gravity.
                for (double stackZ : new double[]{5, -5}) {
                    if (random.nextFloat() < smoke) {
                        add(level, ParticleTypes.LARGE_SMOKE,
                                worldPoint(entity, orientation, 0, 11, stackZ),
                                velocity.scale(0.6).add(0, 0.12, 0), random, 0.4);
                    }
                }
            } else if (type.isSubmarine() && random.nextFloat() < 0.35f) {
                // The snorkel: a wispy thread only.
                add(level, ParticleTypes.SMOKE,
                        worldPoint(entity, orientation, type.hitboxWidth * 0.4, 0.3, -bow * 0.8),
                        velocity.scale(0.3).add(0, 0.04, 0), random, 0.1);
            }
        }

        // Damage smoke below 40% integrity, anywhere along the hull.
        if (entity.getIntegrityFraction() < 0.4f && random.nextFloat()
                < (0.4f - entity.getIntegrityFraction()) * 2.0f) {
            add(level, ModParticles.DAMAGE_SMOKE.get(),
                    worldPoint(entity, orientation, (random.nextDouble() - 0.5) * type.hitboxWidth,
                            2.0, (random.nextDouble() - 0.5) * bow),
                    velocity.scale(0.1), random, 0.4);
        }
    }

    /** High-altitude condensation trails, one per engine nozzle. */
    private static void contrails(AircraftEntity entity) {
        Quaternionf orientation = entity.flight().orientation;
        for (Vec3 nozzle : entity.aircraft().nozzles) {
            add(entity.level(), ModParticles.CONTRAIL.get(),
                    worldPoint(entity, orientation, nozzle.x, nozzle.y, nozzle.z - 1.5),
                    entity.flight().velocity.scale(0.02), entity.getRandom(), 0.1);
        }
    }

    /** Dust at both main wheels on the synced touchdown signal, a shake for the crew, and the
     *  repeating damage alarm for the crew. The pending touchdown is consumed before any other
     *  check so it never lingers. */
    private static void touchdownAndAlarm(Minecraft minecraft, AircraftEntity entity) {
        // Scaled by the touchdown-effects realism setting.
        float touchdown = entity.animation().pendingTouchdown
                * com.oblenix.config.F22ClientConfig.realism(
                com.oblenix.config.F22ClientConfig.TOUCHDOWN_EFFECTS);
        entity.animation().pendingTouchdown = 0;
        if (minecraft.player == null) return;
        boolean seated = entity.hasPassenger(minecraft.player);
        if (touchdown > 0 && entity.aircraft().kind != AircraftType.Kind.HELICOPTER
                && !entity.aircraft().isNaval()
                && entity.distanceToSqr(minecraft.player) < EFFECT_RANGE_SQR
                && minecraft.options.particles().get().ordinal() < 2) {
            Quaternionf orientation = entity.flight().orientation;
            RandomSource random = entity.getRandom();
            // One puff per main leg, more with a harder touchdown.
            double trackHalf = Math.max(0.8, entity.aircraft().hitboxWidth * 0.25);
            for (int side = -1; side <= 1; side += 2) {
                Vec3 leg = worldPoint(entity, orientation, side * trackHalf,
                        -entity.cgHeight() + 0.1, -0.6);
                // A touchdown of 0.5 gives 3 + 4 = 7 puffs per leg, and every third puff is large
                // smoke.
                for (int i = 0; i < 3 + (int) (touchdown * 9); i++) {
                    add(entity.level(), i % 3 == 0 ? ParticleTypes.LARGE_SMOKE : ParticleTypes.CLOUD,
                            leg, entity.flight().velocity.scale(0.15).add(0, 0.03, 0),
                            random, 0.25);
                }
            }
        }
        // The crew feels the touchdown, scaled by how hard it was.
        if (seated && touchdown > 0) {
            // The shake ranges from 0.3 for the lightest touch to 1.5 at a touchdown value of 1.
            F22CameraController.addShake(0.3f + touchdown * 1.2f);
        }
        // Damage alarm: beeps at an interval set by the alarm level, higher pitch when severe.
        int alarmLevel = RealismFx.alarmLevel(entity.getIntegrityFraction(), entity.getEngineHealth());
        float alarm = F22ClientConfig.realism(F22ClientConfig.DAMAGE_ALARM);
        // alarmInterval must return a positive value for every alarm level above 0, since a zero
        // interval would make the modulo throw.
        if (seated && alarmLevel > 0 && alarm > 0 && entity.tickCount % RealismFx.alarmInterval(alarmLevel) == 0) {
            // forUI takes pitch before volume: the pitch is 0.6 at alarm level 2 or higher and 0.5
            // below, and the volume is 0.45 times the realism setting, capped at 1.
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.MISSILE_WARNING.get(),
                    alarmLevel >= 2 ? 0.6f : 0.5f, 0.45f * Math.min(1f, alarm)));
        }
    }

    /**
     * Shockwave visuals when the aircraft goes supersonic: a shockwave particle, a vapour ring,
     * camera shake for nearby players and sometimes an explosion puff.
     */
    public static void onSonicBoom(AircraftEntity entity) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) return;

        Level level = entity.level();
        Vec3 nose = entity.position().add(0, entity.cgHeight(), 0);
        level.addParticle(ModParticles.SHOCKWAVE.get(), nose.x, nose.y, nose.z, 0, 0, 0);

        // A vapour ring around the aircraft, moving outwards.
        RandomSource random = entity.getRandom();
        Quaternionf orientation = entity.flight().orientation;
        for (int i = 0; i < 48; i++) {
            double angle = Math.PI * 2 * i / 48;
            Vec3 point = AircraftMath.localToWorld(orientation,
                    Math.cos(angle) * 3.5, Math.sin(angle) * 3.5, -2.5);
            // The ring points lie 2.5 behind the centre, so the outward push also drifts aft. Only
            // the aircraft's horizontal velocity is added.
            Vec3 out = point.normalize().scale(0.35);
            level.addParticle(ModParticles.WINGTIP_VAPOR.get(),
                    nose.x + point.x, nose.y + point.y, nose.z + point.z,
                    out.x + entity.flight().velocity.x * 0.3, out.y,
                    out.z + entity.flight().velocity.z * 0.3);
        }

        // Camera shake that fades linearly with distance, to nothing at 96 blocks.
        double distance = Math.sqrt(minecraft.player.distanceToSqr(nose));
        if (distance < 96) {
            // The shake is 1.6 right at the nose, 0.8 at 48 blocks and nothing at 96.
            F22CameraController.addShake((float) (1.6 * (1.0 - distance / 96.0)));
        }

        if (random.nextBoolean()) {
            level.addParticle(ParticleTypes.EXPLOSION, nose.x, nose.y, nose.z, 0, 0, 0);
        }
    }

    /** Cannon round sound and muzzle flash at the gun port; a small shake for the local pilot. */
    public static void onCannonFired(AircraftEntity entity) {
        F22SoundController.onCannonRound(entity);

        Vec3 port = entity.aircraft().gunPort;
        Vec3 muzzle = worldPoint(entity, entity.flight().orientation,
                port.x, port.y, port.z + 0.3);
        entity.level().addParticle(ModParticles.MUZZLE_FLASH.get(),
                muzzle.x, muzzle.y, muzzle.z,
                entity.flight().velocity.x, entity.flight().velocity.y, entity.flight().velocity.z);
        if (entity.isLocallyPiloted()) {
            F22CameraController.addShake(0.12f);
        }
    }

    /** Camera shake proportional to the impact speed, capped at 2.5. */
    public static void onPilotImpact(AircraftEntity entity, double impactSpeed) {
        // An impact speed of 2 gives 1.8. Speeds of about 2.78 and above all give the cap.
        F22CameraController.addShake((float) Math.min(2.5, impactSpeed * 0.9));
    }

    /** Carrier trap: the LSO grade for the local pilot, a shake for the crew, and sparks and
     *  puffs at the tailhook. */
    public static void onArrestedLanding(AircraftEntity entity) {
        Minecraft minecraft = Minecraft.getInstance();
        if (entity.isLocallyPiloted()) LsoGrader.onTrap(entity);
        if (minecraft.player != null && entity.hasPassenger(minecraft.player)) {
            F22CameraController.addShake(1.4f);
        }
        Quaternionf orientation = entity.flight().orientation;
        RandomSource random = entity.getRandom();
        // The hook sits 0.4 aft-relative of the first nozzle's z, so every type that can trap
        // needs at least one nozzle or get(0) throws.
        Vec3 hook = worldPoint(entity, orientation, 0, -entity.cgHeight() + 0.1,
                entity.aircraft().nozzles.get(0).z + 0.4);
        for (int i = 0; i < 16; i++) {
            Vec3 velocity = new Vec3((random.nextDouble() - 0.5) * 0.3,
                    random.nextDouble() * 0.25, (random.nextDouble() - 0.5) * 0.3);
            add(entity.level(), ParticleTypes.LAVA, hook, velocity, random, 0.3); // sparks
            add(entity.level(), ParticleTypes.POOF, hook, velocity.scale(0.4), random, 0.6);
        }
    }

    // ---- helpers ----

    private static Vec3 worldPoint(AircraftEntity entity, Quaternionf orientation,
                                   double x, double y, double z) {
        // Local offsets are measured from the centre-of-gravity point above the entity's feet, not
        // from its position.
        return entity.position().add(0, entity.cgHeight(), 0)
                .add(AircraftMath.localToWorld(orientation, x, y, z));
    }

    private static void add(Level level, ParticleOptions type, Vec3 at, Vec3 velocity,
                            RandomSource random, double jitter) {
        // Each axis is offset uniformly within ±jitter/2. A jitter of 0 places the particle
        // exactly at the point.
        level.addParticle(type,
                at.x + (random.nextDouble() - 0.5) * jitter,
                at.y + (random.nextDouble() - 0.5) * jitter,
                at.z + (random.nextDouble() - 0.5) * jitter,
                velocity.x, velocity.y, velocity.z);
    }
}
