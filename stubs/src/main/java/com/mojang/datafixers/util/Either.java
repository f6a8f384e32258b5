// Stand-in for Mojang's DataFixerUpper (com.mojang.datafixers.util.Either); not the library itself.
package com.mojang.datafixers.util;

import java.util.function.Consumer;

/** One of two values: a left or a right. */
public final class Either<L, R> {
    private final L left;
    private final R right;

    private Either(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(value, null);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(null, value);
    }

    public Either<L, R> ifLeft(Consumer<? super L> action) {
        // Unlike DataFixerUpper, skips a null left.
        if (left != null) action.accept(left);
        return this;
    }
}
