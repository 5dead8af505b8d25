/*
 * Form model for choosing a primary and a filler source catalog from the context's candidate
 * catalogs. The choices are kept in step with the planner's CandidateSpecification by catalog
 * name. updateFromContext refreshes the choices and restores both selections from the
 * specification, and getSpecification turns the selections back into names. Constraints keep the
 * choices current and flag an error when both lists are picked and come from different catalogs.
 */
package edu.belsavel.mptui.model;

import com.google.common.collect.ImmutableList;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.planner.specification.CandidateSpecification;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.CandidateSetsFormBuilder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;

import java.util.List;
import java.util.Optional;

public class CandidateSets extends MptUIModelImpl {

    public static final String PRIMARY_CANDIDATE_SET = "Primary Candidate List";
    public static final String FILLER_CANDIDATE_SET = "Filler Candidate List";

    final CosiConstrainedSelection<SourceCatalog> fPrimaries = CosiConstrainedSelection.<SourceCatalog>builder(this, PRIMARY_CANDIDATE_SET, true).build();
    final CosiConstrainedSelection<SourceCatalog> fFillers = CosiConstrainedSelection.<SourceCatalog>builder(this, FILLER_CANDIDATE_SET, false).build();

    static {
        FormFactory.registerFormBuilder(CandidateSets.class, new CandidateSetsFormBuilder());
    }

    public CandidateSets() {
        setProperties(fPrimaries, fFillers);
        Cosi.completeInitialization(this, CandidateSets.class);
    }

    public void setAvailableCatalogs(List<SourceCatalog> catalogs) {
        // One immutable copy is shared by both fields, so later changes to the context's list do
        // not reach the choices until this method runs again.
        ImmutableList<SourceCatalog> choices = ImmutableList.copyOf(catalogs);
        fPrimaries.setLegalValues(choices);
        fFillers.setLegalValues(choices);
    }

    @Override
    public void updateFromContext(MptUIContext context) {
        setAvailableCatalogs(context.getCandidateSets());

        CandidateSpecification specification = context.getPlannerState().getCandidates();
        // With no specification, the current selections are left as they are.
        if (specification != null) {
            // Lookup is by name, so a specification naming a catalog that is no longer in the
            // context clears that selection to null.
            fPrimaries.set(context.getCandidateSet(specification.getPrimaries()).orElse(null));
            fFillers.set(context.getCandidateSet(specification.getFillers()).orElse(null));
        }
    }

    @Override
    public void updateOnNullContext() {
        // With no context, both the choices and the selections are emptied.
        setAvailableCatalogs(ImmutableList.of());
        fPrimaries.set(null);
        fFillers.set(null);
    }

    public CandidateSpecification getSpecification() {
        SourceCatalog primary  = fPrimaries.get();
        SourceCatalog filler = fFillers.get();

        // A selection left empty becomes a null name in the specification.
        return new CandidateSpecification(
                Optional.ofNullable(primary).map(SourceCatalog::getName).orElse(null),
                Optional.ofNullable(filler).map(SourceCatalog::getName).orElse(null)
        );
    }

    public SourceCatalog getPrimaryCandidateSet() {
        return fPrimaries.get();
    }

    public SourceCatalog getFillerCandidateSet() {
        return fFillers.get();
    }

    @CosiConstraint
    private void updateCandidateSets() {
        // Without a context the choices are left unchanged.
        Optional.ofNullable(getContext())
                .map(MptUIContext::getCandidateSets)
                .ifPresent(this::setAvailableCatalogs);
    }

    @CosiConstraint(priority = 20)
    private void checkCandidateSets() {
        // Primary and filler lists must come from the same catalog
        boolean isProblem = getPrimaryCandidateSet() != null && getFillerCandidateSet() != null &&
                getPrimaryCandidateSet().getCatalog() != getFillerCandidateSet().getCatalog();
        // The catalogs are compared with !=, so two distinct catalog objects count as different
        // even if they are equal in content; the error is attached to the filler field.
        DiagnosticManager.ensureDiagnostic(fFillers, MptDiagnosticText.CATALOGS_NOT_SAME, fFillers, Diagnostic.ERROR, isProblem);
    }


}
