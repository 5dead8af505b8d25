/*
 * Checks that the plan generator refuses to start without a primary candidate list, then runs one
 * generation and refuses a second start while that run is in progress. When the run finishes, the
 * test checks that the plan is stored in both the context's plan state and its mpt, and that the
 * candidate specification is saved. Dialog messages are recorded in fMessages.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.mptui.TestHost;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.model.PlannerTabModel;
import edu.belsavel.utilities.view.TinaOptionPane;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GeneratePlanTest {

    private final TestHost fHost = new TestHost();
    private final MptUIContext fContext = fHost.newContext("generate");
    private final PlannerTabModel fPlanner = new PlannerTabModel();
    /**
     * Collects the messages of the dialogs shown during the test; restoreOptionPane clears the
     * dialog handler afterwards.
     */
    private final List<Object> fMessages = TestHost.answerDialogs(-1);

    GeneratePlanTest() {
        fPlanner.contextSelected(fContext);
    }

    @AfterEach
    void restoreOptionPane() {
        TinaOptionPane.setHandler(null);
    }

    @Test
    void generateStoresTheSpecificationAndAddsThePlanOneRunAtATime() throws Exception {
        GeneratePlanStateMachine machine = new GeneratePlanStateMachine();
        // An empty Optional means no run was started, and the refusal appears as the first
        // recorded dialog.
        assertTrue(machine.generate(fPlanner, null).isEmpty());
        assertTrue(fMessages.get(0).toString().contains("Primary Candidate List is required."));
        assertTrue(fContext.getPlanState().getPlans().isEmpty());

        TestHost.fill(fPlanner, "100", TestHost.G235M);
        var run = machine.generate(fPlanner, null).orElseThrow();
        assertTrue(machine.isRunning());
        // A second call while the first run is active returns empty, so only one run happens at a
        // time.
        assertTrue(machine.generate(fPlanner, null).isEmpty());
        // get() waits for the run to finish, which is why isRunning is false on the next line.
        Plan plan = run.get().orElseThrow();
        assertFalse(machine.isRunning());
        assertEquals(List.of(plan), fContext.getPlanState().getPlans());
        assertEquals(List.of(plan), fContext.mpt().getPlans());
        assertEquals("A primaries", fContext.getPlannerState().getCandidates().getPrimaries());
        // The 100 degrees come from the "100" passed to fill.
        assertEquals(100.0, plan.getApa().inDegrees(), 1e-9);
        assertEquals("A", plan.getCatalog().getName());
    }
}
