/* Stand-in for the maker's MSA instrument model: where the quadrants and fixed slits lie in the MSA frame. */
package edu.belsavel.jwst.msa.instrument.quadrants;

import edu.belsavel.jwst.msa.instrument.MsaDimensions;
import edu.belsavel.util.angle.Angle;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The quadrants, Q3 Q1 over Q4 Q2, separated by gaps around the centre (0, 0); fixed slits lie in the central gap. */
public final class MsaQuadRegionModel {

    public static final double MeanShutterWidthArcsec = 0.27;
    public static final double MeanShutterHeightArcsec = 0.53;
    public static final double MeanBarFractionalWidth = 0.08;

    public static final double GapDispersionArcsec = 20.0;
    public static final double GapSpatialArcsec = 8.0;

    private static final double WIDTH = MsaDimensions.getMaxRowsPerQuadrant() * MeanShutterWidthArcsec;
    private static final double HEIGHT = MsaDimensions.getMaxColumnsPerQuadrant() * MeanShutterHeightArcsec;

    public static final QuadRegion q1 = quadrant(Quadrant.Q1);
    public static final QuadRegion q2 = quadrant(Quadrant.Q2);
    public static final QuadRegion q3 = quadrant(Quadrant.Q3);
    public static final QuadRegion q4 = quadrant(Quadrant.Q4);

    private static final List<QuadRegion> sQuadrants = List.of(q1, q2, q3, q4);
    private static final Set<QuadRegion> sSlits = slits();

    private MsaQuadRegionModel() {
    }

    private static QuadRegion quadrant(Quadrant quadrant) {
        double left = quadrant.isLeft() ? -GapDispersionArcsec / 2 - WIDTH : GapDispersionArcsec / 2;
        double top = quadrant.isTop() ? -GapSpatialArcsec / 2 - HEIGHT : GapSpatialArcsec / 2;
        return new QuadRegion("Q" + quadrant.getNumber(), quadrant, new MsaFramePoint(left, top),
                new MsaFramePoint(WIDTH, HEIGHT), Angle.ZERO);
    }

    private static Set<QuadRegion> slits() {
        Set<QuadRegion> slits = new LinkedHashSet<>();
        double[] positions = {-6.0, -2.0, 2.0, 6.0};
        for (int i = 0; i < positions.length; i++) {
            slits.add(new QuadRegion("FS" + (i + 1), null, new MsaFramePoint(positions[i] - 0.1, -1.6),
                    new MsaFramePoint(0.2, 3.2), Angle.ZERO));
        }
        return Collections.unmodifiableSet(slits);
    }

    public static Set<QuadRegion> getQuadRegions() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(sQuadrants));
    }

    public static Set<QuadRegion> getSlits() {
        return sSlits;
    }

    public static QuadRegion getRegion(int quadrantNumber) {
        return sQuadrants.get(Quadrant.getQuadrant(quadrantNumber).getNumber() - 1);
    }

    public static QuadRegion getRegionContaining(double dispersion, double spatial) {
        for (QuadRegion region : sQuadrants) {
            if (region.contains(dispersion, spatial)) {
                return region;
            }
        }
        return null;
    }
}
