/* Stand-in for the maker's planner library: a slitlet, the shutters opened around one source. */
package edu.belsavel.libmpt.planner.rules;

import java.util.List;

public interface MsaSlitlet {

    int size();

    /** Spatial offsets of the slitlet's shutters from the source's shutter. */
    List<Integer> getShutterOffsets();

    List<NodPattern> getNodPatterns();

    default NodPattern getNodPattern(int index) {
        return getNodPatterns().get(index);
    }
}
