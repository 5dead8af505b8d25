/* Stand-in for the maker's planner library: gratings and spectral overlap choices of a plan. */
package edu.belsavel.libmpt.planner.specification;

import edu.belsavel.libmpt.model.GratingFilter;

import java.util.List;

public final class GratingSpecification {

    private final boolean fAllowContamination;
    private final List<GratingFilter> fGratings;
    private final Integer fMultiplexLimit;

    /**
     * @param allowContamination several sources per row ("Multiple Sources Per Row")
     * @param multiplexLimit     with several sources per row, their minimum separation along
     *                           dispersion in shutters; may be null
     */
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
