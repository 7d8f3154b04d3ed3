// Stand-in for DataFixerUpper's DataResult: only the members BrilaLio calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) { this.value = value; this.error = error; }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    /**
     * No partial results here: an error never carries a value, unlike DFU's error(message,
     * partial).
     */
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message); }

    public boolean isError() { return error != null; }
    public Optional<R> result() { return error == null ? Optional.ofNullable(value) : Optional.empty(); }
    public Optional<String> errorMessage() { return error == null ? Optional.empty() : Optional.of(error.get()); }
    public R getOrThrow() { if (error != null) throw new IllegalStateException(error.get()); return value; }
    @SuppressWarnings("unchecked")
    public <T> DataResult<T> map(Function<? super R, ? extends T> f) { return error != null ? (DataResult<T>) this : success(f.apply(value)); }
    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> f) { return error != null ? (DataResult<T>) this : f.apply(value); }
    @Override public String toString() { return error != null ? "DataResult.Error[" + error.get() + "]" : "DataResult.Success[" + value + "]"; }
}
