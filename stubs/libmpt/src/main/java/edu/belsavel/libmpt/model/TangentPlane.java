/* Stand-in for the maker's planner library: gnomonic projection helpers shared by the planner and the instrument models. */
package edu.belsavel.libmpt.model;

import edu.belsavel.util.coords.Coords;

import java.awt.geom.Point2D;

/** Gnomonic projection about a centre: xi grows to the east, eta to the north, both in arcseconds. */
public final class TangentPlane {

    public static final double ARCSEC_PER_RADIAN = 180.0 * 3600.0 / Math.PI;

    private TangentPlane() {
    }

    /** (xi, eta) of the position, or null when it lies 90 degrees or more from the centre. */
    public static Point2D.Double project(Coords centre, Coords position) {
        double ra0 = Math.toRadians(centre.getRaDegrees());
        double dec0 = Math.toRadians(centre.getDecDegrees());
        double ra = Math.toRadians(position.getRaDegrees());
        double dec = Math.toRadians(position.getDecDegrees());
        double cosC = Math.sin(dec0) * Math.sin(dec) + Math.cos(dec0) * Math.cos(dec) * Math.cos(ra - ra0);
        if (cosC <= 1e-9) {
            return null;
        }
        double xi = Math.cos(dec) * Math.sin(ra - ra0) / cosC;
        double eta = (Math.cos(dec0) * Math.sin(dec) - Math.sin(dec0) * Math.cos(dec) * Math.cos(ra - ra0)) / cosC;
        return new Point2D.Double(xi * ARCSEC_PER_RADIAN, eta * ARCSEC_PER_RADIAN);
    }

    public static Coords deproject(Coords centre, double xi, double eta) {
        double x = xi / ARCSEC_PER_RADIAN;
        double y = eta / ARCSEC_PER_RADIAN;
        double ra0 = Math.toRadians(centre.getRaDegrees());
        double dec0 = Math.toRadians(centre.getDecDegrees());
        double rho = Math.hypot(x, y);
        if (rho == 0.0) {
            return centre;
        }
        double c = Math.atan(rho);
        double dec = Math.asin(Math.cos(c) * Math.sin(dec0) + y * Math.sin(c) * Math.cos(dec0) / rho);
        double ra = ra0 + Math.atan2(x * Math.sin(c), rho * Math.cos(dec0) * Math.cos(c) - y * Math.sin(dec0) * Math.sin(c));
        double raDegrees = Math.toDegrees(ra) % 360.0;
        return Coords.degrees(raDegrees < 0 ? raDegrees + 360.0 : raDegrees, Math.toDegrees(dec));
    }

    /** Position angle (east of north, degrees) of the great circle from one position to another. */
    public static double bearingDegrees(Coords from, Coords to) {
        double dec1 = Math.toRadians(from.getDecDegrees());
        double dec2 = Math.toRadians(to.getDecDegrees());
        double dRa = Math.toRadians(to.getRaDegrees() - from.getRaDegrees());
        return Math.toDegrees(Math.atan2(Math.sin(dRa) * Math.cos(dec2),
                Math.cos(dec1) * Math.sin(dec2) - Math.sin(dec1) * Math.cos(dec2) * Math.cos(dRa)));
    }
}
