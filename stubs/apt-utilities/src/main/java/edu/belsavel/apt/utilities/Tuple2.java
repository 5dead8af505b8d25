/* Stand-in for the maker's APT utilities: an immutable pair of two values. */
package edu.belsavel.apt.utilities;

import java.util.Objects;

/**
 * An immutable pair. Either value may be null. Equal when both values are equal.
 */
public final class Tuple2<A, B> {

    private final A fFirst;

    private final B fSecond;

    public Tuple2(A first, B second) {
        fFirst = first;
        fSecond = second;
    }

    public static <A, B> Tuple2<A, B> of(A first, B second) {
        return new Tuple2<>(first, second);
    }

    public A getFirst() {
        return fFirst;
    }

    public B getSecond() {
        return fSecond;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Tuple2)) {
            return false;
        }
        Tuple2<?, ?> other = (Tuple2<?, ?>) o;
        return Objects.equals(fFirst, other.fFirst) && Objects.equals(fSecond, other.fSecond);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fFirst, fSecond);
    }

    @Override
    public String toString() {
        return "(" + fFirst + ", " + fSecond + ")";
    }
}
