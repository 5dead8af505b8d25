/* Stand-in for the maker's CoSI library: a tracked holder of one value. */
package edu.belsavel.CoSI;

import java.util.Objects;

/** Holds one value (null allowed); set() with a value not Objects.equals to the current one re-runs dependents. */
public class CosiObject<T> extends CosiValue {

    private T fValue;

    public CosiObject() {
        this(null);
    }

    public CosiObject(T value) {
        fValue = value;
    }

    public T get() {
        return read(() -> fValue);
    }

    public T getWithoutDependencies() {
        return locked(() -> fValue);
    }

    public void set(T value) {
        change(() -> {
            if (Objects.equals(fValue, value)) {
                return false;
            }
            fValue = value;
            return true;
        });
    }

    @Override
    public String toString() {
        return String.valueOf(getWithoutDependencies());
    }
}
