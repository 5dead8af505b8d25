/* Stand-in for the maker's planner library: the detector area masked by open shutters. */
package edu.belsavel.libmpt.configuration;

public final class Mask {

    private Mask() {
    }

    public enum MaskStatus {
        MASKED,
        MASK_STUCK,
        MASK_CONFLICT
    }
}
