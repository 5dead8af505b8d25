/* Stand-in for the maker's planner library: the projection between the sky and an instrument's focal plane. */
package edu.belsavel.libmpt.instrument;

import edu.belsavel.libmpt.model.MsaPoint;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

public interface SkyProjection {

    MsaPoint skyToMsa(Coords position, PointingAndOrient pointing);

    Angle apaToV3pa(Angle apa);

    Angle v3paToApa(Angle v3pa);
}
