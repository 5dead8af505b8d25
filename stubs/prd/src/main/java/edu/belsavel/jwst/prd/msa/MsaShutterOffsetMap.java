/* Stand-in for the maker's project reference data: spectral overlap shutter offset maps. */
package edu.belsavel.jwst.prd.msa;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Per grating family, spectra of two shutters of a row overlap when |d| < getOverlapRange(threshold). SINGLE maps keep
 * whole spectra apart, MULTIPLE maps (several sources per row) only the bright cores; threshold is a safety factor.
 */
public enum MsaShutterOffsetMap {
    PRISM_SINGLE("Prism, whole spectra", Family.PRISM, false, 50, 1.2),
    PRISM_MULTIPLE("Prism, multiple sources per row", Family.PRISM, true, 17, 1.2),
    MEDIUM_SINGLE("Medium resolution, whole spectra", Family.MEDIUM, false, 125, 1.2),
    MEDIUM_MULTIPLE("Medium resolution, multiple sources per row", Family.MEDIUM, true, 42, 1.2),
    HIGH_SINGLE("High resolution, whole spectra", Family.HIGH, false, 250, 1.2),
    HIGH_MULTIPLE("High resolution, multiple sources per row", Family.HIGH, true, 84, 1.2);

    /** A later family has longer spectra. */
    private enum Family {
        PRISM(Set.of("PRISM")),
        MEDIUM(Set.of("G140M", "G235M", "G395M")),
        HIGH(Set.of("G140H", "G235H", "G395H"));

        private final Set<String> fGratings;

        Family(Set<String> gratings) {
            fGratings = gratings;
        }
    }

    private final String fLabel;
    private final Family fFamily;
    private final boolean fMultipleSourcesPerRow;
    private final int fOverlapShutters;
    private final double fThreshold;

    MsaShutterOffsetMap(String label, Family family, boolean multiple, int overlapShutters, double threshold) {
        fLabel = label;
        fFamily = family;
        fMultipleSourcesPerRow = multiple;
        fOverlapShutters = overlapShutters;
        fThreshold = threshold;
    }

    /** The map for these grating names and mode (the longest-spectrum family decides); empty for no known grating. */
    public static Optional<MsaShutterOffsetMap> getMsaShutterOffsetMap(List<String> gratingNames, boolean allowContamination) {
        Family longest = null;
        for (Family family : Family.values()) {
            if (gratingNames != null && gratingNames.stream().anyMatch(family.fGratings::contains)) {
                longest = family;
            }
        }
        for (MsaShutterOffsetMap map : values()) {
            if (map.fFamily == longest && map.fMultipleSourcesPerRow == allowContamination) {
                return Optional.of(map);
            }
        }
        return Optional.empty();
    }

    public double getThreshold() {
        return fThreshold;
    }

    /** Spectra of shutters d1, d2 in one row overlap when |d1 - d2| < this (at least 1). */
    public int getOverlapRange(double threshold) {
        return Math.max(1, (int) Math.ceil(fOverlapShutters * threshold));
    }

    @Override
    public String toString() {
        return fLabel;
    }
}
