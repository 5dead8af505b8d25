/* Stand-in for the maker's planner library: projecting candidate sources onto the shutter array. */
package edu.belsavel.libmpt.planner.strategy;

import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.model.MsaPoint;
import edu.belsavel.libmpt.plan.PointingAndOrient;

import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Places sources in the instrument frame and in shutters for one instrument model. */
public final class MsaSearchEngine {

    /** Padding of the search around the sources, in shutter pitches along each direction. */
    private static final double PADDING_SHUTTERS = 10.0;

    private final InstrumentModel fModel;

    private MsaSearchEngine(InstrumentModel model) {
        fModel = model;
    }

    public static MsaSearchEngine forModel(InstrumentModel model) {
        return new MsaSearchEngine(model);
    }

    /** A strategy whose padding is a few shutter pitches of the model. */
    public static FieldAssesmentStrategy createStrategy(InstrumentModel model, String name) {
        MsaPoint pitch = model.getShutterPitch();
        return new FieldAssesmentStrategy(name,
                new Point2D.Double(PADDING_SHUTTERS * pitch.getDispersion(), PADDING_SHUTTERS * pitch.getSpatial()));
    }

    /** Each source's position in the instrument frame (arcseconds), in the sources' order. */
    public Map<Source, MsaPoint> candidateSetInMsaFrame(Collection<? extends Source> sources, PointingAndOrient pointing) {
        Map<Source, MsaPoint> result = new LinkedHashMap<>();
        for (Source source : sources) {
            result.put(source, fModel.getProjection().skyToMsa(source.getCoords(), pointing));
        }
        return result;
    }

    /** The sources in each shutter; sources outside every shutter are left out. */
    public Map<InstrumentModel.ShutterIndex, Set<Source>> getLocationSourceMap(Map<? extends Source, MsaPoint> sourcesInMsaFrame) {
        Map<InstrumentModel.ShutterIndex, Set<Source>> result = new HashMap<>();
        sourcesInMsaFrame.forEach((source, point) -> fModel.getShutterIndex(point)
                .ifPresent(shutter -> result.computeIfAbsent(shutter, s -> new LinkedHashSet<>()).add(source)));
        return result;
    }
}
