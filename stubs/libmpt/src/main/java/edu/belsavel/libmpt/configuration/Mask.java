/* Stand-in for the maker's planner library: the detector area masked by open shutters. */
package edu.belsavel.libmpt.configuration;

/** An open shutter masks the detector strip its spectrum falls on. */
public final class Mask {

    private Mask() {
    }

    public enum MaskStatus {
        /** Masked by a planned-open shutter. */
        MASKED,
        /** Masked by a stuck-open shutter. */
        MASK_STUCK,
        /** Masked by two shutters whose spectra overlap. */
        MASK_CONFLICT;

        public static MaskStatus of(ShutterState state, boolean inConflict) {
            return inConflict ? MASK_CONFLICT : state == ShutterState.STUCK_OPEN ? MASK_STUCK : MASKED;
        }
    }
}
