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

public final class MsaSearchEngine {

    private static final double PADDING_SHUTTERS = 10.0;

    private final InstrumentModel fModel;

    private MsaSearchEngine(InstrumentModel model) {
        fModel = model;
    }

    public static MsaSearchEngine forModel(InstrumentModel model) {
        return new MsaSearchEngine(model);
    }

    public static FieldAssesmentStrategy createStrategy(InstrumentModel model, String name) {
        MsaPoint pitch = model.getShutterPitch();
        return new FieldAssesmentStrategy(name,
                new Point2D.Double(PADDING_SHUTTERS * pitch.getDispersion(), PADDING_SHUTTERS * pitch.getSpatial()));
    }

    public Map<Source, MsaPoint> candidateSetInMsaFrame(Collection<? extends Source> sources, PointingAndOrient pointing) {
        Map<Source, MsaPoint> result = new LinkedHashMap<>();
        for (Source source : sources) {
            result.put(source, fModel.getProjection().skyToMsa(source.getCoords(), pointing));
        }
        return result;
    }

    public Map<InstrumentModel.ShutterIndex, Set<Source>> getLocationSourceMap(Map<? extends Source, MsaPoint> sourcesInMsaFrame) {
        Map<InstrumentModel.ShutterIndex, Set<Source>> result = new HashMap<>();
        sourcesInMsaFrame.forEach((source, point) -> fModel.getShutterIndex(point)
                .ifPresent(shutter -> result.computeIfAbsent(shutter, s -> new LinkedHashSet<>()).add(source)));
        return result;
    }
}
