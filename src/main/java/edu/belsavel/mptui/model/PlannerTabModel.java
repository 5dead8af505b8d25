/*
 * Combines the planner sub-forms into one tab. It creates the sub-models with the ones they depend
 * on, adds them as children, and passes every context change to each of them. getSpecification
 * collects each sub-model's specification into one PlannerSpecification, and contextSelected saves
 * that specification into the context being left so it is restored on return. createPlanRule turns
 * the current specification into a ConcretePlanRule, and a Cosi constraint passes a shutter offset
 * map for the selected gratings to the search parameters.
 */
package edu.belsavel.mptui.model;

import com.google.common.collect.ImmutableList;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.jwst.msa.instrument.MSA_SLITLET;
import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.jwst.msa.instrument.SWEETSPOT_THROUGHPUT;
import edu.belsavel.jwst.prd.msa.MsaShutterOffsetMap;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.model.Grating;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.planner.rules.ConcretePlanRule;
import edu.belsavel.libmpt.planner.rules.PlanRule;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.libmpt.providers.GuideStarService;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.PlannerTabFormBuilder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.utilities.SystemProperties;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticViews;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public class PlannerTabModel extends MptUIModelImpl {

    /**
     * Java initializes these fields in declaration order; later ones receive earlier ones as
     * constructor arguments, so moving a dependency below its user would pass null.
     */
    private final CandidateSets fCandidateSets = new CandidateSets();
    private final PlanApa fApa = new PlanApa(fCandidateSets);
    private final SlitSetup fSlitSetup = new SlitSetup();
    private final PointingSetup fPointingSetup = new PointingSetup(fSlitSetup);
    private GratingFilterModel fGratingFilter = new GratingFilterModel();
    private SearchGridModel fSearchGrid = new SearchGridModel(fCandidateSets, fApa);
    private SearchParametersModel fSearchParameters = new SearchParametersModel(fPointingSetup, fGratingFilter);
    private PlanModel fPlanModel = new PlanModel(fPointingSetup, this);

    /**
     * This order is the order in which children are added and contexts are passed on.
     */
    private final List<MptUIModel> fSubForms = ImmutableList.of(
        fApa,
        fCandidateSets,
        fSlitSetup,
        fPointingSetup,
        fGratingFilter,
        fSearchGrid,
        fSearchParameters,
        fPlanModel
    );

    /**
     * Stays null until setPlan links the plans tab, and getPlans returns null until then.
     */
    private PlansTabModel fPlansTabModel;

    static {
        FormFactory.registerFormBuilder(PlannerTabModel.class, new PlannerTabFormBuilder(null));
    }

    public PlannerTabModel() {
        // Each sub-model is cast to TinaDocumentElement, so every entry in fSubForms must also be
        // one.
        fSubForms.forEach(model -> add((TinaDocumentElement) model, true));
        Cosi.completeInitialization(this, PlannerTabModel.class);
    }

    public PlanApa getApaModel() {
        return fApa;
    }

    public CandidateSets getCandidateSetModel() {
        return fCandidateSets;
    }

    public SlitSetup getSlitSetup() {
        return fSlitSetup;
    }

    public PointingSetup getPointingSetup() {
        return fPointingSetup;
    }

    public GratingFilterModel getGratingFilterModel() {
        return fGratingFilter;
    }

    public SearchGridModel getSearchGrid() {
        return fSearchGrid;
    }

    public SearchParametersModel getSearchParameters() {
        return fSearchParameters;
    }

    public PlanModel getPlanModel() {
        return fPlanModel;
    }
    
    public void setPlan(PlansTabModel plansTabModel) {
        this.fPlansTabModel = plansTabModel;
    }

    /**
     * The context that the planner leaves keeps the planner's current specification, so it comes
     * back as it was left.
     */
    @Override
    public void contextSelected(MptUIContext context) {
        MptUIContext leaving = getContext();
        // Compared by reference, so selecting the same context again saves nothing, and the first
        // selection (no previous context) saves nothing either.
        if (leaving != null && leaving != context) {
            // Runs before super.contextSelected, so the saved state is taken from the forms still
            // showing the context being left.
            leaving.setPlannerState(getSpecification());
        }
        super.contextSelected(context);
    }

    @Override
    public void updateFromContext(MptUIContext newContext) {
        // Each sub-form receives the new context; GratingFilterModel, for example, reloads its
        // values from the context's planner state.
        fSubForms.forEach(model -> model.contextSelected(newContext));
    }

    @Override
    public void updateOnNullContext() {
        // Passing null lets each sub-form handle the no-context case itself, which locks
        // GratingFilterModel, for example.
        fSubForms.forEach(model -> model.contextSelected(null));
    }

    public PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> getSpecification() {
        PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> spec = new PlannerSpecification<>();
        // Every part of the specification comes from the matching sub-model, and the plan name
        // comes from the plan model.
        spec.setPlanAngle(fApa.getPlannedApa());
        spec.setCandidates(fCandidateSets.getSpecification());
        spec.setSlitSpecification(fSlitSetup.getSpecification());
        spec.setPointingSpecification(fPointingSetup.getSpecification());
        spec.setGratingSpecification(fGratingFilter.getSpecification());
        spec.setSearchGridSpecification(fSearchGrid.getSpecification());
        spec.setSearchParameters(fSearchParameters.getSpecification());
        spec.setPlanName(fPlanModel.getPlanName());
        return spec;
    }
    
    public boolean readyToPlan() {
        // Ready when no error diagnostics exist on this form or its children
        return DiagnosticViews.toCollectionRetainingSeverities(getDiagnosticsIncludingChildren(), Diagnostic.ERROR).isEmpty();
    }

    public PlanRule createPlanRule() {
        // getContext() is evaluated right away for the bound method reference and the action
        // provider, so calling this without a selected context throws NullPointerException.
        return createPlanRule(
            getSpecification(),
            getContext()::getCandidateSet,
            getContext().getActionProvider().getGuideStarService()
        );
    }

    private static PlanRule createPlanRule(
        PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> plannerSpecification,
        Function<String, Optional<SourceCatalog>> candidateSetNameToCandidateSet,
        GuideStarService guideStarService
    ) {
        // Uses the MsaInstrumentModel singleton together with the given specification, guide star
        // service and candidate-set lookup.
        return new ConcretePlanRule(
            MsaInstrumentModel.getInstance(),
            plannerSpecification,
            guideStarService,
            candidateSetNameToCandidateSet
        );
    }
    
    public List<Plan> getPlans() {
        return fPlansTabModel == null ? null : fPlansTabModel.getPlans();
    }
    
    //
    // Cosi Constraints
    //
    
    @CosiConstraint
    private void cosiSpectralOverlap() {
        // Skipped entirely in developer mode, leaving the search parameters' map unchanged.
        if (!SystemProperties.isDeveloperMode()) {
            // Built from the selected grating names and the contamination flag; an empty result
            // leaves the previous map in place.
            MsaShutterOffsetMap
            .getMsaShutterOffsetMap(
                fGratingFilter.getSelectedGratings().stream().map(Grating::name).collect(Collectors.toList()),
                fGratingFilter.allowContamination()
            ).ifPresent(m -> fSearchParameters.setShutterOffsetMap(m));
        }
    }

}
