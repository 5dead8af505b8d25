/* Stand-in for the maker's CoSI library: the shared part of the tracked collections (reads record a dependency, real changes notify). */
package edu.belsavel.CoSI.collections;

import edu.belsavel.CoSI.CosiValue;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.Consumer;

/** Reads record a dependency; mutators notify only on a real change. */
abstract class CosiCollection<T, C extends Collection<T>> extends AbstractCollection<T> {

    private final C fDelegate;
    private final CosiValue fValue = new CosiValue() { };

    CosiCollection(C delegate) {
        fDelegate = delegate;
    }

    @Override
    public int size() {
        return fValue.read(fDelegate::size);
    }

    @Override
    public Iterator<T> iterator() {
        return copyIterator(fValue, fDelegate, this::remove);
    }

    @Override
    public boolean add(T t) {
        return fValue.change(() -> fDelegate.add(t));
    }

    @Override
    public boolean remove(Object o) {
        return fValue.change(() -> fDelegate.remove(o));
    }

    @Override
    public void clear() {
        clear(fValue, fDelegate);
    }

    static void clear(CosiValue value, Collection<?> delegate) {
        value.change(() -> {
            boolean hadElements = !delegate.isEmpty();
            delegate.clear();
            return hadElements;
        });
    }

    /** Walks a copy taken under the lock; remove() removes from the live collection. */
    static <T> Iterator<T> copyIterator(CosiValue value, Collection<T> delegate, Consumer<Object> remover) {
        Iterator<T> copy = value.read(() -> new ArrayList<>(delegate)).iterator();
        return new Iterator<>() {
            private T fLast;

            @Override
            public boolean hasNext() {
                return copy.hasNext();
            }

            @Override
            public T next() {
                fLast = copy.next();
                return fLast;
            }

            @Override
            public void remove() {
                copy.remove();
                remover.accept(fLast);
            }
        };
    }
}
