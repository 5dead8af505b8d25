package edu.belsavel.mptui.api;

import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.CoSI.collections.CosiList;
import edu.belsavel.libmpt.plan.Plan;

import java.util.List;

/**
 * The plans of one context as the Plans tab shows them, and the plan the host's observation uses.
 * Both are held in CoSI, so the tab follows them.
 */
public class PlansTabState {

    private final CosiList<Plan> fPlans = CosiList.arrayList();

    private final CosiObject<Plan> fObservationPlan = new CosiObject<>();

    public void addPlan(Plan plan) {
        fPlans.add(plan);
    }

    /**
     * Returns the live list.
     */
    public List<Plan> getPlans() {
        return fPlans;
    }

    public void setObservationPlan(Plan plan) {
        fObservationPlan.set(plan);
    }

    public Plan getObservationPlan() {
        return fObservationPlan.get();
    }
}
