/* Stand-in for the maker's planner library: gratings and spectral overlap choices of a plan. */
package edu.belsavel.libmpt.planner.specification;

import edu.belsavel.libmpt.model.GratingFilter;

import java.util.List;

public final class GratingSpecification {

    private final boolean fAllowContamination;
    private final List<GratingFilter> fGratings;
    private final Integer fMultiplexLimit;

    /** allowContamination: several sources per row; multiplexLimit: their minimum separation in shutters, or null. */
    public GratingSpecification(boolean allowContamination, List<GratingFilter> gratings, Integer multiplexLimit) {
        fAllowContamination = allowContamination;
        fGratings = gratings == null ? List.of() : List.copyOf(gratings);
        fMultiplexLimit = multiplexLimit;
    }

    public boolean getAllowContamination() {
        return fAllowContamination;
    }

    public List<GratingFilter> getGratings() {
        return fGratings;
    }

    public Integer getMultiplexLimit() {
        return fMultiplexLimit;
    }
}
