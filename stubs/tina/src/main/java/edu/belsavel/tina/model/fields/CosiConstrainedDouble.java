/* Stand-in for the maker's tina framework: a floating point field with an optional range and display format. */
package edu.belsavel.tina.model.fields;

import edu.belsavel.tina.model.TinaDocumentElement;

import java.text.DecimalFormat;
import java.text.ParsePosition;

/** Shown with the DecimalFormat when one is given (serialized with Double.toString regardless). */
public class CosiConstrainedDouble extends CosiRangeField<Double> {

    private final DecimalFormat fFormat;

    public CosiConstrainedDouble(TinaDocumentElement owner, String name, boolean required, Double minimum, Double maximum) {
        this(owner, name, required, minimum, maximum, null);
    }

    public CosiConstrainedDouble(TinaDocumentElement owner, String name, boolean required, Double minimum, Double maximum,
                                 DecimalFormat format) {
        super(owner, name, required, minimum, maximum);
        fFormat = format;
        startValidation();
    }

    @Override
    protected String format(Double value) {
        if (fFormat == null) {
            return value.toString();
        }
        synchronized (fFormat) {
            return fFormat.format(value);
        }
    }

    @Override
    protected String serialize(Double value) {
        return value.toString();
    }

    @Override
    protected Double parse(String text) {
        String trimmed = text.trim();
        try {
            return Double.valueOf(trimmed);
        } catch (NumberFormatException e) {
            if (fFormat != null) {
                synchronized (fFormat) {
                    ParsePosition position = new ParsePosition(0);
                    Number number = fFormat.parse(trimmed, position);
                    if (number != null && position.getIndex() == trimmed.length()) {
                        return number.doubleValue();
                    }
                }
            }
            throw e;
        }
    }

    @Override
    protected int compare(Double first, Double second) {
        return first.compareTo(second);
    }

    @Override
    protected String describeInput() {
        return "a number";
    }
}
