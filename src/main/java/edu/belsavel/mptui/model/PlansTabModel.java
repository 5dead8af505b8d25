package edu.belsavel.mptui.model;

import com.google.common.collect.ImmutableList;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.collections.CosiList;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.PlansTabFormBuilder;
import edu.belsavel.tina.form.FormFactory;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The Plans tab: a PlanTde row for each plan of the context's plan state, the exposures of those
 * plans, and the plans selected in the table.
 */
public class PlansTabModel extends MptUIModelImpl {

    private final PointingsDisplay fPointingsDisplay = new PointingsDisplay();

    private final CosiList<Plan> fSelectedPlans = CosiList.arrayList();

    static {
        FormFactory.registerFormBuilder(PlansTabModel.class, new PlansTabFormBuilder());
    }

    public PlansTabModel() {
        add(fPointingsDisplay, true);
        Cosi.completeInitialization(this, PlansTabModel.class);
    }

    public PointingsDisplay getPointingsDisplay() {
        return fPointingsDisplay;
    }

    /**
     * The plans of the current context, in the order they were added; empty without a context.
     */
    public List<Plan> getPlans() {
        return getContext() == null ? ImmutableList.of() : ImmutableList.copyOf(getContext().getPlanState().getPlans());
    }

    public List<Plan> getSelectedPlans() {
        return ImmutableList.copyOf(fSelectedPlans);
    }

    public void setSelectedPlans(List<Plan> plans) {
        if (!fSelectedPlans.equals(plans)) {
            fSelectedPlans.clear();
            fSelectedPlans.addAll(plans);
        }
    }

    @Override
    public void updateFromContext(MptUIContext context) {
        fPointingsDisplay.contextSelected(context);
    }

    @Override
    public void updateOnNullContext() {
        fPointingsDisplay.contextSelected(null);
    }

    /**
     * Rows are rebuilt only when the plans differ from the rows shown. Only the plan name can be
     * edited in a row: it renames the plan.
     */
    @CosiConstraint
    private void cosiPlanRows() {
        List<Plan> plans = getPlans();
        List<Plan> shown = getChildren(PlanTde.class).stream().map(PlanTde::getPlan).collect(Collectors.toList());
        if (!shown.equals(plans)) {
            fSelectedPlans.clear();
            removeAll(PlanTde.class);
            for (Plan plan : plans) {
                PlanTde row = new PlanTde();
                row.setPlan(plan);
                row.setEditable(false);
                row.getTinaField(PlanTde.PLAN_NAME).setEditable(true);
                add(row, true);
            }
        }
    }
}
