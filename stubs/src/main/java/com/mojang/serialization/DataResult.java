// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization.DataResult); not the library itself.
package com.mojang.serialization;

import java.util.Optional;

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

    /**
     * Keeps no partial result, unlike DataFixerUpper's errors.
     */
    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message == null ? "error" : message);
    }

    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }
}
