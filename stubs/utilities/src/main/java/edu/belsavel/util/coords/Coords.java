/* Stand-in for the maker's utilities library: an immutable sky position (RA, Dec in degrees) with distances and sexagesimal text. */
package edu.belsavel.util.coords;

import edu.belsavel.util.angle.Angle;

public final class Coords {
    private static final int MAX_DECIMALS = 9;

    private final double fRa;
    private final double fDec;

    private Coords(double raDegrees, double decDegrees) {
        fRa = raDegrees;
        fDec = decDegrees;
    }

    public static Coords degrees(double ra, double dec) {
        return new Coords(ra, dec);
    }

    public static Coords arcsecs(double ra, double dec) {
        return new Coords(ra / 3600.0, dec / 3600.0);
    }

    public double getRaDegrees() {
        return fRa;
    }

    public double getDecDegrees() {
        return fDec;
    }

    public Angle distanceTo(Coords other) {
        double dec1 = Math.toRadians(fDec);
        double dec2 = Math.toRadians(other.fDec);
        double dRa = Math.toRadians(other.fRa - fRa);
        double x = Math.cos(dec2) * Math.sin(dRa);
        double y = Math.cos(dec1) * Math.sin(dec2) - Math.sin(dec1) * Math.cos(dec2) * Math.cos(dRa);
        double z = Math.sin(dec1) * Math.sin(dec2) + Math.cos(dec1) * Math.cos(dec2) * Math.cos(dRa);
        return Angle.degrees(Math.toDegrees(Math.atan2(Math.hypot(x, y), z)));
    }

    /** RA as "hh:mm:ss.sss", in [0, 24) hours, with the given number of decimals of seconds. */
    public String raToString(int decimals) {
        int d = Math.max(0, Math.min(MAX_DECIMALS, decimals));
        long scale = (long) Math.pow(10, d);
        double raDegrees = fRa % 360.0 < 0.0 ? fRa % 360.0 + 360.0 : fRa % 360.0;
        long total = Math.round(raDegrees / 15.0 * 3600.0 * scale) % (24L * 3600L * scale);
        return sexagesimal(total, scale, d);
    }

    public String decToString(int decimals) {
        int d = Math.max(0, Math.min(MAX_DECIMALS, decimals));
        long scale = (long) Math.pow(10, d);
        long total = Math.round(Math.abs(fDec) * 3600.0 * scale);
        return (fDec < 0.0 && total != 0 ? "-" : "+") + sexagesimal(total, scale, d);
    }

    public String toFormattedString() {
        return raToString(3) + " " + decToString(2);
    }

    private static String sexagesimal(long total, long scale, int decimals) {
        long whole = total / scale;
        String text = String.format("%02d:%02d:%02d", whole / 3600, whole / 60 % 60, whole % 60);
        return decimals == 0 ? text : text + "." + String.format("%0" + decimals + "d", total % scale);
    }

    /** "ra dec" as decimal degrees or sexagesimal (RA in hours; ':' or ' ' separated, or "ra+dec" unspaced); a comma may separate them. */
    public static Coords valueOf(String text) {
        if (text == null) {
            throw new IllegalArgumentException("No coordinates given");
        }
        String[] tokens = text.trim().replace(',', ' ').trim().split("\\s+");
        String ra;
        String dec;
        if (tokens.length == 2) {
            ra = tokens[0];
            dec = tokens[1];
        } else if (tokens.length == 6) {
            ra = tokens[0] + ":" + tokens[1] + ":" + tokens[2];
            dec = tokens[3] + ":" + tokens[4] + ":" + tokens[5];
        } else if (tokens.length == 1) {
            int split = signIndex(tokens[0]);
            if (split < 0) {
                throw new IllegalArgumentException("Not coordinates: " + text);
            }
            ra = tokens[0].substring(0, split);
            dec = tokens[0].substring(split);
        } else {
            throw new IllegalArgumentException("Not coordinates: " + text);
        }
        try {
            double raDegrees = parseComponent(ra, true);
            double decDegrees = parseComponent(dec, false);
            if (raDegrees < 0.0 || raDegrees >= 360.0 || Math.abs(decDegrees) > 90.0) {
                throw new IllegalArgumentException("Coordinates out of range: " + text);
            }
            return new Coords(raDegrees, decDegrees);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not coordinates: " + text, e);
        }
    }

    private static int signIndex(String token) {
        for (int i = 1; i < token.length(); i++) {
            char c = token.charAt(i);
            char previous = Character.toLowerCase(token.charAt(i - 1));
            if ((c == '+' || c == '-') && previous != 'e') {
                return i;
            }
        }
        return -1;
    }

    private static double parseComponent(String text, boolean hours) {
        double value;
        if (text.indexOf(':') < 0) {
            value = Double.parseDouble(text);
        } else {
            boolean negative = text.startsWith("-");
            String[] parts = text.replaceFirst("^[+-]", "").split(":", -1);
            if (parts.length > 3) {
                throw new NumberFormatException(text);
            }
            value = 0.0;
            for (int i = 0; i < parts.length; i++) {
                double part = Double.parseDouble(parts[i]);
                if (part < 0.0 || part != part || (i > 0 && part >= 60.0) || parts[i].matches(".*[+-].*")) {
                    throw new NumberFormatException(text);
                }
                value += part / Math.pow(60.0, i);
            }
            value = (negative ? -value : value) * (hours ? 15.0 : 1.0);
        }
        if (!Double.isFinite(value)) {
            throw new NumberFormatException(text);
        }
        return value;
    }

    @Override
    public boolean equals(Object o) {
        // Adding 0.0 turns -0.0 into 0.0, so that zero compares equal whatever its sign.
        return o instanceof Coords
                && Double.compare(fRa + 0.0, ((Coords) o).fRa + 0.0) == 0
                && Double.compare(fDec + 0.0, ((Coords) o).fDec + 0.0) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(fRa + 0.0) + Double.hashCode(fDec + 0.0);
    }

    @Override
    public String toString() {
        return toFormattedString();
    }
}
