/* Stand-in for the maker's planner library: the sky extent a search over a set of sources needs. */
package edu.belsavel.libmpt.planner.strategy;

import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.model.TangentPlane;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.awt.geom.Point2D;
import java.util.Collection;

/** The sources' RA/Dec-aligned tangent-plane bounding box, grown on every side by the padding turned to the sky at the APA. */
public final class HeatMapExtent {

    private final Point2D.Double fCenter;
    private final double fXLength;
    private final double fYLength;

    private HeatMapExtent(Point2D.Double center, double xLength, double yLength) {
        fCenter = center;
        fXLength = xLength;
        fYLength = yLength;
    }

    /** padding: arcsec along dispersion (x) and spatial (y); a null tangentPoint uses the sources' mean position; null without sources. */
    public static HeatMapExtent calculateExtent(Collection<? extends Source> sources, Angle apa, Point2D.Double padding, Coords tangentPoint) {
        if (sources == null || sources.isEmpty()) {
            return null;
        }
        Coords centre = tangentPoint != null ? tangentPoint : new SourceCatalog(null, null, sources).getCenter();
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (Source source : sources) {
            Point2D.Double p = TangentPlane.project(centre, source.position());
            if (p != null) {
                minX = Math.min(minX, p.x);
                maxX = Math.max(maxX, p.x);
                minY = Math.min(minY, p.y);
                maxY = Math.max(maxY, p.y);
            }
        }
        if (minX > maxX) {
            return null;
        }
        double a = apa == null ? 0.0 : apa.inRadians();
        double px = padding == null ? 0.0 : padding.x;
        double py = padding == null ? 0.0 : padding.y;
        double padX = Math.abs(px * Math.cos(a)) + Math.abs(py * Math.sin(a));
        double padY = Math.abs(px * Math.sin(a)) + Math.abs(py * Math.cos(a));
        Coords middle = TangentPlane.deproject(centre, (minX + maxX) / 2, (minY + maxY) / 2);
        return new HeatMapExtent(new Point2D.Double(middle.getRaDegrees() * 3600.0, middle.getDecDegrees() * 3600.0),
                maxX - minX + 2 * padX, maxY - minY + 2 * padY);
    }

    public Point2D getCenter() {
        return new Point2D.Double(fCenter.x, fCenter.y);
    }

    public double getXLength() {
        return fXLength;
    }

    public double getYLength() {
        return fYLength;
    }
}
