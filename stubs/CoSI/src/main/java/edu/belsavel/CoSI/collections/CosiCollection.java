/* Stand-in for the maker's CoSI library: the shared part of the tracked collections (reads record a dependency, real changes notify). */
package edu.belsavel.CoSI.collections;

import edu.belsavel.CoSI.CosiValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Reads record a dependency; mutators notify only on a real change. Iteration walks a copy taken under the lock;
 * iterator().remove() removes from the live collection.
 */
abstract class CosiCollection<T, C extends Collection<T>> extends CosiValue implements Collection<T> {

    final C fDelegate;

    CosiCollection(C delegate) {
        fDelegate = delegate;
    }

    List<T> snapshot() {
        return read(() -> new ArrayList<>(fDelegate));
    }

    Collection<?> argument(Collection<?> c) {
        return c == this ? new ArrayList<>(fDelegate) : c;
    }

    @Override
    public int size() {
        return read(fDelegate::size);
    }

    @Override
    public boolean isEmpty() {
        return read(fDelegate::isEmpty);
    }

    @Override
    public boolean contains(Object o) {
        return read(() -> fDelegate.contains(o));
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return read(() -> fDelegate.containsAll(c));
    }

    @Override
    public Object[] toArray() {
        return read(fDelegate::toArray);
    }

    @Override
    public <A> A[] toArray(A[] a) {
        return read(() -> fDelegate.toArray(a));
    }

    @Override
    public Iterator<T> iterator() {
        List<T> copy = snapshot();
        return new Iterator<>() {
            private int fNext;
            private T fLast;
            private boolean fCanRemove;

            @Override
            public boolean hasNext() {
                return fNext < copy.size();
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                fLast = copy.get(fNext++);
                fCanRemove = true;
                return fLast;
            }

            @Override
            public void remove() {
                if (!fCanRemove) {
                    throw new IllegalStateException();
                }
                fCanRemove = false;
                CosiCollection.this.remove(fLast);
            }
        };
    }

    @Override
    public Spliterator<T> spliterator() {
        return snapshot().spliterator();
    }

    @Override
    public void forEach(Consumer<? super T> action) {
        snapshot().forEach(action);
    }

    @Override
    public boolean add(T t) {
        return change(() -> fDelegate.add(t));
    }

    @Override
    public boolean remove(Object o) {
        return change(() -> fDelegate.remove(o));
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean addAll(Collection<? extends T> c) {
        return change(() -> fDelegate.addAll((Collection<? extends T>) argument(c)));
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return change(() -> fDelegate.removeAll(argument(c)));
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return change(() -> fDelegate.retainAll(argument(c)));
    }

    @Override
    public boolean removeIf(Predicate<? super T> filter) {
        return change(() -> fDelegate.removeIf(filter));
    }

    @Override
    public void clear() {
        change(() -> {
            if (fDelegate.isEmpty()) {
                return false;
            }
            fDelegate.clear();
            return true;
        });
    }

    @Override
    public boolean equals(Object o) {
        return o == this || read(() -> fDelegate.equals(o));
    }

    @Override
    public int hashCode() {
        return read(fDelegate::hashCode);
    }

    @Override
    public String toString() {
        return read(fDelegate::toString);
    }
}
