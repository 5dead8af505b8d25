/* Stand-in for the maker's planner library: a sky position held in arcseconds. */
package edu.belsavel.libmpt.catalogs;

import edu.belsavel.util.coords.Coords;

import java.awt.geom.Point2D;

/** A sky position as RA and Dec in arcseconds (RA is not scaled by cos Dec). */
public final class MsaCoords {

    private final double fRa;
    private final double fDec;

    private MsaCoords(double ra, double dec) {
        fRa = ra;
        fDec = dec;
    }

    /** x is the RA and y the Dec, both in arcseconds. */
    public static MsaCoords arcsecs(Point2D point) {
        return new MsaCoords(point.getX(), point.getY());
    }

    public static MsaCoords fromCoords(Coords coords) {
        return new MsaCoords(coords.getRaDegrees() * 3600.0, coords.getDecDegrees() * 3600.0);
    }

    public double ra() {
        return fRa;
    }

    public double dec() {
        return fDec;
    }

    public Coords getCoords() {
        return Coords.arcsecs(fRa, fDec);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MsaCoords && Double.compare(((MsaCoords) o).fRa, fRa) == 0
                && Double.compare(((MsaCoords) o).fDec, fDec) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(fRa) + Double.hashCode(fDec);
    }

    @Override
    public String toString() {
        return getCoords().toFormattedString();
    }
}
