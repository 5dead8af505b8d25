/* Stand-in for the maker's planner library: a disperser with its filter. */
package edu.belsavel.libmpt.model;

import java.util.Objects;

public final class GratingFilter {

    private final Grating fGrating;
    private final String fFilter;

    public GratingFilter(Grating grating, String filter) {
        fGrating = Objects.requireNonNull(grating);
        fFilter = filter;
    }

    public Grating getGrating() {
        return fGrating;
    }

    public String getFilter() {
        return fFilter;
    }

    public boolean isPrism() {
        return fGrating == Grating.PRISM;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GratingFilter && ((GratingFilter) o).fGrating == fGrating
                && Objects.equals(((GratingFilter) o).fFilter, fFilter);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fGrating, fFilter);
    }

    @Override
    public String toString() {
        return fGrating + "/" + fFilter;
    }
}
