// Stand-in for the host's com.mojang.serialization.DataResult, written from the mod's calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/** The outcome of an encode or decode: a value, or an error message. */
public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message.get());
    }

    public boolean isSuccess() {
        return error == null;
    }

    public boolean isError() {
        return error != null;
    }

    /** The value when successful (empty for an error or a null value). */
    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<String> errorMessage() {
        return Optional.ofNullable(error);
    }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error);
        return value;
    }

    public <S> DataResult<S> map(Function<? super R, ? extends S> function) {
        return error != null ? new DataResult<>(null, error) : success(function.apply(value));
    }

    @SuppressWarnings("unchecked")
    public <S> DataResult<S> flatMap(Function<? super R, ? extends DataResult<S>> function) {
        return error != null ? new DataResult<>(null, error) : (DataResult<S>) function.apply(value);
    }

    @Override
    public String toString() {
        return error != null ? "DataResult.error[" + error + "]" : "DataResult.success[" + value + "]";
    }
}
