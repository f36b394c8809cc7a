// Stand-in for the host's net.minecraft.util.random.WeightedList, written from the mod's calls.
package net.minecraft.util.random;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.util.RandomSource;

/** Values with integer weights, drawn at random in proportion to their weight. */
public final class WeightedList<E> {
    private final List<E> values;
    private final List<Integer> weights;
    private final int totalWeight;

    private WeightedList(List<E> values, List<Integer> weights) {
        this.values = List.copyOf(values);
        this.weights = List.copyOf(weights);
        this.totalWeight = weights.stream().mapToInt(Integer::intValue).sum();
    }

    public static <E> Builder<E> builder() {
        return new Builder<>();
    }

    public Optional<E> getRandom(RandomSource random) {
        if (totalWeight <= 0) return Optional.empty();
        int pick = random.nextInt(totalWeight);
        for (int i = 0; i < values.size(); i++) {
            pick -= weights.get(i);
            if (pick < 0) return Optional.of(values.get(i));
        }
        return Optional.empty();
    }

    public static final class Builder<E> {
        private final List<E> values = new ArrayList<>();
        private final List<Integer> weights = new ArrayList<>();

        public Builder<E> add(E value) {
            return add(value, 1);
        }

        public Builder<E> add(E value, int weight) {
            // This stub silently drops weights of zero or below, while the game's weighted entry
            // throws on a negative weight.
            if (weight > 0) {
                values.add(value);
                weights.add(weight);
            }
            return this;
        }

        public WeightedList<E> build() {
            return new WeightedList<>(values, weights);
        }
    }
}
