/* Stand-in for the maker's MSA instrument model: the source centering constraints. */
package edu.belsavel.jwst.msa.instrument;

import edu.belsavel.libmpt.planner.rules.MsaSweetSpot;

/** The margin, a fraction of the shutter width, kept clear on every side. */
public enum SWEETSPOT_THROUGHPUT implements MsaSweetSpot {
    UNCONSTRAINED("Unconstrained", 0.0),
    WIDE("Wide (10% margin)", 0.1),
    MEDIUM("Medium (20% margin)", 0.2),
    NARROW("Narrow (30% margin)", 0.3),
    TIGHT("Tight (40% margin)", 0.4);

    private final String fLabel;
    private final double fMargin;

    SWEETSPOT_THROUGHPUT(String label, double margin) {
        fLabel = label;
        fMargin = margin;
    }

    @Override
    public double getMargin() {
        return fMargin;
    }

    @Override
    public String toString() {
        return fLabel;
    }
}
