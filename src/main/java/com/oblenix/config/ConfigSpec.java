/*
 * Declares config entries as typed objects that each hold a path of section names, a comment, a
 * default and, for numbers, a clamping range. A Builder collects entries in definition order,
 * tracking the current section path and pending comments through push, pop and comment, and build
 * freezes them into a ConfigSpec. Each Entry reads through a replaceable supplier and writes
 * through a replaceable consumer. Until these are rebound, an entry holds its default in memory
 * and set swaps in the new value. The spec itself only forwards isLoaded and save to callbacks
 * bound from outside, which default to false and to doing nothing.
 */
package com.oblenix.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * A tiny, dependency-free config layer: a spec is a declarative list of entries, each with a
 * key, comment, default and (for numbers) a range.
 *
 * <p>Each entry knows its value. Readers use {@code Supplier.get}; how values are read and
 * written can be rebound with {@code bind} and {@code bindSetter}.
 */
public final class ConfigSpec {
    /**
     * Unmodifiable view over the list that build creates, in the order the entries were defined.
     */
    private final List<Entry<?>> entries;
    /**
     * Reports false until bindLoaded replaces it.
     */
    private Supplier<Boolean> loaded = () -> false;
    private Runnable saver = () -> {};

    private ConfigSpec(List<Entry<?>> entries) {
        this.entries = Collections.unmodifiableList(entries);
    }

    public List<Entry<?>> entries() {
        return entries;
    }

    /** Whether the values have been loaded, as reported by the bound check. */
    public boolean isLoaded() {
        return loaded.get();
    }

    public void bindLoaded(Supplier<Boolean> loaded) {
        this.loaded = loaded;
    }

    public void bindSaver(Runnable saver) {
        this.saver = saver;
    }

    /** Runs the bound saver. */
    public void save() {
        saver.run();
    }

    public enum Kind { DOUBLE, INT, BOOLEAN, STRING }

    /** Common contract of every entry; also reads like a {@code Supplier<T>}. */
    public static class Entry<T> implements Supplier<T> {
        public final List<String> path;
        public final String key;
        public final String comment;
        public final List<String> sectionComments;
        public final Kind kind;
        public final T defaultValue;
        public final T min, max; // null for non-numeric entries

        /**
         * Source for get. It starts as the default and is replaced by bind or, under the default
         * setter, by each set.
         */
        private Supplier<T> backing;
        private Consumer<T> setter;

        Entry(List<String> path, List<String> sectionComments, String key, String comment, Kind kind,
                T defaultValue, T min, T max) {
            // The builder passes its live path list, so the path is copied here; sectionComments
            // arrives already copied by the builder.
            this.path = List.copyOf(path);
            this.sectionComments = sectionComments;
            this.key = key;
            this.comment = comment;
            this.kind = kind;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.backing = () -> defaultValue;
            // Unless bindSetter has replaced this setter, set installs a constant supplier for the
            // new value, replacing any supplier installed by bind.
            this.setter = value -> this.backing = () -> value; // by default, keep the value in memory
        }

        @Override
        public T get() {
            return backing.get();
        }

        public void bind(Supplier<T> backing) {
            this.backing = backing;
        }

        public void bindSetter(Consumer<T> setter) {
            this.setter = setter;
        }

        public void set(T value) {
            setter.accept(value);
        }

        /**
         * Example: path [flight_style, custom] with key rate gives flight_style.custom.rate; an
         * empty path gives the key alone.
         */
        public String fullKey() {
            return path.isEmpty() ? key : String.join(".", path) + "." + key;
        }

        /** Parse and clamp a raw value; null when malformed. */
        @SuppressWarnings("unchecked")
        public T parse(String raw) {
            // raw must not be null; surrounding whitespace is dropped before parsing for every
            // kind.
            String s = raw.trim();
            try {
                return switch (kind) {
                    // Numbers are clamped rather than rejected. With a range of 0.05 to 5.0, "9"
                    // becomes 5.0 and "0" becomes 0.05, while "abc" throws NumberFormatException
                    // and yields null.
                    case DOUBLE -> (T) Double.valueOf(
                            Math.max((Double) min, Math.min((Double) max, Double.parseDouble(s))));
                    case INT -> (T) Integer.valueOf(
                            Math.max((Integer) min, Math.min((Integer) max, Integer.parseInt(s))));
                    // Only true or false, in any letter case, are accepted; yes, 1 or an empty
                    // string give null.
                    case BOOLEAN -> s.equalsIgnoreCase("true") ? (T) Boolean.TRUE
                            : s.equalsIgnoreCase("false") ? (T) Boolean.FALSE : null;
                    // One pair of enclosing double quotes is removed, so a quoted FULL becomes
                    // FULL. A lone quote character is kept as it is, because it is shorter than
                    // two characters.
                    case STRING -> (T) (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")
                            ? s.substring(1, s.length() - 1) : s);
                };
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    public static final class DoubleValue extends Entry<Double> {
        DoubleValue(List<String> path, List<String> sc, String key, String comment, double def, double min, double max) {
            super(path, sc, key, comment, Kind.DOUBLE, def, min, max);
        }
    }

    public static final class IntValue extends Entry<Integer> {
        IntValue(List<String> path, List<String> sc, String key, String comment, int def, int min, int max) {
            super(path, sc, key, comment, Kind.INT, def, min, max);
        }
    }

    public static final class BooleanValue extends Entry<Boolean> {
        BooleanValue(List<String> path, List<String> sc, String key, String comment, boolean def) {
            // Non-numeric kinds carry null bounds; parse reads min and max only for DOUBLE and
            // INT.
            super(path, sc, key, comment, Kind.BOOLEAN, def, null, null);
        }
    }

    public static final class StringValue extends Entry<String> {
        StringValue(List<String> path, List<String> sc, String key, String comment, String def) {
            super(path, sc, key, comment, Kind.STRING, def, null, null);
        }
    }

    /** Spec builder; sections are entered with {@link #push} and left with {@link #pop}. */
    public static final class Builder {
        private final List<Entry<?>> entries = new ArrayList<>();
        private final List<String> path = new ArrayList<>();
        private final List<String> sectionComments = new ArrayList<>();
        /**
         * Comment for the next push or define. takeComment hands it over once and resets it to
         * empty, so an entry without a preceding comment call gets "".
         */
        private String pendingComment = "";

        public Builder comment(String comment) {
            this.pendingComment = comment;
            return this;
        }

        public Builder push(String section) {
            path.add(section);
            // sectionComments stays index-aligned with path and holds the comment given for each
            // open section.
            sectionComments.add(takeComment());
            return this;
        }

        public Builder pop() {
            // Removes the innermost section and its comment; calling pop with no open section
            // throws IndexOutOfBoundsException.
            path.remove(path.size() - 1);
            sectionComments.remove(sectionComments.size() - 1);
            return this;
        }

        public DoubleValue defineInRange(String key, double def, double min, double max) {
            // Each entry takes a snapshot of the section comments now, so later push or pop calls
            // do not change them.
            return add(new DoubleValue(path, List.copyOf(sectionComments), key, takeComment(), def, min, max));
        }

        public IntValue defineInRange(String key, int def, int min, int max) {
            return add(new IntValue(path, List.copyOf(sectionComments), key, takeComment(), def, min, max));
        }

        public BooleanValue define(String key, boolean def) {
            return add(new BooleanValue(path, List.copyOf(sectionComments), key, takeComment(), def));
        }

        public StringValue define(String key, String def) {
            return add(new StringValue(path, List.copyOf(sectionComments), key, takeComment(), def));
        }

        public ConfigSpec build() {
            // Copied so that entries added to the builder after build do not reach the returned
            // spec.
            return new ConfigSpec(new ArrayList<>(entries));
        }

        private <E extends Entry<?>> E add(E entry) {
            entries.add(entry);
            return entry;
        }

        private String takeComment() {
            String c = pendingComment;
            pendingComment = "";
            return c;
        }
    }
}
