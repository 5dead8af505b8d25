/*
 * Keeps one ExposureTde row per exposure of the current context's plans, together with a selection
 * list the table sets. The rows are rebuilt by a CoSI constraint that reads the context and its
 * plan state, so the context hooks have nothing to do. A rebuild clears the selection, which would
 * otherwise name rows that are gone.
 */
package edu.belsavel.mptui.model;

import com.google.common.collect.ImmutableList;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.collections.CosiList;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.PointingsDisplayFormBuilder;
import edu.belsavel.tina.form.FormFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The exposures of the context's plans, one ExposureTde row each, numbered by plan, and the
 * exposures selected in the table.
 */
public class PointingsDisplay extends MptUIModelImpl {

    private final CosiList<ExposureTde> fSelectedExposures = CosiList.arrayList();

    static {
        FormFactory.registerFormBuilder(PointingsDisplay.class, new PointingsDisplayFormBuilder());
    }

    public PointingsDisplay() {
        setEmbedded(true);
        Cosi.completeInitialization(this, PointingsDisplay.class);
    }

    public List<ExposureTde> getSelectedExposures() {
        return ImmutableList.copyOf(fSelectedExposures);
    }

    /**
     * Leaves the CoSI list untouched when the selection is unchanged.
     */
    public void setSelectedExposures(List<ExposureTde> selected) {
        if (!fSelectedExposures.equals(selected)) {
            fSelectedExposures.clear();
            fSelectedExposures.addAll(selected);
        }
    }

    @Override
    public void updateFromContext(MptUIContext context) {
    }

    @Override
    public void updateOnNullContext() {
    }

    /**
     * Rows are rebuilt only when the plans or their exposures differ from the rows shown.
     */
    @CosiConstraint
    private void cosiExposureRows() {
        List<Plan> plans = getContext() == null ? ImmutableList.of() : ImmutableList.copyOf(getContext().getPlanState().getPlans());
        List<PlannedExposure> wanted = new ArrayList<>();
        plans.forEach(plan -> wanted.addAll(plan.getExposures()));
        List<ExposureTde> rows = getChildren(ExposureTde.class);
        List<PlannedExposure> shown = new ArrayList<>();
        rows.forEach(row -> shown.add(row.getExposure()));
        // The comparison is by exposure, flattened across the plans in order. Any difference
        // replaces all the rows.
        if (!shown.equals(wanted)) {
            fSelectedExposures.clear();
            removeAll(ExposureTde.class);
            for (int i = 0; i < plans.size(); i++) {
                for (PlannedExposure exposure : plans.get(i).getExposures()) {
                    // Each row carries the 1-based position of its plan: plan A with two exposures
                    // and plan B with one give rows numbered 1, 1, 2.
                    add(new ExposureTde(exposure, i + 1, plans.get(i)), true);
                }
            }
        }
    }
}
