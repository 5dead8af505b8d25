/* Stand-in for the maker's planner library: a point of the instrument's focal plane frame. */
package edu.belsavel.libmpt.model;

/** (dispersion, spatial): a frame position in arcseconds, or a fractional position inside one shutter. */
public class MsaPoint {

    private final double fDispersion;
    private final double fSpatial;

    public MsaPoint(double dispersion, double spatial) {
        fDispersion = dispersion;
        fSpatial = spatial;
    }

    public double getDispersion() {
        return fDispersion;
    }

    public double getSpatial() {
        return fSpatial;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MsaPoint && Double.compare(((MsaPoint) o).fDispersion, fDispersion) == 0
                && Double.compare(((MsaPoint) o).fSpatial, fSpatial) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(fDispersion) + Double.hashCode(fSpatial);
    }

    @Override
    public String toString() {
        return String.format("(%.4f, %.4f)", fDispersion, fSpatial);
    }
}
