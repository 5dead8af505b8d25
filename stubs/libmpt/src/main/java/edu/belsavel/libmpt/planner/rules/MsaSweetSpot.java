/* Stand-in for the maker's planner library: how well centred a source must be in its shutter. */
package edu.belsavel.libmpt.planner.rules;

public interface MsaSweetSpot {

    /**
     * The margin kept clear at every edge of the shutter, as a fraction of the shutter width
     * (dispersion pitch); below 0.5.
     */
    double getMargin();
}
