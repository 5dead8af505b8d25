/* Stand-in for the maker's CoSI library: a tracked List (reads record a dependency, real changes re-run dependents). */
package edu.belsavel.CoSI.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.RandomAccess;
import java.util.function.UnaryOperator;

/** listIterator() and subList() give read-only copies taken under the lock. */
public final class CosiList<T> extends CosiCollection<T, List<T>> implements List<T>, RandomAccess {

    private CosiList(List<T> delegate) {
        super(delegate);
    }

    public static <T> CosiList<T> arrayList() {
        return new CosiList<>(new ArrayList<>());
    }

    @Override
    public T get(int index) {
        return read(() -> fDelegate.get(index));
    }

    @Override
    public int indexOf(Object o) {
        return read(() -> fDelegate.indexOf(o));
    }

    @Override
    public int lastIndexOf(Object o) {
        return read(() -> fDelegate.lastIndexOf(o));
    }

    @Override
    public ListIterator<T> listIterator() {
        return listIterator(0);
    }

    @Override
    public ListIterator<T> listIterator(int index) {
        return Collections.unmodifiableList(snapshot()).listIterator(index);
    }

    @Override
    public List<T> subList(int fromIndex, int toIndex) {
        return read(() -> Collections.unmodifiableList(new ArrayList<>(fDelegate.subList(fromIndex, toIndex))));
    }

    @Override
    public T set(int index, T element) {
        return locked(() -> {
            T old = fDelegate.set(index, element);
            if (!Objects.equals(old, element)) {
                fireChanged();
            }
            return old;
        });
    }

    @Override
    public void add(int index, T element) {
        change(() -> {
            fDelegate.add(index, element);
            return true;
        });
    }

    @Override
    public T remove(int index) {
        return locked(() -> {
            T old = fDelegate.remove(index);
            fireChanged();
            return old;
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean addAll(int index, Collection<? extends T> c) {
        return change(() -> fDelegate.addAll(index, (Collection<? extends T>) argument(c)));
    }

    @Override
    public void replaceAll(UnaryOperator<T> operator) {
        change(() -> {
            List<T> before = new ArrayList<>(fDelegate);
            fDelegate.replaceAll(operator);
            return !before.equals(fDelegate);
        });
    }

    @Override
    public void sort(Comparator<? super T> comparator) {
        change(() -> {
            List<T> before = new ArrayList<>(fDelegate);
            fDelegate.sort(comparator);
            return !before.equals(fDelegate);
        });
    }
}
