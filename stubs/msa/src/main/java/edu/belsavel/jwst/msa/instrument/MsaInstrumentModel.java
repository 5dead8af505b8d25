/* Stand-in for the maker's MSA instrument model: the MSA as the planner's InstrumentModel. */
package edu.belsavel.jwst.msa.instrument;

import edu.belsavel.jwst.msa.instrument.quadrants.MsaLocation;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaQuadRegionModel;
import edu.belsavel.jwst.msa.instrument.quadrants.Quadrant;
import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.instrument.SkyProjection;
import edu.belsavel.libmpt.model.MsaPoint;
import edu.belsavel.libmpt.model.MsaShutterConflictModel;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;

import java.util.Optional;

public final class MsaInstrumentModel implements InstrumentModel {

    private static final MsaInstrumentModel sInstance = new MsaInstrumentModel();

    private MsaInstrumentModel() {
    }

    public static MsaInstrumentModel getInstance() {
        return sInstance;
    }

    @Override
    public SkyProjection getProjection() {
        return MSA.getInstance();
    }

    @Override
    public MsaPoint getShutterPitch() {
        return new MsaPoint(MsaQuadRegionModel.MeanShutterWidthArcsec, MsaQuadRegionModel.MeanShutterHeightArcsec);
    }

    @Override
    public Optional<ShutterIndex> getShutterIndex(MsaPoint framePoint) {
        return valid(MsaLocation.atFramePoint(framePoint.getDispersion(), framePoint.getSpatial()));
    }

    @Override
    public Optional<MsaPoint> getPositionInShutter(MsaPoint framePoint) {
        return MSA.getInstance().getPositionInShutter(framePoint);
    }

    @Override
    public Optional<ShutterIndex> getShutterIndex(int dispersion, int spatial) {
        return valid(MsaLocation.getLocation(dispersion, spatial));
    }

    @Override
    public Optional<ShutterIndex> getQuadrantShutterIndex(int quadrant, int quadrantDispersion, int quadrantSpatial) {
        if (quadrant < 1 || quadrant > 4) {
            return Optional.empty();
        }
        return valid(MsaLocation.getLocation(Quadrant.getQuadrant(quadrant), quadrantDispersion, quadrantSpatial));
    }

    private static Optional<ShutterIndex> valid(MsaLocation location) {
        return location.isValid() ? Optional.of(location) : Optional.empty();
    }

    @Override
    public Configuration.ModifiableConfiguration getBaseConfiguration() {
        return MSA.getInstance().getConfiguration(null);
    }

    public MsaShutterConflictModel<MsaLocation> makeShutterConflictModel(PlannerSpecification<?, ?> specification) {
        return new MsaShutterConflictModel<>(MsaShutterConflictModel.conflictRange(specification),
                (dispersion, spatial) -> Optional.of(MsaLocation.getLocation(dispersion, spatial)).filter(MsaLocation::isValid));
    }

    @Override
    public MsaCoords getPointingForShutterOffset(double dispersionOffset, double spatialOffset, PointingAndOrient pointing) {
        return MSA.getInstance().getPointingForShutterOffset(dispersionOffset, spatialOffset, pointing);
    }
}
