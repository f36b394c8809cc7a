package com.oblenix.client.effect;

import com.oblenix.Compat;
import com.oblenix.client.camera.F22CameraController;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.registry.ModParticles;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Crash effects: a catastrophic explosion cloud with debris, plus wreck fires that
 * keep burning at the crash site. Everything is client-side and cosmetic.
 */
public final class WreckEffects {
    private WreckEffects() {}

    /** How long a wreck keeps burning at the crash site. */
    private static final int FIRE_TICKS = 20 * 14;

    /**
     * Wreck fires last beyond the explosion call, so they are kept here and ticked from tick().
     * They belong to the level in firesLevel and are cleared once that level changes.
     */
    private static final List<WreckFire> FIRES = new ArrayList<>();
    /**
     * This is the level the entries in FIRES were spawned in. It is null when there are no fires
     * or after a world switch has cleared them.
     */
    private static ClientLevel firesLevel;

    private static final double SHAKE_RANGE = 96.0;

    private static final class WreckFire {
        final Vec3 position;
        int age;

        WreckFire(Vec3 position) {
            this.position = position;
        }
    }

    /** Spawns the explosion cloud for {@code jet} and leaves a wreck fire at the crash site. */
    public static void onCatastrophicExplosion(AircraftEntity jet) {
        Minecraft mc = Minecraft.getInstance();
        // Runs only on the client-side entity, and only with a local player, since the shake below
        // needs the player's distance.
        if (!(jet.level() instanceof ClientLevel level) || mc.player == null) {
            return;
        }

        RandomSource r = jet.getRandom();
        Vec3 cg = jet.position().add(0.0, jet.cgHeight(), 0.0);
        // The crash camera supplies a slow-down factor for the particle speeds.
        float cam = F22CameraController.crashCam(jet, cg);
        // Debris still carries part of the jet's momentum, so the cloud trails it.
        Vec3 wind = jet.flight().velocity.scale(0.25 * cam);
        // Honour the user's particle-amount setting (debris emission can't hide itself).
        boolean limited = mc.options.particles().get().ordinal() >= ParticleStatus.DECREASED.ordinal();
        // The ordinal check catches both DECREASED and MINIMAL, which halve every count by integer
        // division: 36→18, 110→55, 70→35, 24→12.
        int scale = limited ? 2 : 1;

        // 1) One big flash in the core of the cloud.
        level.addParticle(Compat.flash(), cg.x, cg.y, cg.z, 0.0, 0.0, 0.0);

        // 2) A vanilla explosion cloud, matching the catastrophic-explosion size.
        for (int i = 0; i < 36 / scale; i++) {
            Vec3 o = cg.add(r.nextGaussian() * 2.2, r.nextGaussian() * 1.4, r.nextGaussian() * 2.2);
            level.addParticle(ParticleTypes.EXPLOSION, o.x, o.y, o.z, 0.0, 0.0, 0.0);
        }

        // 3) Debris particles flung outward and upward.
        for (int i = 0; i < 110 / scale; i++) {
            // The vertical part is at least 0.35 before normalising, so debris always leaves
            // upward. Normalising then leaves the speed to set the magnitude alone.
            Vec3 d = new Vec3(r.nextGaussian(), Math.abs(r.nextGaussian()) * 0.9 + 0.35, r.nextGaussian()).normalize();
            double speed = (0.35 + r.nextDouble() * 1.1) * cam;
            Vec3 v = d.scale(speed).add(wind);
            level.addAlwaysVisibleParticle(ModParticles.WRECK_DEBRIS.get(), true,
                    cg.x, cg.y, cg.z, v.x, v.y, v.z);
        }

        // 4) Burning wreckage strewn low, plus a thickening smoke plume.
        for (int i = 0; i < 70 / scale; i++) {
            Vec3 d = new Vec3(r.nextGaussian(), r.nextGaussian() * 0.6 + 0.2, r.nextGaussian()).normalize();
            Vec3 v = d.scale((0.15 + r.nextDouble() * 0.45) * cam);
            level.addParticle(ParticleTypes.FLAME, cg.x, cg.y, cg.z, v.x, v.y, v.z);
        }
        for (int i = 0; i < 24 / scale; i++) {
            Vec3 o = cg.add(r.nextGaussian() * 2.5, r.nextDouble() * 2.0, r.nextGaussian() * 2.5);
            level.addAlwaysVisibleParticle(ModParticles.WRECK_SMOKE.get(), true, o.x, o.y, o.z,
                    r.nextGaussian() * 0.05, 0.05 + r.nextDouble() * 0.05, r.nextGaussian() * 0.05);
        }

        // 5) The impact itself: a heavy shake for a nearby player, and a standing
        //    fire column on the ground below the explosion.
        double d = mc.player.position().distanceTo(cg);
        if (d < SHAKE_RANGE) {
            // The shake falls off linearly: 3.0 at the blast, 1.5 at 48 blocks, and none from 96
            // blocks out.
            F22CameraController.addShake((float) (3.0 * (1.0 - d / SHAKE_RANGE)));
        }

        int gy = level.getHeight(Heightmap.Types.MOTION_BLOCKING,
                (int) Math.floor(cg.x), (int) Math.floor(cg.z));
        // The fire sits 0.2 above the heightmap top, but never above the blast centre. A jet that
        // blew up below a roof keeps its own height.
        double fy = Math.min(cg.y, gy + 0.2);
        // A fire from a new level drops the old level's fires first, so none is drawn at stale
        // coordinates.
        if (firesLevel != level) {
            FIRES.clear();
            firesLevel = level;
        }
        FIRES.add(new WreckFire(new Vec3(cg.x, fy, cg.z)));
    }

    /** Keeps the wreck fires burning; called every client tick. */
    public static void tick(Minecraft mc) {
        if (FIRES.isEmpty()) {
            return;
        }
        // Leaving the world or switching levels discards every fire instead of spawning them in
        // the wrong level.
        if (mc.level == null || mc.level != firesLevel) {
            FIRES.clear();
            firesLevel = null;
            return;
        }
        // While paused, ages stop advancing, so fires resume where they left off.
        if (mc.isPaused()) {
            return;
        }
        ClientLevel level = mc.level;
        RandomSource r = level.getRandom();

        Iterator<WreckFire> it = FIRES.iterator();
        while (it.hasNext()) {
            WreckFire fire = it.next();
            fire.age++;
            // Each fire lives FIRE_TICKS = 280 ticks and is removed on its 281st tick.
            if (fire.age > FIRE_TICKS) {
                it.remove();
                continue;
            }
            // For example, at age 140 t is 0.5.
            float t = 1.0F - fire.age / (float) FIRE_TICKS; // 1 = fresh, 0 = out
            Vec3 o = fire.position;

            // Smoke column, thinning out as the fire dies down.
            if (r.nextFloat() < 0.35F + 0.65F * t) {
                level.addAlwaysVisibleParticle(ModParticles.WRECK_SMOKE.get(), true,
                        o.x + r.nextGaussian() * 1.2, o.y + 0.5, o.z + r.nextGaussian() * 1.2,
                        r.nextGaussian() * 0.02, 0.08 + r.nextDouble() * 0.06, r.nextGaussian() * 0.02);
            }
            // The wreck itself: flames that become rarer with the fading fire.
            if (r.nextFloat() < t) {
                level.addParticle(ParticleTypes.FLAME,
                        o.x + r.nextGaussian() * 1.4, o.y + r.nextDouble() * 0.8,
                        o.z + r.nextGaussian() * 1.4, 0.0, 0.03, 0.0);
            }
            // Lava drips have at most a 10% chance per tick, when the fire is fresh.
            if (r.nextFloat() < 0.10F * t) {
                level.addParticle(ParticleTypes.LAVA,
                        o.x + r.nextGaussian(), o.y + 0.3, o.z + r.nextGaussian(), 0.0, 0.0, 0.0);
            }
        }
    }
}
