/* Stand-in for the maker's planner library: why a shutter of an exposure is open and what it holds. */
package edu.belsavel.libmpt.configuration;

import edu.belsavel.libmpt.catalogs.Source;

import java.util.List;

public final class ShutterMetaData {

    public enum Reason {
        PRIMARY, FILLER, CONTAMINANT, SLITLET, NONE, INVALID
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

    /** The placed source first when there is one; null when the shutter holds none. */
    public Source getFirstSource() {
        return fSources.isEmpty() ? null : fSources.get(0);
    }

    @Override
    public String toString() {
        return fReason + " " + fSources;
    }
}
