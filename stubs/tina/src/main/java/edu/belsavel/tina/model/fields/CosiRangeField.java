/* Stand-in for the maker's tina framework: a CoSI field whose value must lie in an optional, inclusive range. */
package edu.belsavel.tina.model.fields;

import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.tina.model.TinaDocumentElement;

/** Minimum and maximum are tracked, optional (null) and inclusive. */
public abstract class CosiRangeField<T> extends CosiTinaField<T> {

    private final CosiObject<T> fMinimum;
    private final CosiObject<T> fMaximum;

    protected CosiRangeField(TinaDocumentElement owner, String name, boolean required, T minimum, T maximum) {
        super(owner, name, required);
        fMinimum = new CosiObject<>(minimum);
        fMaximum = new CosiObject<>(maximum);
    }

    public void setRange(T minimum, T maximum) {
        fMinimum.set(minimum);
        fMaximum.set(maximum);
    }

    public T getMinimum() {
        return fMinimum.get();
    }

    public T getMaximum() {
        return fMaximum.get();
    }

    protected abstract int compare(T first, T second);

    @Override
    protected String checkValue(T value) {
        T minimum = getMinimum();
        T maximum = getMaximum();
        if (minimum != null && compare(value, minimum) < 0) {
            return getName() + " must be at least " + format(minimum) + ".";
        }
        if (maximum != null && compare(value, maximum) > 0) {
            return getName() + " must be at most " + format(maximum) + ".";
        }
        return null;
    }
}
