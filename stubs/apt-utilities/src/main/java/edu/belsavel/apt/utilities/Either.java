/* Stand-in for the maker's APT utilities: a value that is either a Left (usually an error) or a Right (a result). */
package edu.belsavel.apt.utilities;

import java.util.function.Consumer;

public final class Either<L, R> {

    private final L fLeft;

    private final R fRight;

    private final boolean fIsRight;

    private Either(L left, R right, boolean isRight) {
        fLeft = left;
        fRight = right;
        fIsRight = isRight;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(value, null, false);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(null, value, true);
    }

    public void apply(Consumer<? super R> onRight, Consumer<? super L> onLeft) {
        if (fIsRight) {
            onRight.accept(fRight);
        } else {
            onLeft.accept(fLeft);
        }
    }

    @Override
    public String toString() {
        return fIsRight ? "Right(" + fRight + ")" : "Left(" + fLeft + ")";
    }
}
