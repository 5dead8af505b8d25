/* Stand-in for the maker's utilities library: the units an Angle can be given in, with their conversions. */
package edu.belsavel.util.angle;

import java.util.Locale;

public enum AngleUnits {
    DEGREES("Degrees", "deg", 1.0),
    ARCMINUTES("Arcmin", "arcmin", 60.0),
    ARCSECONDS("Arcsec", "arcsec", 3600.0),
    RADIANS("Radians", "rad", Math.PI / 180.0);

    private final String fToken;
    private final String fShortToken;
    private final double fPerDegree;

    AngleUnits(String token, String shortToken, double perDegree) {
        fToken = token;
        fShortToken = shortToken;
        fPerDegree = perDegree;
    }

    double toDegrees(double value) {
        return this == DEGREES ? value : value / fPerDegree;
    }

    double fromDegrees(double degrees) {
        return this == DEGREES ? degrees : degrees * fPerDegree;
    }

    /** Case-insensitive: the toString token, the short token or the constant name. */
    public static AngleUnits stringToValue(String token) {
        if (token != null) {
            String t = token.trim().toLowerCase(Locale.ROOT);
            for (AngleUnits units : values()) {
                if (t.equals(units.fToken.toLowerCase(Locale.ROOT)) || t.equals(units.fShortToken)
                        || t.equals(units.name().toLowerCase(Locale.ROOT))) {
                    return units;
                }
            }
        }
        throw new IllegalArgumentException("Unknown angle units: " + token);
    }

    @Override
    public String toString() {
        return fToken;
    }
}
