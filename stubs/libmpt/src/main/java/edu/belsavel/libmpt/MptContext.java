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

/**
 * A planning session: the instrument model and the plans kept so far. Plans are generated on a
 * background thread; the generated plan is not added to getPlans() (the caller decides).
 */
public final class MptContext {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "planner");
        thread.setDaemon(true);
        return thread;
    });

    private final InstrumentModel fInstrumentModel;
    private final List<Plan> fPlans = new CopyOnWriteArrayList<>();

    private MptContext(InstrumentModel instrumentModel) {
        fInstrumentModel = instrumentModel;
    }

    public static MptContext newContext(InstrumentModel instrumentModel) {
        return new MptContext(instrumentModel);
    }

    public InstrumentModel getInstrumentModel() {
        return fInstrumentModel;
    }

    /** The live, mutable list of plans. */
    public List<Plan> getPlans() {
        return fPlans;
    }

    /**
     * Runs the rule on a background thread. The result is empty when the run was cancelled; an
     * incomplete specification completes the future exceptionally.
     */
    public CompletableFuture<Optional<Plan>> generatePlan(PlanRule rule, ProgressReporter reporter) {
        return CompletableFuture.supplyAsync(() -> rule.generatePlan(reporter), sExecutor);
    }
}
