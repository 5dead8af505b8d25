/* Stand-in for the maker's planner library: which open shutters have overlapping spectra. */
package edu.belsavel.libmpt.model;

import edu.belsavel.jwst.prd.msa.MsaShutterOffsetMap;
import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterIndex;
import edu.belsavel.libmpt.model.GratingFilter;
import edu.belsavel.libmpt.planner.specification.GratingSpecification;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.libmpt.planner.specification.SearchParametersSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

/**
 * Spectra run along the dispersion direction, so two shutters conflict when they lie in the same
 * spatial row and their dispersion indices differ by less than the overlap range. A shutter does
 * not conflict with itself.
 */
public final class MsaShutterConflictModel<L extends ShutterIndex> {

    /** Overlap range used when no grating is chosen. */
    public static final int DEFAULT_RANGE = 10;

    private final int fRange;
    private final BiFunction<Integer, Integer, Optional<L>> fLocator;

    /**
     * @param range   shutters d1, d2 of one row conflict when 0 < |d1 - d2| < range
     * @param locator the shutter at (dispersion, spatial), empty outside the array
     */
    public MsaShutterConflictModel(int range, BiFunction<Integer, Integer, Optional<L>> locator) {
        fRange = Math.max(1, range);
        fLocator = locator;
    }

    /**
     * The overlap range for the specification: with several sources per row and a minimum
     * separation, that separation; otherwise the range of the offset map (the specification's, or
     * the one for its gratings) at the specification's threshold (or the map's own); without any
     * grating, DEFAULT_RANGE.
     */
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

    public int getRange() {
        return fRange;
    }

    public boolean doShuttersConflict(L first, L second) {
        return first != null && second != null && first.isValid() && second.isValid()
                && first.spatial() == second.spatial()
                && first.dispersion() != second.dispersion()
                && Math.abs(first.dispersion() - second.dispersion()) < fRange;
    }

    /**
     * Every shutter of the row of the given one whose spectrum overlaps it, the shutter itself
     * included, sorted by increasing dispersion (so equal dispersions are adjacent). An invalid
     * shutter gives a list holding only itself.
     */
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
