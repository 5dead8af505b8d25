/* Stand-in for the maker's planner library: why a shutter of an exposure is open and what it holds. */
package edu.belsavel.libmpt.configuration;

import edu.belsavel.libmpt.catalogs.Source;

import java.util.List;

public final class ShutterMetaData {

    public enum Reason {
        /** Holds a primary source placed by the planner. */
        PRIMARY,
        /** Holds a filler source placed by the planner. */
        FILLER,
        /** Open and holds only sources that were not placed. */
        CONTAMINANT,
        /** Open as part of a slitlet, with no source in it. */
        SLITLET,
        /** Not open. */
        NONE,
        /** Not a shutter of the array. */
        INVALID
    }

    private final Reason fReason;
    private final List<Source> fSources;

    public ShutterMetaData(Reason reason, List<? extends Source> sources) {
        fReason = reason;
        fSources = List.copyOf(sources);
    }

    public Reason getReason() {
        return fReason;
    }

    public List<Source> getSources() {
        return fSources;
    }

    /** The placed source first when there is one; null when the shutter holds none. */
    public Source getFirstSource() {
        return fSources.isEmpty() ? null : fSources.get(0);
    }

    @Override
    public String toString() {
        return fReason + " " + fSources;
    }
}
