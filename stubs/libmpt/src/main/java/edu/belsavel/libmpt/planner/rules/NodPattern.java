/* Stand-in for the maker's planner library: the nod positions of a slitlet. */
package edu.belsavel.libmpt.planner.rules;

import java.util.List;

/** Nod positions as spatial offsets, in shutters, of the source from its planned shutter. */
public final class NodPattern {

    private final List<Integer> fShutters;

    public NodPattern(List<Integer> shutters) {
        fShutters = List.copyOf(shutters);
    }

    public List<Integer> getShutters() {
        return fShutters;
    }

    @Override
    public String toString() {
        return fShutters.size() + " nods " + fShutters;
    }
}
