/* Stand-in for the maker's planner library: how a field of sources is assessed for the search. */
package edu.belsavel.libmpt.planner.strategy;

import java.awt.geom.Point2D;

public final class FieldAssesmentStrategy {

    private final Point2D.Double fPadding;

    public FieldAssesmentStrategy(String name, Point2D.Double padding) {
        fPadding = padding;
    }

    /** Padding in arcseconds along the instrument's dispersion (x) and spatial (y) directions. */
    public Point2D.Double getPadding() {
        return new Point2D.Double(fPadding.x, fPadding.y);
    }
}
