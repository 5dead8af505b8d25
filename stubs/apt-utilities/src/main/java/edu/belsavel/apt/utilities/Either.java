/* Stand-in for the maker's APT utilities: a value that is either a Left (usually an error) or a Right (a result). */
package edu.belsavel.apt.utilities;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * Holds exactly one of a left value or a right value. By convention the left is the failure
 * (for example an error message) and the right is the result.
 */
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

    public boolean isLeft() {
        return !fIsRight;
    }

    public boolean isRight() {
        return fIsRight;
    }

    /**
     * Hands the value to onRight when this is a Right, else to onLeft. Exactly one is called.
     */
    public void apply(Consumer<? super R> onRight, Consumer<? super L> onLeft) {
        if (fIsRight) {
            onRight.accept(fRight);
        } else {
            onLeft.accept(fLeft);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Either)) {
            return false;
        }
        Either<?, ?> other = (Either<?, ?>) o;
        return fIsRight == other.fIsRight && Objects.equals(fLeft, other.fLeft) && Objects.equals(fRight, other.fRight);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fIsRight, fLeft, fRight);
    }

    @Override
    public String toString() {
        return fIsRight ? "Right(" + fRight + ")" : "Left(" + fLeft + ")";
    }
}
