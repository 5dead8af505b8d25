/* Stand-in for the maker's CoSI library: a tracked Set (reads record a dependency, real changes re-run dependents). */
package edu.belsavel.CoSI.collections;

import java.util.HashSet;
import java.util.Set;

public final class CosiSet<T> extends CosiCollection<T, Set<T>> implements Set<T> {

    private CosiSet(Set<T> delegate) {
        super(delegate);
    }

    public static <T> CosiSet<T> hashSet() {
        return new CosiSet<>(new HashSet<>());
    }
}
