/* Stand-in for the maker's planner library: one planning session (instrument model and plans). */
package edu.belsavel.libmpt;

import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.planner.rules.PlanRule;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A planning session; a generated plan is not added to getPlans() (the caller decides). */
public final class MptContext {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "planner");
        thread.setDaemon(true);
        return thread;
    });

    private MptContext() {
    }

    public static MptContext newContext(InstrumentModel instrumentModel) {
        return new MptContext();
    }

    private final List<Plan> fPlans = new CopyOnWriteArrayList<>();

    public List<Plan> getPlans() {
        return fPlans;
    }

    /** Runs the rule on a background thread; empty when cancelled, exceptional when the specification is incomplete. */
    public CompletableFuture<Optional<Plan>> generatePlan(PlanRule rule, ProgressReporter reporter) {
        return CompletableFuture.supplyAsync(() -> rule.generatePlan(reporter), sExecutor);
    }
}
