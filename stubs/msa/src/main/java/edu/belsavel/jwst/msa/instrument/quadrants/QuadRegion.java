/* Stand-in for the maker's MSA instrument model: a rectangle of the MSA frame (a quadrant or a fixed slit). */
package edu.belsavel.jwst.msa.instrument.quadrants;

import edu.belsavel.util.angle.Angle;

/** An axis-aligned rectangle of the MSA frame; its top-left corner has the smallest coordinates. */
public final class QuadRegion {

    private final String fName;
    private final Quadrant fQuadrant;
    private final MsaFramePoint fTL;
    private final MsaFramePoint fSize;
    private final Angle fOrientation;

    public QuadRegion(String name, Quadrant quadrant, MsaFramePoint topLeft, MsaFramePoint size, Angle orientation) {
        fName = name;
        fQuadrant = quadrant;
        fTL = topLeft;
        fSize = size;
        fOrientation = orientation;
    }

    public Quadrant getQuadrant() {
        return fQuadrant;
    }

    public MsaFramePoint getTL() {
        return fTL;
    }

    public MsaFramePoint getBR() {
        return new MsaFramePoint(fTL.getDispersion() + fSize.getDispersion(), fTL.getSpatial() + fSize.getSpatial());
    }

    public MsaFramePoint getSize() {
        return fSize;
    }

    public Angle getOrientation() {
        return fOrientation;
    }

    public boolean contains(double dispersion, double spatial) {
        return dispersion >= fTL.getDispersion() && dispersion < fTL.getDispersion() + fSize.getDispersion()
                && spatial >= fTL.getSpatial() && spatial < fTL.getSpatial() + fSize.getSpatial();
    }

    @Override
    public String toString() {
        return fName;
    }
}
