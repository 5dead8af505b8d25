/*
 * Holds the UI-side state of one planning session around an MptContext built from the given
 * instrument model: candidate catalogs, selected target sources, the planner specification, the
 * plans tab state and the host's action provider. Form models read candidates and the planner
 * specification from here. Plans added through addPlan go both to the plans tab state and to the
 * MptContext's own plan list. generatePlan picks a progress reporter from whether a parent
 * component is given and hands the rule to the MptContext.
 */
package edu.belsavel.mptui.api;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.collections.CosiList;
import edu.belsavel.CoSI.collections.CosiSet;
import edu.belsavel.jwst.msa.instrument.MSA_SLITLET;
import edu.belsavel.jwst.msa.instrument.SWEETSPOT_THROUGHPUT;
import edu.belsavel.libmpt.MptContext;
import edu.belsavel.libmpt.ProgressReporter;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.model.GratingFilter;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.planner.rules.PlanRule;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.mptui.progress.DialogProgressController;
import edu.belsavel.mptui.progress.LogProgressController;

import java.awt.Component;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class MptUIContext {

    /**
     * Catalogs stay in insertion order; getCandidateSet returns the first with a matching name, so
     * a later catalog with the same name is never found by name.
     */
    private final CosiList<SourceCatalog> fCandidates = CosiList.arrayList();

    /**
     * A hash set, so adding a source that is already selected changes nothing.
     */
    private final CosiSet<Source> fSelectedTargets = CosiSet.hashSet();

    private final MptContext fMptContext;

    private final MptUiActions fActionProvider;

    /**
     * Not final, because setPlannerState replaces the whole specification rather than editing it.
     */
    private PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> fPlannerState;

    private final PlansTabState fPlansTabState;

    /**
     * Only used in toString, to tell contexts apart in logs.
     */
    private final Object fTag;

    public MptUIContext(Object tag, InstrumentModel instrumentModel, MptUiActions actionProvider) {
        fMptContext = MptContext.newContext(instrumentModel);
        fActionProvider = actionProvider;
        fPlannerState = new PlannerSpecification<>();
        fPlansTabState = new PlansTabState();
        fTag = tag;

        // Runs last in the constructor, after every field has been assigned.
        Cosi.completeInitialization(this, MptUIContext.class);
    }

    public MptContext mpt() {
        return fMptContext;
    }

    public MptUiActions getActionProvider() {
        return fActionProvider;
    }

    public void setPlannerState(PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> plannerState) {
        fPlannerState = plannerState;
    }

    public PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> getPlannerState() {
        return fPlannerState;
    }

    public PlansTabState getPlanState() {
        return fPlansTabState;
    }

    public List<GratingFilter> availableGratingFilters() {
        return fActionProvider.getGratingFilter();
    }

    public void setCandidates(List<? extends SourceCatalog> candidateSets) {
        fCandidates.clear();
        fCandidates.addAll(candidateSets);
    }
    /**
     * Matching uses equals on the name, so it is case-sensitive; the result is empty when no
     * catalog has that name.
     */
    public Optional<SourceCatalog> getCandidateSet(String name) {
        return fCandidates.stream()
                .filter(s -> s.getName().equals(name))
                .findFirst();
    }

    public List<SourceCatalog> getCandidateSets() {
        // Returns the live list, so callers that change it change this context's candidates.
        return fCandidates;
    }

    public void addCandidateSet(SourceCatalog candidates) {
        fCandidates.add(candidates);
    }

    public void addPlan(Plan plan) {
        // The same plan object ends up in both the plans tab state and the MptContext's plan list.
        getPlanState().addPlan(plan);
        mpt().getPlans().add(plan);
    }

    public void setObservationPlan(Plan plan) {
        getPlanState().setObservationPlan(plan);
    }

    public Set<Source> getSelectedTargets() {
        // Returns the live set, not a copy.
        return fSelectedTargets;
    }

    public void setSelectedTargets(Set<Source> targets) {
        fSelectedTargets.clear();
        fSelectedTargets.addAll(targets);
    }

    public void addSelectedTargets(Set<Source> targets) {
        fSelectedTargets.addAll(targets);
    }

    public void removeSelectedTargets(Set<Source> targets) {
        fSelectedTargets.removeAll(targets);
    }

    public String toString() {
        return String.format("MptUIContext [%s]", fTag);
    }

    public CompletableFuture<Optional<Plan>> generatePlan(Component parent, PlanRule rule) {
        // A null parent means no window to attach a dialog to, so progress goes to the log
        // instead.
        ProgressReporter reporter = ((parent != null) ? new DialogProgressController(parent) : new LogProgressController())
                .newReporter("Processing plan rules", 1, 1.0);
        // The future comes straight from the MptContext; this method adds only the choice of
        // reporter.
        return mpt().generatePlan(rule,reporter);
    }

}
