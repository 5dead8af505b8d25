/* Stand-in for the maker's CoSI library: a tracked List (reads record a dependency, real changes re-run dependents). */
package edu.belsavel.CoSI.collections;

import edu.belsavel.CoSI.CosiValue;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.RandomAccess;

public final class CosiList<T> extends AbstractList<T> implements RandomAccess {

    private final List<T> fDelegate = new ArrayList<>();
    private final CosiValue fValue = new CosiValue() { };

    private CosiList() {
    }

    public static <T> CosiList<T> arrayList() {
        return new CosiList<>();
    }

    @Override
    public int size() {
        return fValue.read(fDelegate::size);
    }

    @Override
    public T get(int index) {
        return fValue.read(() -> fDelegate.get(index));
    }

    @Override
    public Iterator<T> iterator() {
        return CosiCollection.copyIterator(fValue, fDelegate, this::remove);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T set(int index, T element) {
        Object[] old = new Object[1];
        fValue.change(() -> {
            old[0] = fDelegate.set(index, element);
            return !Objects.equals(old[0], element);
        });
        return (T) old[0];
    }

    @Override
    public void add(int index, T element) {
        fValue.change(() -> {
            fDelegate.add(index, element);
            return true;
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public T remove(int index) {
        Object[] old = new Object[1];
        fValue.change(() -> {
            old[0] = fDelegate.remove(index);
            return true;
        });
        return (T) old[0];
    }

    @Override
    public boolean remove(Object o) {
        return fValue.change(() -> fDelegate.remove(o));
    }

    @Override
    public void clear() {
        CosiCollection.clear(fValue, fDelegate);
    }
}
