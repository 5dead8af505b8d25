/* Stand-in for the maker's planner library: a pointing with its aperture position angle. */
package edu.belsavel.libmpt.plan;

import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.instrument.SkyProjection;
import edu.belsavel.libmpt.model.TangentPlane;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.util.Objects;

/** Where the instrument frame's centre points on the sky and its aperture position angle (APA). */
public final class PointingAndOrient {

    private final MsaCoords fPointing;
    private final Angle fApa;

    public PointingAndOrient(MsaCoords pointing, Angle apa) {
        fPointing = Objects.requireNonNull(pointing);
        fApa = Objects.requireNonNull(apa);
    }

    public MsaCoords getPointing() {
        return fPointing;
    }

    public Angle getApa() {
        return fApa;
    }

    /** The same roll at another pointing: the V3 PA is carried along the great circle, then turned back into an APA. */
    public PointingAndOrient translatedTo(SkyProjection instrument, MsaCoords pointing) {
        Coords from = fPointing.getCoords();
        Coords to = pointing.getCoords();
        if (from.distanceTo(to).inArcsecs() < 1e-6) {
            return new PointingAndOrient(pointing, fApa);
        }
        double outbound = TangentPlane.bearingDegrees(from, to);
        double inbound = TangentPlane.bearingDegrees(to, from) + 180.0;
        Angle v3pa = instrument.apaToV3pa(fApa);
        Angle moved = Angle.degrees(v3pa.inDegrees() + inbound - outbound).normalized();
        return new PointingAndOrient(pointing, instrument.v3paToApa(moved).normalized());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PointingAndOrient && ((PointingAndOrient) o).fPointing.equals(fPointing)
                && ((PointingAndOrient) o).fApa.equals(fApa);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fPointing, fApa);
    }

    @Override
    public String toString() {
        return fPointing + " APA " + fApa;
    }
}
