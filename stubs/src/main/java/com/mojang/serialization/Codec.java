// Stand-in for the host's com.mojang.serialization.Codec, written from the mod's calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/** Encodes values of type {@code A} into a {@link DynamicOps} format and decodes them back. */
public interface Codec<A> {
    Codec<Boolean> BOOL = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean value) {
            return DataResult.success(ops.createBoolean(value));
        }

        @Override
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }
    };
    Codec<Integer> INT = numeric(Number::intValue);
    Codec<Float> FLOAT = numeric(Number::floatValue);
    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String value) {
            return DataResult.success(ops.createString(value));
        }

        @Override
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }
    };

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    private static <N extends Number> Codec<N> numeric(Function<Number, N> convert) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, N value) {
                return DataResult.success(ops.createNumeric(value));
            }

            @Override
            public <T> DataResult<N> parse(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(convert);
            }
        };
    }

    /** The value under key {@code name} of a map; decoding fails when the key is absent. */
    default MapCodec<A> fieldOf(String name) {
        return field(name, false, null);
    }

    /** Like {@link #fieldOf}, but an absent key decodes as {@code defaultValue}, which is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return field(name, true, defaultValue);
    }

    private MapCodec<A> field(String name, boolean optional, A defaultValue) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return optional ? DataResult.success(defaultValue) : DataResult.error(() -> "No key " + name);
                }
                return codec.parse(ops, value);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
                if (optional && Objects.equals(value, defaultValue)) return DataResult.success(out);
                return codec.encodeStart(ops, value).map(t -> {
                    out.put(name, t);
                    return out;
                });
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> codec = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> values) {
                List<T> out = new ArrayList<>(values.size());
                for (A value : values) {
                    DataResult<T> encoded = codec.encodeStart(ops, value);
                    if (encoded.isError()) return encoded;
                    out.add(encoded.getOrThrow());
                }
                return DataResult.success(ops.createList(out));
            }

            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(list -> {
                    List<A> out = new ArrayList<>(list.size());
                    for (T element : list) {
                        DataResult<A> decoded = codec.parse(ops, element);
                        // The first element that fails ends decoding with that element's message
                        // and no partial list, whereas the library's list codec keeps the elements
                        // that did decode as a partial result.
                        if (decoded.isError()) return decoded.map(a -> out);
                        out.add(decoded.getOrThrow());
                    }
                    return DataResult.success(out);
                });
            }
        };
    }

    /** Converts both ways with checks: {@code to} after decoding, {@code from} before encoding. */
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> codec = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
                return from.apply(value).flatMap(a -> codec.encodeStart(ops, a));
            }

            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return codec.parse(ops, input).flatMap(a -> to.apply(a).map(s -> (S) s));
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    /** Fails decoding and encoding of values the check rejects. */
    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check::apply, check::apply);
    }

    /** A map holding the fields of {@code first} (tried first) or of {@code second}. */
    static <F, S> MapCodec<Either<F, S>> mapEither(MapCodec<F> first, MapCodec<S> second) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Either<F, S>> decode(DynamicOps<T> ops, Map<String, T> input) {
                DataResult<F> left = first.decode(ops, input);
                if (left.isSuccess()) return left.map(Either::left);
                DataResult<S> right = second.decode(ops, input);
                if (right.isSuccess()) return right.map(Either::right);
                return DataResult.error(() -> left.errorMessage().orElse("") + "; " + right.errorMessage().orElse(""));
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Either<F, S> value, DynamicOps<T> ops, Map<String, T> out) {
                return value.map(f -> first.encode(f, ops, out), s -> second.encode(s, ops, out));
            }
        };
    }
}
