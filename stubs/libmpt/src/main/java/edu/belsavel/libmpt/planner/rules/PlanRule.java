/* Stand-in for the maker's planner library: a rule that produces a plan. */
package edu.belsavel.libmpt.planner.rules;

import edu.belsavel.libmpt.ProgressReporter;
import edu.belsavel.libmpt.plan.Plan;

import java.util.Optional;

public interface PlanRule {

    Optional<Plan> generatePlan(ProgressReporter reporter);
}
