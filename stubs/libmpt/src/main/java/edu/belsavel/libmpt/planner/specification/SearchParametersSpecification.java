/* Stand-in for the maker's planner library: the search options of a plan. */
package edu.belsavel.libmpt.planner.specification;

import edu.belsavel.jwst.prd.msa.MsaShutterOffsetMap;

public final class SearchParametersSpecification {

    private final boolean fUseWeights;
    private final boolean fEnableMonteCarlo;
    private final Integer fMonteCarloShuffles;
    private final Double fSpectralOverlapThreshold;
    private final MsaShutterOffsetMap fSpectralOverlapShutterOffsetMap;
    private final Integer fNumberOfConfigurations;
    private final boolean fIgnoreStuckOpen;

    /** A null flag counts as false; the other values may be null. */
    public SearchParametersSpecification(Boolean useWeights, Boolean enableMonteCarlo, Integer monteCarloShuffles,
                                         Double spectralOverlapThreshold, MsaShutterOffsetMap spectralOverlapShutterOffsetMap,
                                         Integer numberOfConfigurations, Boolean ignoreStuckOpen) {
        fUseWeights = Boolean.TRUE.equals(useWeights);
        fEnableMonteCarlo = Boolean.TRUE.equals(enableMonteCarlo);
        fMonteCarloShuffles = monteCarloShuffles;
        fSpectralOverlapThreshold = spectralOverlapThreshold;
        fSpectralOverlapShutterOffsetMap = spectralOverlapShutterOffsetMap;
        fNumberOfConfigurations = numberOfConfigurations;
        fIgnoreStuckOpen = Boolean.TRUE.equals(ignoreStuckOpen);
    }

    public boolean getUseWeights() {
        return fUseWeights;
    }

    public boolean getEnableMonteCarlo() {
        return fEnableMonteCarlo;
    }

    public Integer getMonteCarloShuffles() {
        return fMonteCarloShuffles;
    }

    public Double getSpectralOverlapThreshold() {
        return fSpectralOverlapThreshold;
    }

    public MsaShutterOffsetMap getSpectralOverlapShutterOffsetMap() {
        return fSpectralOverlapShutterOffsetMap;
    }

    public Integer getNumberOfConfigurations() {
        return fNumberOfConfigurations;
    }

    /** True: sources may lie where stuck-open shutters' spectra fall. */
    public boolean getIgnoreStuckOpen() {
        return fIgnoreStuckOpen;
    }
}
