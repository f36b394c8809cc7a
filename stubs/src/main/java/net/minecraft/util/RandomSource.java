// Stand-in for the host's net.minecraft.util.RandomSource, written from the mod's calls.
package net.minecraft.util;

import java.util.Random;

/** A seeded random stream over java.util.Random. */
public class RandomSource {
    /** Seeds of new sources, from one world seed, so a run of the stand-in repeats itself. */
    private static final Random SEEDS = new Random(Long.getLong("oblenix.seed", 0L));
    private final Random random;

    protected RandomSource(long seed) {
        this.random = new Random(seed);
    }

    public static RandomSource create() {
        synchronized (SEEDS) {
            return new RandomSource(SEEDS.nextLong());
        }
    }

    public static RandomSource create(long seed) {
        return new RandomSource(seed);
    }

    public int nextInt(int bound) {
        return random.nextInt(bound);
    }

    public long nextLong() {
        return random.nextLong();
    }

    public boolean nextBoolean() {
        return random.nextBoolean();
    }

    public float nextFloat() {
        return random.nextFloat();
    }

    public double nextDouble() {
        return random.nextDouble();
    }

    public double nextGaussian() {
        return random.nextGaussian();
    }

    /** A value around {@code mode}, spread up to {@code deviation} either way (peaked at the mode). */
    public double triangle(double mode, double deviation) {
        return mode + deviation * (nextDouble() - nextDouble());
    }

    public float triangle(float mode, float deviation) {
        return mode + deviation * (nextFloat() - nextFloat());
    }
}
