/*
 * Keeps the search options (weights, Monte-Carlo and its shuffle count, the spectral overlap
 * offset map and threshold, the number of configurations, and the stuck-open setting) and packs
 * them into a SearchParametersSpecification. It reads the dither count from the pointing setup and
 * the selected gratings from the grating model. Outside developer mode, the offset map and its
 * threshold are derived from the grating selection rather than loaded. Constraint methods with
 * priorities raise warnings when weights and Monte-Carlo are both on and when the configuration
 * count is not a multiple of the default, which follows the dither points.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.jwst.prd.msa.MsaShutterOffsetMap;
import edu.belsavel.libmpt.model.Grating;
import edu.belsavel.libmpt.planner.specification.SearchParametersSpecification;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.SearchParametersFormBuilder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.fields.CosiBooleanField;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.tina.model.fields.CosiTinaField;
import edu.belsavel.utilities.SystemProperties;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;

import java.util.Optional;
import java.util.stream.Collectors;

public class SearchParametersModel extends MptUIModelImpl {
    public static final String USE_WEIGHTS = "Use Weights";
    public static final String ENABLE_MONTECARLO = "Enable Monte-Carlo";
    public static final String MONTECARLO_SHUFFLES = "Monte-Carlo Shuffles";

    public static final String SPECTRAL_OVERLAP_SHUTTER_OFFSET_FILE = "Spectral Overlap Shutter Offset File";
    public static final String SPECTRAL_OVERLAP_THRESHOLD = "Spectral Overlap Threshold";

    public static final String NUMBER_OF_CONFIGS = "Number of configurations";

    public static final String IGNORE_STUCK_OPEN = "Allow sources in areas affected by stuck open shutters";

    /**
     * Default shuffle count, inside the field's range of 1 to 100.
     */
    public static final int DEFAULT_SHUFFLES = 10;
    public static final double DEFAULT_THRESHOLD = 1.2;

    final CosiBooleanField fUseWeights =
            new CosiBooleanField(this, USE_WEIGHTS, false);

    final CosiBooleanField fEnableMonteCarlo =
            new CosiBooleanField(this, ENABLE_MONTECARLO, false);

    /**
     * Required only while Monte-Carlo is enabled, as set by checkMonteCarlo.
     */
    final CosiTinaField<Integer> fMonteCarloShuffles =
            new CosiConstrainedInt(this, MONTECARLO_SHUFFLES, false, 1, 100);

    private final CosiConstrainedSelection<MsaShutterOffsetMap> fSpectralOverlapShutterOffsetMap =
            CosiConstrainedSelection.builder(this, SPECTRAL_OVERLAP_SHUTTER_OFFSET_FILE, SystemProperties.isDeveloperMode())
                    .setLegalValues(MsaShutterOffsetMap.values())
                    .build();

    private final CosiConstrainedDouble fSpectralOverlapThreshold =
            new CosiConstrainedDouble(this, SPECTRAL_OVERLAP_THRESHOLD, true, 0.1, 10.0);

    /**
     * Lower bound 1 and no upper bound; checkConfigs warns about counts that aren't multiples of
     * the default.
     */
    final CosiTinaField<Integer> fNumberOfConfigurations =
            new CosiConstrainedInt(this, NUMBER_OF_CONFIGS, false, 1, null);

    private final CosiBooleanField fIgnoreStuckOpen =
            new CosiBooleanField(this, IGNORE_STUCK_OPEN, false);

    private final PointingSetup fPointingModel;
    private final GratingFilterModel fGratingModel;

    static {
        FormFactory.registerFormBuilder(SearchParametersModel.class, new SearchParametersFormBuilder());
    }

    public SearchParametersModel(PointingSetup pointingSetup, GratingFilterModel gratingFilterModel) {
        fPointingModel = pointingSetup;
        fGratingModel = gratingFilterModel;
        setProperties(
                fUseWeights,
                fEnableMonteCarlo,
                fMonteCarloShuffles,
                fSpectralOverlapThreshold,
                fSpectralOverlapShutterOffsetMap,
                fNumberOfConfigurations,
                fIgnoreStuckOpen);

        // The defaults are set after setProperties and before completeInitialization. The default
        // configuration count needs fPointingModel, which is assigned above.
        fMonteCarloShuffles.set(DEFAULT_SHUFFLES);
        fSpectralOverlapThreshold.set(DEFAULT_THRESHOLD);
        fNumberOfConfigurations.set(getDefaultNumberOfConfigs());

        Cosi.completeInitialization(this, SearchParametersModel.class);
    }

    public boolean isUseWeights() {
        return fUseWeights.get();
    }

    public boolean isFixedDither() {
        return fPointingModel.isFixedDither();
    }

    public boolean isUseMonteCarlo() {
        return fEnableMonteCarlo.get();
    }

    public Integer numberOfDitherPoints() {
        // Never less than 1: no offsets give 1, three offsets give 3.
        return Math.max(1, fPointingModel.getFixedDitherOffsets().size());
    }

    public SearchParametersSpecification getSpecification() {
        final Boolean useWeights = fUseWeights.get();
        final Boolean useMonteCarlo = fEnableMonteCarlo.get();
        final Integer monteCarloShuffles = fMonteCarloShuffles.get();
        final Double spectralOverlapThreshold = fSpectralOverlapThreshold.getValue();
        final MsaShutterOffsetMap spectralOverlapShutterOffsetMap = fSpectralOverlapShutterOffsetMap.get();
        final Integer numberOfConfigurations = fNumberOfConfigurations.get();
        final Boolean ignoreStuckOpen = fIgnoreStuckOpen.get();

        return new SearchParametersSpecification(
                useWeights,
                useMonteCarlo,
                monteCarloShuffles,
                spectralOverlapThreshold,
                spectralOverlapShutterOffsetMap,
                numberOfConfigurations,
                ignoreStuckOpen);
    }

    /**
     * Package-private; it sets the map and copies its own threshold into the threshold field, so
     * the two stay consistent.
     */
    void setShutterOffsetMap(MsaShutterOffsetMap msaShutterOffsetMap) {
        fSpectralOverlapShutterOffsetMap.set(msaShutterOffsetMap);
        fSpectralOverlapThreshold.setValue(msaShutterOffsetMap.getThreshold());
    }

    public Integer getDefaultNumberOfConfigs() {
        // With fixed dithers on, this is the dither point count (three offsets give 3); otherwise
        // it is 1.
        return isFixedDither() ? numberOfDitherPoints() : 1;
    }

    @Override
    public void updateFromContext(MptUIContext context) {
        // With no stored parameters, every field keeps its value. The offset map and threshold are
        // loaded only in developer mode; otherwise cosiSpectralOverlap derives them from the
        // gratings.
        SearchParametersSpecification searchParametersSpecification = context.getPlannerState().getSearchParameters();
        if (searchParametersSpecification != null) {
            fUseWeights.set(searchParametersSpecification.getUseWeights());
            fEnableMonteCarlo.set(searchParametersSpecification.getEnableMonteCarlo());
            fMonteCarloShuffles.set(searchParametersSpecification.getMonteCarloShuffles());
            fNumberOfConfigurations.set(searchParametersSpecification.getNumberOfConfigurations());
            fIgnoreStuckOpen.set(searchParametersSpecification.getIgnoreStuckOpen());
            if (SystemProperties.isDeveloperMode()) {
                fSpectralOverlapThreshold.setValue(searchParametersSpecification.getSpectralOverlapThreshold());
                fSpectralOverlapShutterOffsetMap.set(searchParametersSpecification.getSpectralOverlapShutterOffsetMap());
            }
        }
        setEditable(true);
    }

    @Override
    public void updateOnNullContext() {
        setEditable(false);
    }

    /**
     * Attaches a warning to the weights field, naming the Monte-Carlo field, and the final flag
     * marks whether the combination currently applies.
     */
    @CosiConstraint(priority = 20)
    private void checkWeightsMonteCarlo() {
        boolean invalidCombination = isUseMonteCarlo() && isUseWeights();
        DiagnosticManager.ensureDiagnostic(fUseWeights, MptDiagnosticText.USE_WEIGHTS_MONTE_CARLO, fEnableMonteCarlo, Diagnostic.WARNING, invalidCombination);
    }

    @CosiConstraint(priority = 40)
    private void checkMonteCarlo() {
        fMonteCarloShuffles.setRequired(isUseMonteCarlo());
    }

    @CosiConstraint(priority = 40)
    private void cosiUpdateConfig() {
        fNumberOfConfigurations.set(getDefaultNumberOfConfigs());
    }

    /**
     * A count of 4 with a default of 3 leaves 4 % 3 = 1 and raises the warning, while 6 does not.
     * The isSpecified check comes first so that an unset count isn't unboxed.
     */
    @CosiConstraint(priority = 20)
    private void checkConfigs() {
        boolean invalidCombination = fNumberOfConfigurations.isSpecified()
                && fNumberOfConfigurations.get() % (getDefaultNumberOfConfigs()) != 0;
        DiagnosticManager.ensureDiagnostic(fNumberOfConfigurations, MptDiagnosticText.CONFIG_NOT_MULTIPLE, fNumberOfConfigurations, Diagnostic.WARNING, invalidCombination);
    }

    @CosiConstraint
    private void cosiSpectralOverlap() {
        if (!SystemProperties.isDeveloperMode()) {
            Optional<MsaShutterOffsetMap> msaShutterOffsetFile = MsaShutterOffsetMap.getMsaShutterOffsetMap(
                    fGratingModel.getSelectedGratings().stream().map(Grating::name).collect(Collectors.toList()),
                    fGratingModel.allowContamination()
            );
            fSpectralOverlapShutterOffsetMap.set(msaShutterOffsetFile.orElse(null));
            fSpectralOverlapThreshold.setValue(msaShutterOffsetFile.map(MsaShutterOffsetMap::getThreshold).orElse(null));
        }
    }

}
