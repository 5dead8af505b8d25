/* Stand-in for the maker's tina framework: an angle field with an optional range, shown in given units. */
package edu.belsavel.tina.model.fields;

import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.angle.AngleUnits;

/** Shown as given, or converted to the units; a plain number is read in those units (degrees without); serialized as Angle.toString. */
public class CosiAngleField extends CosiRangeField<Angle> {

    private final AngleUnits fUnits;

    public CosiAngleField(TinaDocumentElement owner, String name, boolean required, Angle minimum, Angle maximum) {
        this(owner, name, required, minimum, maximum, null);
    }

    public CosiAngleField(TinaDocumentElement owner, String name, boolean required, Angle minimum, Angle maximum,
                          AngleUnits units) {
        super(owner, name, required, minimum, maximum);
        fUnits = units;
        startValidation();
    }

    @Override
    protected String format(Angle value) {
        return fUnits == null ? value.toString() : new Angle(value.in(fUnits), fUnits).toString();
    }

    @Override
    protected String serialize(Angle value) {
        return value.toString();
    }

    @Override
    protected Angle parse(String text) {
        String trimmed = text.trim();
        try {
            return new Angle(Double.parseDouble(trimmed), fUnits == null ? AngleUnits.DEGREES : fUnits);
        } catch (NumberFormatException e) {
            return Angle.valueOf(trimmed);
        }
    }

    @Override
    protected int compare(Angle first, Angle second) {
        return Double.compare(first.inDegrees(), second.inDegrees());
    }

    @Override
    protected String describeInput() {
        return "an angle, a number (" + (fUnits == null ? AngleUnits.DEGREES : fUnits) + ") or a value and unit";
    }
}
