/* Stand-in for the maker's APT utilities: an immutable pair of two values. */
package edu.belsavel.apt.utilities;

public final class Tuple2<A, B> {

    private final A fFirst;

    private final B fSecond;

    public Tuple2(A first, B second) {
        fFirst = first;
        fSecond = second;
    }

    public A getFirst() {
        return fFirst;
    }

    public B getSecond() {
        return fSecond;
    }

    @Override
    public String toString() {
        return "(" + fFirst + ", " + fSecond + ")";
    }
}
