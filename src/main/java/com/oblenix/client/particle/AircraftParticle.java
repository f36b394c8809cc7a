package com.oblenix.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

/**
 * One configurable world particle behind the combat visuals: engine exhaust,
 * afterburner sparks, damage and wreck smoke, burning debris, chaff, flares,
 * missile trails, muzzle flashes and the shockwave. Each instance is a moving
 * {@link SingleQuadParticle}. {@link Style#WRECK_DEBRIS} shards are
 * {@linkplain Style#solid solid}: they collide with blocks, spin while in the
 * air and are drawn in the opaque layer through {@link #getLayer()}.
 */
public class AircraftParticle extends SingleQuadParticle {
    /**
     * One entry per behaviour.
     */
    public enum Style {
        //                                      life      size   rise  drag   bright colour alpha
        JET_EXHAUST(18, 26, 0.35f, 1.4f, 0.55f, 0.93f, false, 0.96f, 0.94f, 0.92f, 0.14f),
        AFTERBURNER_SPARK(5, 9, 0.12f, 0.5f, 0f, 0.85f, true, 1f, 0.75f, 0.35f, 0.9f),
        WINGTIP_VAPOR(20, 34, 0.25f, 0.8f, 0f, 0.9f, false, 1f, 1f, 1f, 0.45f),
        SHOCKWAVE(16, 16, 3.5f, 7f, 0f, 1f, true, 1f, 1f, 1f, 0.85f),
        MUZZLE_FLASH(2, 3, 0.5f, 0.8f, 0f, 0.5f, true, 1f, 0.9f, 0.55f, 1f),
        MISSILE_SMOKE(40, 70, 0.4f, 2.4f, 0.2f, 0.96f, false, 0.92f, 0.92f, 0.92f, 0.55f),
        FLARE_SMOKE(90, 140, 0.5f, 3.4f, 0.08f, 0.95f, false, 0.97f, 0.97f, 0.95f, 0.62f),
        DAMAGE_SMOKE(30, 50, 0.6f, 2.2f, 0.6f, 0.95f, false, 0.18f, 0.17f, 0.16f, 0.7f),
        WRECK_SMOKE(110, 170, 1.4f, 7.5f, 1.1f, 0.965f, false, 0.13f, 0.12f, 0.11f, 0.82f),
        /** Physical debris - tumbles, falls under gravity and collides with blocks. */
        WRECK_DEBRIS(50, 90, 0.34f, 0.26f, -48f, 0.985f, false, 0.40f, 0.42f, 0.44f, 1f, true),
        CHAFF(40, 70, 0.07f, 0.05f, -0.15f, 0.92f, true, 0.85f, 0.87f, 0.90f, 0.9f),
        CONTRAIL(160, 240, 0.35f, 3.2f, 0f, 0.9f, false, 1f, 1f, 1f, 0.5f),
        SEAT_ROCKET(4, 7, 0.45f, 0.1f, 0f, 0.82f, true, 1f, 0.72f, 0.32f, 1f),
        /** Coloured display smoke. */
        SHOW_SMOKE_RED(90, 140, 0.6f, 3.6f, 0.05f, 0.95f, false, 0.88f, 0.19f, 0.16f, 0.75f),
        SHOW_SMOKE_BLUE(90, 140, 0.6f, 3.6f, 0.05f, 0.95f, false, 0.16f, 0.36f, 0.85f, 0.75f),
        SHOW_SMOKE_YELLOW(90, 140, 0.6f, 3.6f, 0.05f, 0.95f, false, 0.95f, 0.82f, 0.18f, 0.75f);

        final int minLife, maxLife;
        /** Quad size at birth and at death, linearly interpolated. */
        final float startSize, endSize;
        /** Upward acceleration - positive rises, negative falls. */
        final float rise;
        /** Per-tick velocity multiplier. */
        final float friction;
        /** Self-lit (fire, sparks, flashes) and so immune to world light. */
        final boolean fullBright;
        final float r, g, b, alpha;
        /** Debris: collides with blocks, spins in the air and draws opaque. */
        final boolean solid;

        /**
         * The short constructor sets solid to false, so WRECK_DEBRIS is the only solid style.
         */
        Style(final int minLife, final int maxLife, final float startSize, final float endSize, final float rise,
              final float friction, final boolean fullBright, final float r, final float g, final float b,
              final float alpha) {
            this(minLife, maxLife, startSize, endSize, rise, friction, fullBright, r, g, b, alpha, false);
        }

        Style(final int minLife, final int maxLife, final float startSize, final float endSize, final float rise,
              final float friction, final boolean fullBright, final float r, final float g, final float b,
              final float alpha, final boolean solid) {
            this.minLife = minLife;
            this.maxLife = maxLife;
            this.startSize = startSize;
            this.endSize = endSize;
            this.rise = rise;
            this.friction = friction;
            this.fullBright = fullBright;
            this.r = r;
            this.g = g;
            this.b = b;
            this.alpha = alpha;
            this.solid = solid;
        }
    }

    private final Style style;
    private final SpriteSet sprites;
    private final float baseAlpha;
    private final float spin;
    private final boolean burning;

    protected AircraftParticle(final ClientLevel level, final double x, final double y, final double z,
                               final double vx, final double vy, final double vz, final Style style,
                               final SpriteSet sprites) {
        super(level, x, y, z, 0, 0, 0, sprites.first());
        this.style = style;
        this.sprites = sprites;
        // Velocity is set after the super call, so the particle moves with exactly the given
        // speeds whatever the base constructor does with its own zero speeds.
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        // Lifetime is drawn uniformly from minLife to maxLife inclusive; for JET_EXHAUST,
        // nextInt(9) gives 18 to 26 ticks. Equal bounds skip the draw, since nextInt needs a
        // positive bound, so SHOCKWAVE always lives 16 ticks.
        this.lifetime = style.minLife + (style.maxLife > style.minLife
                ? this.random.nextInt(style.maxLife - style.minLife + 1) : 0);
        this.friction = style.friction;
        // A positive rise gives negative gravity, so smoke accelerates upward. WRECK_DEBRIS's rise
        // of -48 becomes a gravity of 0.96, which makes it fall.
        this.gravity = -style.rise * 0.02f;
        // Only solid styles collide with blocks, and onGround in tick() depends on this.
        this.hasPhysics = style.solid;

        // Slight colour jitter (larger for debris shards so every chunk of the
        // wreck looks different).
        float jitter = 0.9f + this.random.nextFloat() * 0.1f;
        // Debris jitter runs from 0.35 to 1.1 and can brighten a shard. For example, 0.44 times
        // 1.1 is about 0.48 blue. Other styles only darken slightly, from 0.9 to 1.0.
        if (style == Style.WRECK_DEBRIS) {
            jitter = 0.35f + this.random.nextFloat() * 0.75f;
        }
        this.setColor(style.r * jitter, style.g * jitter, style.b * jitter);
        this.baseAlpha = style.alpha;
        this.alpha = style.alpha;
        // Solid shards vary in size from 0.6 to 1.4 times startSize: 0.204 to 0.476 for
        // WRECK_DEBRIS. tick() never resizes them.
        this.quadSize = style.startSize * (style.solid ? 0.6f + this.random.nextFloat() * 0.8f : 1f);

        // Solid debris gets a random spin rate; every particle starts at a random roll.
        this.spin = style.solid ? (this.random.nextFloat() - 0.5f) * 0.6f : 0f;
        this.roll = this.random.nextFloat() * Mth.TWO_PI;
        // Matching oRoll avoids an interpolated sweep on the first frame.
        this.oRoll = this.roll;
        // Some debris burns and trails smoke while falling.
        this.burning = style == Style.WRECK_DEBRIS && this.random.nextFloat() < 0.4f;

        if (style.solid) {
            // Each shard picks a random sprite from the set.
            this.setSprite(sprites.get(this.random));
        } else {
            this.setSpriteFromAge(sprites);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // super.tick() may have removed the particle when its age reached its lifetime, so nothing
        // more is updated.
        if (this.removed) {
            return;
        }
        final float progress = (float) this.age / (float) this.lifetime;
        if (style.solid) {
            // A shard spins while airborne; on the ground it stops spinning and
            // loses horizontal speed every tick.
            this.oRoll = this.roll;
            if (!this.onGround) {
                this.roll += this.spin;
            } else {
                // Grounded shards keep 0.6 of their horizontal speed per tick, about 8% after 5
                // ticks.
                this.xd *= 0.6D;
                this.zd *= 0.6D;
            }
            // Hold near full opacity, then fade out near the end.
            this.alpha = this.baseAlpha * (1f - progress * progress * progress * progress);
            // Burning shards trail smoke, and sometimes a flame, while airborne.
            if (this.burning && !this.onGround && this.random.nextFloat() < 0.7f) {
                this.level.addParticle(ParticleTypes.LARGE_SMOKE,
                        this.x, this.y, this.z, 0D, 0.02D, 0D);
                if (this.random.nextFloat() < 0.35f) {
                    this.level.addParticle(ParticleTypes.FLAME,
                            this.x, this.y, this.z, 0D, 0D, 0D);
                }
            }
            // Returning here keeps solid shards at their random size and skips sprite animation.
            return;
        }
        // Grow and fade over the whole life; sprite sheets (where present) animate too.
        this.quadSize = Mth.lerp(progress, style.startSize, style.endSize);
        // The quadratic fade leaves 75% of alpha at half life.
        this.alpha = this.baseAlpha * (1f - progress * progress);
        // Green and blue decay each tick toward floors of 0.2 and 0.05, so sparks cool toward red.
        if (style == Style.AFTERBURNER_SPARK || style == Style.SEAT_ROCKET) {
            this.gCol = Math.max(0.2f, this.gCol * 0.9f);
            this.bCol = Math.max(0.05f, this.bCol * 0.8f);
        }
        this.setSpriteFromAge(sprites);
    }

    protected Layer getLayer() {
        // Solid debris draws opaque; everything else stays translucent.
        return style.solid ? Layer.OPAQUE : Layer.TRANSLUCENT;
    }

    @Override
    protected int getLightCoords(final float partialTick) {
        // 15728880 is full block and sky light.
        return style.fullBright ? 15728880 : super.getLightCoords(partialTick);
    }

    /** Factory creating particles of one {@link Style}. */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final Style style;

        public Provider(final SpriteSet sprites, final Style style) {
            this.sprites = sprites;
            this.style = style;
        }

        @Nullable
        @Override
        public Particle createParticle(final SimpleParticleType type,
                                       final ClientLevel level,
                                       final double x, final double y, final double z,
                                       final double xSpeed, final double ySpeed, final double zSpeed,
                                       final RandomSource random) {
            return new AircraftParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, style, sprites);
        }
    }
}
