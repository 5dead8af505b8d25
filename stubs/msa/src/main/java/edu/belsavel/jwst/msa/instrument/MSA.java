/* Stand-in for the maker's MSA instrument model: the array's projection on the sky and its operability. */
package edu.belsavel.jwst.msa.instrument;

import edu.belsavel.jwst.msa.instrument.quadrants.MsaFramePoint;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaLocation;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaQuadRegionModel;
import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.instrument.SkyProjection;
import edu.belsavel.libmpt.model.MsaPoint;
import edu.belsavel.libmpt.model.TangentPlane;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.awt.geom.Point2D;
import java.util.Optional;

/**
 * The pointing is the MSA centre, the frame origin. Sources are projected on the tangent plane (xi east, eta north,
 * arcsec) and turned by the APA: the frame's up (decreasing spatial) points to PA APA; at APA 0 east is left.
 */
public final class MSA implements SkyProjection {

    /** V3PA = APA + this. */
    public static final double V3_OFFSET_DEGREES = 41.0;

    private static final double FAR_AWAY = 1.0e9;

    private static final MSA sInstance = new MSA();

    private final Configuration fBase;

    private MSA() {
        Configuration.ModifiableConfiguration base = new Configuration.ModifiableConfiguration();
        MsaLocation.getUniverseStream().forEach(location -> {
            int draw = operabilityDraw(location.dispersion(), location.spatial());
            if (draw < 8) {
                base.shutterState(location, ShutterState.STUCK_CLOSED);
            } else if (draw == 8 && (location.dispersion() + location.spatial()) % 2 == 0) {
                base.shutterState(location, ShutterState.STUCK_OPEN);
            }
        });
        fBase = base;
    }

    /** A well-mixed number in [0, 10007): the fixed operability rule. */
    private static int operabilityDraw(int dispersion, int spatial) {
        long h = dispersion * 73_856_093L ^ spatial * 19_349_663L;
        h ^= h >>> 13;
        h *= 0x5bd1e995L;
        h ^= h >>> 15;
        return (int) Math.floorMod(h, 10_007L);
    }

    public static MSA getInstance() {
        return sInstance;
    }

    /** The fixed-rule base configuration with the planned-open shutters of planned opened (null: base alone); a fresh copy. */
    public Configuration.ModifiableConfiguration getConfiguration(Configuration planned) {
        Configuration.ModifiableConfiguration configuration = fBase.modifiableCopy();
        if (planned != null) {
            planned.getShutterStates().forEach((shutter, state) -> {
                if (state.isPlannedOpen()) {
                    configuration.shutterState(shutter, ShutterState.OPEN);
                }
            });
        }
        return configuration;
    }

    @Override
    public MsaPoint skyToMsa(Coords position, PointingAndOrient pointing) {
        Point2D.Double plane = TangentPlane.project(pointing.getPointing().getCoords(), position);
        if (plane == null) {
            return new MsaPoint(FAR_AWAY, FAR_AWAY);
        }
        double a = pointing.getApa().inRadians();
        double up = plane.y * Math.cos(a) + plane.x * Math.sin(a);
        return new MsaPoint(plane.y * Math.sin(a) - plane.x * Math.cos(a), -up);
    }

    public MsaCoords msaToSky(MsaPoint point, PointingAndOrient pointing) {
        double a = pointing.getApa().inRadians();
        double up = -point.getSpatial();
        double xi = -point.getDispersion() * Math.cos(a) + up * Math.sin(a);
        double eta = point.getDispersion() * Math.sin(a) + up * Math.cos(a);
        return MsaCoords.fromCoords(TangentPlane.deproject(pointing.getPointing().getCoords(), xi, eta));
    }

    /** The shutter a sky position falls in, or INVALID_LOCATION. */
    public MsaLocation getShutter(Coords position, PointingAndOrient pointing) {
        MsaPoint point = skyToMsa(position, pointing);
        return MsaLocation.atFramePoint(point.getDispersion(), point.getSpatial());
    }

    /** Fractional (0..1, 0..1) position of a frame point inside its shutter along the index directions; empty outside. */
    public Optional<MsaPoint> getPositionInShutter(MsaPoint framePoint) {
        MsaLocation location = MsaLocation.atFramePoint(framePoint.getDispersion(), framePoint.getSpatial());
        if (!location.isValid()) {
            return Optional.empty();
        }
        MsaFramePoint topLeft = location.getTopLeft();
        double width = MsaQuadRegionModel.MeanShutterWidthArcsec;
        double height = MsaQuadRegionModel.MeanShutterHeightArcsec;
        double alongDispersion = (topLeft.getDispersion() + width - framePoint.getDispersion()) / width;
        double alongSpatial = (framePoint.getSpatial() - topLeft.getSpatial()) / height;
        return Optional.of(new MsaPoint(clamp(alongDispersion), clamp(alongSpatial)));
    }

    private static double clamp(double fraction) {
        return Math.max(0.0, Math.min(1.0, fraction));
    }

    public Optional<MsaPoint> getLocationOfSourceWithinShutter(MsaCoords source, PointingAndOrient pointing) {
        return getPositionInShutter(skyToMsa(source.getCoords(), pointing));
    }

    public MsaCoords getPointingForShutterOffset(double dispersionOffset, double spatialOffset, PointingAndOrient pointing) {
        return msaToSky(new MsaPoint(dispersionOffset * MsaQuadRegionModel.MeanShutterWidthArcsec,
                -spatialOffset * MsaQuadRegionModel.MeanShutterHeightArcsec), pointing);
    }

    @Override
    public Angle apaToV3pa(Angle apa) {
        return Angle.degrees(apa.inDegrees() + V3_OFFSET_DEGREES).normalized();
    }

    @Override
    public Angle v3paToApa(Angle v3pa) {
        return Angle.degrees(v3pa.inDegrees() - V3_OFFSET_DEGREES).normalized();
    }
}
