/* Stand-in for the maker's utilities library: an immutable angle that keeps its own units and compares by degrees. */
package edu.belsavel.util.angle;

public final class Angle implements Comparable<Angle> {
    public static final Angle ZERO = new Angle(0.0, AngleUnits.DEGREES);

    private final double fValue;
    private final AngleUnits fUnits;

    public Angle(double value, AngleUnits units) {
        if (units == null) {
            throw new IllegalArgumentException("Angle units must not be null");
        }
        fValue = value;
        fUnits = units;
    }

    public static Angle degrees(double value) {
        return new Angle(value, AngleUnits.DEGREES);
    }

    public static Angle arcmins(double value) {
        return new Angle(value, AngleUnits.ARCMINUTES);
    }

    public static Angle arcsecs(double value) {
        return new Angle(value, AngleUnits.ARCSECONDS);
    }

    /** Parses "value units" (as toString gives) or a plain number in degrees. */
    public static Angle valueOf(String text) {
        String[] parts = text == null ? new String[0] : text.trim().split("\\s+");
        try {
            if (parts.length == 1 && !parts[0].isEmpty()) {
                return degrees(Double.parseDouble(parts[0]));
            }
            if (parts.length == 2) {
                return new Angle(Double.parseDouble(parts[0]), AngleUnits.stringToValue(parts[1]));
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not an angle: " + text, e);
        }
        throw new IllegalArgumentException("Not an angle: " + text);
    }

    public double in(AngleUnits units) {
        return units == fUnits ? fValue : units.fromDegrees(inDegrees());
    }

    public double inDegrees() {
        return fUnits.toDegrees(fValue);
    }

    public double inArcsecs() {
        return in(AngleUnits.ARCSECONDS);
    }

    public double inRadians() {
        return in(AngleUnits.RADIANS);
    }

    public boolean isLessThan(Angle other) {
        return compareTo(other) < 0;
    }

    public boolean isGreaterThanOrEqual(Angle other) {
        return compareTo(other) >= 0;
    }

    /** The same direction in [0, 360) degrees, in this angle's units. */
    public Angle normalized() {
        double degrees = inDegrees() % 360.0;
        if (degrees < 0.0) {
            degrees += 360.0;
        }
        if (degrees >= 360.0) {
            degrees = 0.0;
        }
        return new Angle(fUnits.fromDegrees(degrees), fUnits);
    }

    @Override
    public int compareTo(Angle other) {
        // Adding 0.0 turns -0.0 into 0.0, so that zero compares equal whatever its sign.
        return Double.compare(inDegrees() + 0.0, other.inDegrees() + 0.0);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Angle && compareTo((Angle) o) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(inDegrees() + 0.0);
    }

    @Override
    public String toString() {
        return fValue + " " + fUnits;
    }
}
