/* Stand-in for the maker's CoSI library: a tracked boolean. */
package edu.belsavel.CoSI;

public class CosiBoolean extends CosiValue {

    private boolean fValue;

    public CosiBoolean(boolean value) {
        fValue = value;
    }

    public static CosiBoolean make(boolean value) {
        return new CosiBoolean(value);
    }

    public boolean get() {
        return read(() -> fValue);
    }

    public boolean getWithoutDependencies() {
        return locked(() -> fValue);
    }

    public void set(boolean value) {
        change(() -> {
            if (fValue == value) {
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
