/* Stand-in for the maker's planner library: what the planner needs to know of an instrument. */
package edu.belsavel.libmpt.instrument;

import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.model.MsaPoint;
import edu.belsavel.libmpt.plan.PointingAndOrient;

import java.util.Optional;

/** Shutters are addressed by a global (dispersion, spatial) index pair, both from 1, and by quadrant-relative indices. */
public interface InstrumentModel {

    /** One shutter. Implementations are immutable and equal by their indices. */
    interface ShutterIndex {

        boolean isValid();

        int quadrant();

        int dispersion();

        int spatial();

        int quadrantDispersion();

        int quadrantSpatial();
    }

    final class ShutterOffset {

        private final int fDispersionOffset;
        private final int fSpatialOffset;

        public ShutterOffset(int dispersionOffset, int spatialOffset) {
            fDispersionOffset = dispersionOffset;
            fSpatialOffset = spatialOffset;
        }

        public int getDispersionOffset() {
            return fDispersionOffset;
        }

        public int getSpatialOffset() {
            return fSpatialOffset;
        }

        public boolean isZero() {
            return fDispersionOffset == 0 && fSpatialOffset == 0;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ShutterOffset && ((ShutterOffset) o).fDispersionOffset == fDispersionOffset
                    && ((ShutterOffset) o).fSpatialOffset == fSpatialOffset;
        }

        @Override
        public int hashCode() {
            return 31 * fDispersionOffset + fSpatialOffset;
        }

        @Override
        public String toString() {
            return "(" + fDispersionOffset + ", " + fSpatialOffset + ")";
        }
    }

    SkyProjection getProjection();

    MsaPoint getShutterPitch();

    Optional<ShutterIndex> getShutterIndex(MsaPoint framePoint);

    /** Fractional (0..1, 0..1) position of a frame point inside its shutter, along the index directions. */
    Optional<MsaPoint> getPositionInShutter(MsaPoint framePoint);

    Optional<ShutterIndex> getShutterIndex(int dispersion, int spatial);

    Optional<ShutterIndex> getQuadrantShutterIndex(int quadrant, int quadrantDispersion, int quadrantSpatial);

    /** The operability baseline: every shutter closed except the stuck ones. A fresh copy. */
    Configuration.ModifiableConfiguration getBaseConfiguration();

    MsaCoords getPointingForShutterOffset(double dispersionOffset, double spatialOffset, PointingAndOrient pointing);
}
