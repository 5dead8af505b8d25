/*
 * Holds the editable plan name of a planner section, along with the PlannerTabModel it belongs to.
 * It starts with the default name. When a context is selected, it takes the name stored in that
 * context's planner state if there is one, and it becomes read-only when the context is cleared.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.PlanFormBuilder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.fields.TinaCosiStringField;

/**
 * The Plan section: the name of the plan to generate. It knows its planner, which the Generate
 * button runs.
 */
public class PlanModel extends MptUIModelImpl {

    public static final String PLAN_NAME = "Plan Name";
    public static final String DEFAULT_PLAN_NAME = "Plan";

    private final TinaCosiStringField fPlanName = new TinaCosiStringField(this, PLAN_NAME, true);

    private final PlannerTabModel fPlanner;

    static {
        // Runs when the class loads, so the form factory has the builder before any PlanModel form
        // is built.
        FormFactory.registerFormBuilder(PlanModel.class, new PlanFormBuilder());
    }

    public PlanModel(PointingSetup pointingSetup, PlannerTabModel planner) {
        fPlanner = planner;
        setProperties(fPlanName);
        fPlanName.set(DEFAULT_PLAN_NAME);
        Cosi.completeInitialization(this, PlanModel.class);
    }

    public String getPlanName() {
        return fPlanName.get();
    }

    public PlannerTabModel getPlanner() {
        return fPlanner;
    }

    @Override
    public void updateFromContext(MptUIContext context) {
        // A null stored name keeps the current name instead of resetting it.
        String planName = context.getPlannerState().getPlanName();
        if (planName != null) {
            fPlanName.set(planName);
        }
        setEditable(true);
    }

    @Override
    public void updateOnNullContext() {
        setEditable(false);
    }
}
