/*
 * Holds the grating/filter part of the planner form and turns it into a GratingSpecification. It
 * has three fields: a multi-selection of grating filters, a flag allowing multiple sources per
 * row, and a minimum separation bounded from 4 to the MSA row count. updateFromContext loads the
 * legal choices and any saved spec from the context's planner state, and getSpecification packs
 * the current values back up. Two Cosi constraints keep the form consistent: one shows a
 * contamination warning obtained from the context's action provider, and the other locks and
 * clears the separation field unless multiple sources are allowed and no prism is selected.
 */
package edu.belsavel.mptui.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.apt.utilities.Tuple2;
import edu.belsavel.jwst.msa.instrument.MsaDimensions;
import edu.belsavel.libmpt.model.Grating;
import edu.belsavel.libmpt.model.GratingFilter;
import edu.belsavel.libmpt.planner.specification.GratingSpecification;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.GratingFilterFormBuilder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.fields.CosiBooleanField;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.CosiConstrainedMultiSelection;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;
import edu.belsavel.utilities.diagnostics.Severity;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class GratingFilterModel extends MptUIModelImpl {

    public static final String GRATING_FILTER = "Grating/Filter";
    public static final String ALLOW_CONTAMINATION = "Multiple Sources Per Row";
    public static final String MULTIPEXING_LIMIT = "Min. Separation";

    /**
     * Starts unchecked, so by default cosiMultiplexingLimit keeps the separation field locked and
     * empty.
     */
    private final CosiBooleanField fAllowContamination = new CosiBooleanField(this, ALLOW_CONTAMINATION, false);
    private final CosiConstrainedMultiSelection<GratingFilter> fGratingFilter = CosiConstrainedMultiSelection.builder(this, GRATING_FILTER, true).build();
    /**
     * Accepted range runs from 4 up to MsaDimensions.getMaxRows().
     */
    private final CosiConstrainedInt fMultiplexingLimit = new CosiConstrainedInt(this, MULTIPEXING_LIMIT, false, 4, MsaDimensions.getMaxRows());

    static {
        // Runs once, when the class is loaded, so the form builder is registered before any
        // instance is shown.
        FormFactory.registerFormBuilder(GratingFilterModel.class, new GratingFilterFormBuilder());
    }

    public GratingFilterModel() {
        setProperties(fGratingFilter, fAllowContamination, fMultiplexingLimit);
        // Called last, after all three fields exist and are registered as properties.
        Cosi.completeInitialization(this, GratingFilterModel.class);
    }

    public boolean allowContamination() {
        return fAllowContamination.get();
    }

    public GratingSpecification getSpecification() {
        final boolean allowContamination = fAllowContamination.get();
        // The selection is copied, so a spec already returned does not follow later edits to the
        // form.
        final List<GratingFilter> gratingFilters = ImmutableList.copyOf(fGratingFilter.get());
        // May be null, because cosiMultiplexingLimit clears it whenever the field is locked.
        Integer multiplexLimit = fMultiplexingLimit.get();
        return new GratingSpecification(allowContamination, gratingFilters, multiplexLimit);
    }

    public boolean isOnlyPrism() {
        Set<GratingFilter> possibles = fGratingFilter.getWithoutDependencies();
        // Empty selection gives false; {prism} gives true; {prism, grating} gives false.
        return !possibles.isEmpty() && possibles.stream().allMatch(GratingFilter::isPrism);
    }

    @Override
    public void updateFromContext(MptUIContext currentContext) {
        GratingSpecification spec = currentContext.getPlannerState().getGratingSpecification();
        // Legal values are refreshed even when there is no saved spec, and in that case the other
        // fields keep their current values.
        fGratingFilter.setLegalValues(currentContext.availableGratingFilters());
        if (spec != null) {
            fAllowContamination.set(spec.getAllowContamination());
            fGratingFilter.set(ImmutableSet.copyOf(spec.getGratings()));
            fMultiplexingLimit.set(spec.getMultiplexLimit());
        }
        // Any non-null context makes the form editable, and updateOnNullContext makes it read-only
        // again.
        setEditable(true);
    }

    @Override
    public void updateOnNullContext() {
        setEditable(false);
    }

    public List<GratingFilter> getSelected() {
        return ImmutableList.copyOf(fGratingFilter.get());
    }

    List<Grating> getSelectedGratings() {
        // Duplicates are kept, so two filters sharing one grating yield that grating twice.
        return getSelected().stream().map(GratingFilter::getGrating).collect(Collectors.toList());
    }

    public void setSelected(List<GratingFilter> selected) {
        // ImmutableSet.copyOf drops repeated entries, keeping the first occurrence of each.
        fGratingFilter.set(ImmutableSet.copyOf(selected));
    }

    //
    // Cosi Constraints
    //
    @CosiConstraint(priority = 20)
    private void cosiSpectralOverlapDiagnostic() {
        // Skipped while the model is detached from a parent.
        if (getParent() != null) {
            // A null context, or an action provider that returns no diagnostic, both end as an
            // empty Optional, which means no warning.
            final Optional<Tuple2<String, String>> messageAndExplanationOption = Optional.ofNullable(getContext())
                .map(MptUIContext::getActionProvider)
                .flatMap(actions -> actions.gratingSelectionDiagnostic(getSelectedGratings(), allowContamination()));
            // The final argument is whether a message was returned, so the warning follows the
            // action provider's answer; the empty texts are only passed when it is absent.
            DiagnosticManager.ensureDiagnostic(
                fGratingFilter,
                "Contamination Warning",
                this,
                Severity.WARNING,
                messageAndExplanationOption.map(Tuple2::getFirst).orElse(""),
                messageAndExplanationOption.map(Tuple2::getSecond).orElse(""),
                messageAndExplanationOption.isPresent()
            );
        }
    }

    @CosiConstraint
    private void cosiMultiplexingLimit() {
        // Uses get() for the selection, whereas isOnlyPrism uses getWithoutDependencies().
        boolean prismSelected = fGratingFilter.get().stream().anyMatch(GratingFilter::isPrism);
        // The limit only applies when contamination is allowed and no prism is selected
        boolean editable = allowContamination() && !prismSelected;
        fMultiplexingLimit.setEditable(editable);
        // For example, unticking multiple sources, or adding a prism to the selection, sets the
        // limit to null, so getSpecification then passes a null limit.
        if (!editable) {
            fMultiplexingLimit.set(null);
        }
    }
}
