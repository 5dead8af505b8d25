/* Stand-in for the maker's MSA instrument model: a point of the MSA frame. */
package edu.belsavel.jwst.msa.instrument.quadrants;

import edu.belsavel.libmpt.model.MsaPoint;

/** A point (or size) of the MSA frame in arcseconds about the centre: dispersion grows right, spatial down. */
public final class MsaFramePoint extends MsaPoint {

    public MsaFramePoint(double dispersion, double spatial) {
        super(dispersion, spatial);
    }

    public MsaFramePoint(MsaPoint point) {
        this(point.getDispersion(), point.getSpatial());
    }
}
