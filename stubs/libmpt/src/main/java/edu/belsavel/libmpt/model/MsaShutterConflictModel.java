/* Stand-in for the maker's planner library: which open shutters have overlapping spectra. */
package edu.belsavel.libmpt.model;

import edu.belsavel.jwst.prd.msa.MsaShutterOffsetMap;
import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterIndex;
import edu.belsavel.libmpt.planner.specification.GratingSpecification;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.libmpt.planner.specification.SearchParametersSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

/** Two shutters conflict when they share a spatial row and their dispersion indices differ by less than the range. */
public final class MsaShutterConflictModel<L extends ShutterIndex> {

    public static final int DEFAULT_RANGE = 10;

    private final int fRange;
    private final BiFunction<Integer, Integer, Optional<L>> fLocator;

    public MsaShutterConflictModel(int range, BiFunction<Integer, Integer, Optional<L>> locator) {
        fRange = Math.max(1, range);
        fLocator = locator;
    }

    /** The specification's minimum separation, else its offset map's range at its threshold, else DEFAULT_RANGE. */
    public static int conflictRange(PlannerSpecification<?, ?> specification) {
        GratingSpecification gratings = specification == null ? null : specification.getGratingSpecification();
        SearchParametersSpecification parameters = specification == null ? null : specification.getSearchParameters();
        boolean multiple = gratings != null && gratings.getAllowContamination();
        if (multiple && gratings.getMultiplexLimit() != null) {
            return Math.max(1, gratings.getMultiplexLimit());
        }
        MsaShutterOffsetMap map = parameters == null ? null : parameters.getSpectralOverlapShutterOffsetMap();
        if (map == null && gratings != null) {
            List<String> names = gratings.getGratings().stream()
                    .map(GratingFilter::getGrating).map(Enum::name).distinct().collect(Collectors.toList());
            map = MsaShutterOffsetMap.getMsaShutterOffsetMap(names, multiple).orElse(null);
        }
        if (map == null) {
            return DEFAULT_RANGE;
        }
        Double threshold = parameters == null ? null : parameters.getSpectralOverlapThreshold();
        return map.getOverlapRange(threshold != null ? threshold : map.getThreshold());
    }

    public boolean doShuttersConflict(L first, L second) {
        return first != null && second != null && first.isValid() && second.isValid()
                && first.spatial() == second.spatial()
                && first.dispersion() != second.dispersion()
                && Math.abs(first.dispersion() - second.dispersion()) < fRange;
    }

    /** The shutters of the row whose spectra overlap this one, itself included, by increasing dispersion. */
    public List<L> getSortedConflictingShutters(L shutter) {
        List<L> result = new ArrayList<>();
        if (!shutter.isValid()) {
            result.add(shutter);
            return result;
        }
        for (int d = shutter.dispersion() - fRange + 1; d < shutter.dispersion() + fRange; d++) {
            if (d == shutter.dispersion()) {
                result.add(shutter);
            } else {
                fLocator.apply(d, shutter.spatial()).ifPresent(result::add);
            }
        }
        return result;
    }
}
