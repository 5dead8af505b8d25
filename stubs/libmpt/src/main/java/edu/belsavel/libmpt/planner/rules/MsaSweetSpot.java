/* Stand-in for the maker's planner library: how well centred a source must be in its shutter. */
package edu.belsavel.libmpt.planner.rules;

public interface MsaSweetSpot {

    /** Margin kept clear at every shutter edge, as a fraction of the dispersion pitch. */
    double getMargin();
}
