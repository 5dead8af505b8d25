/* Stand-in for the maker's planner library: nods and dithers of a plan. */
package edu.belsavel.libmpt.planner.specification;

import edu.belsavel.libmpt.instrument.InstrumentModel;

import java.util.List;

public final class PointingSpecification {

    public enum DitherType {
        NONE, FIXED
    }

    private final int fNumberOfNods;
    private final boolean fShouldNod;
    private final DitherType fDitherType;
    private final List<InstrumentModel.ShutterOffset> fFixedDitherOffsets;
    private final boolean fPartiallyCompletedSources;
    private final Integer fMinimumDitherPoints;

    public PointingSpecification(int numberOfNods, boolean shouldNod, DitherType ditherType,
                                 List<? extends InstrumentModel.ShutterOffset> fixedDitherOffsets,
                                 boolean partiallyCompletedSources, Integer minimumDitherPoints) {
        fNumberOfNods = numberOfNods;
        fShouldNod = shouldNod;
        fDitherType = ditherType == null ? DitherType.NONE : ditherType;
        fFixedDitherOffsets = fixedDitherOffsets == null ? List.of() : List.copyOf(fixedDitherOffsets);
        fPartiallyCompletedSources = partiallyCompletedSources;
        fMinimumDitherPoints = minimumDitherPoints;
    }

    public int getNumberOfNods() {
        return fNumberOfNods;
    }

    public boolean getShouldNod() {
        return fShouldNod;
    }

    public DitherType getDitherType() {
        return fDitherType;
    }

    public List<InstrumentModel.ShutterOffset> getFixedDitherOffsets() {
        return fFixedDitherOffsets;
    }

    public boolean isPartiallyCompletedSources() {
        return fPartiallyCompletedSources;
    }

    /** With partial completion, the dither points a source needs at least; may be null. */
    public Integer getMinimumDitherPoints() {
        return fMinimumDitherPoints;
    }
}
