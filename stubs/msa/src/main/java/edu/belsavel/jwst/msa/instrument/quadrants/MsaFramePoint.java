/* Stand-in for the maker's MSA instrument model: a point of the MSA frame. */
package edu.belsavel.jwst.msa.instrument.quadrants;

import edu.belsavel.libmpt.model.MsaPoint;

/** A point (or size) of the MSA frame in arcseconds about the centre: dispersion grows right, spatial down. */
public final class MsaFramePoint {

    private final double fDispersion;
    private final double fSpatial;

    public MsaFramePoint(double dispersion, double spatial) {
        fDispersion = dispersion;
        fSpatial = spatial;
    }

    public MsaFramePoint(MsaPoint point) {
        this(point.getDispersion(), point.getSpatial());
    }

    public double getDispersion() {
        return fDispersion;
    }

    public double getSpatial() {
        return fSpatial;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MsaFramePoint && Double.compare(((MsaFramePoint) o).fDispersion, fDispersion) == 0
                && Double.compare(((MsaFramePoint) o).fSpatial, fSpatial) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(fDispersion) + Double.hashCode(fSpatial);
    }

    @Override
    public String toString() {
        return String.format("(%.3f, %.3f)", fDispersion, fSpatial);
    }
}
