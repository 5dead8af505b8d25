/* Stand-in for the maker's planner library: a slitlet, the shutters opened around one source. */
package edu.belsavel.libmpt.planner.rules;

import java.util.List;

public interface MsaSlitlet {

    /** Number of shutters in the slitlet. */
    int size();

    /** Spatial offsets (in shutters) of the slitlet's shutters from the source's shutter. */
    List<Integer> getShutterOffsets();

    /** The nod patterns the slitlet allows; the first is the default. */
    List<NodPattern> getNodPatterns();

    default NodPattern getNodPattern(int index) {
        return getNodPatterns().get(index);
    }
}
