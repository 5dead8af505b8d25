package edu.belsavel.mptui.view;

import edu.belsavel.CoSI.CosiBoolean;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.model.PlannerTabModel;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticViews;
import edu.belsavel.utilities.view.TinaOptionPane;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.Component;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

/**
 * Runs the planner for the Generate button: idle, or running one plan at a time. A ready planner's
 * specification is stored in its context, the plan is generated there, and the resulting plan is
 * added to the context on the event thread.
 */
public class GeneratePlanStateMachine {

    private final CosiBoolean fRunning = new CosiBoolean(false);

    public boolean isRunning() {
        return fRunning.get();
    }

    /**
     * Says why and starts nothing when there is no context, the planner is not ready or a run goes
     * on. Otherwise returns the run, which completes once its plan has been added.
     */
    public Optional<CompletableFuture<Optional<Plan>>> generate(PlannerTabModel planner, Component parent) {
        MptUIContext context = planner.getContext();
        if (isRunning()) {
            TinaOptionPane.showMessageDialog(parent, "A plan is being generated. Please wait until it is done.");
            return Optional.empty();
        }
        if (context == null) {
            TinaOptionPane.showMessageDialog(parent, "Please select a context before generating a plan.");
            return Optional.empty();
        }
        if (!planner.readyToPlan()) {
            String errors = DiagnosticViews.toCollectionRetainingSeverities(planner.getDiagnosticsIncludingChildren(),
                    Diagnostic.ERROR).stream()
                    .map(Diagnostic::getText)
                    .distinct()
                    .collect(Collectors.joining("\n"));
            TinaOptionPane.showMessageDialog(parent, "The plan cannot be generated yet:\n" + errors);
            return Optional.empty();
        }
        // The running flag rebuilds the form around the button, so the button's window is found first.
        Component owner = parent == null ? null : SwingUtilities.getRoot(parent);
        fRunning.set(true);
        context.setPlannerState(planner.getSpecification());
        CompletableFuture<Optional<Plan>> done = new CompletableFuture<>();
        context.generatePlan(owner, planner.createPlanRule()).whenComplete((plan, error) ->
                SwingUtilities.invokeLater(() -> {
                    try {
                        if (error != null) {
                            MessageLogger.getInstance().writeError(this, "Plan generation failed.", true, error);
                        } else {
                            plan.ifPresent(context::addPlan);
                        }
                    } finally {
                        fRunning.set(false);
                        if (error != null) {
                            done.completeExceptionally(error);
                        } else {
                            done.complete(plan);
                        }
                    }
                }));
        return Optional.of(done);
    }
}
