package edu.belsavel.mptui.view;

import edu.belsavel.jwst.msa.instrument.MSA;
import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.jwst.msa.instrument.SWEETSPOT_THROUGHPUT;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaLocation;
import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.model.MsaShutterConflictModel;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlannedConfiguration;
import edu.belsavel.mptui.TestHost;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.model.PlannerTabModel;
import edu.belsavel.utilities.view.TinaOptionPane;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GeneratePlanTest {

    private final TestHost fHost = new TestHost();
    private final MptUIContext fContext = fHost.newContext("generate");
    private final PlannerTabModel fPlanner = new PlannerTabModel();
    private final List<Object> fMessages = TestHost.answerDialogs(-1);

    GeneratePlanTest() {
        fPlanner.contextSelected(fContext);
    }

    @AfterEach
    void restoreOptionPane() {
        TinaOptionPane.setHandler(null);
    }

    private Plan generate() throws Exception {
        assertTrue(fPlanner.readyToPlan());
        return fContext.generatePlan(null, fPlanner.createPlanRule()).get().orElseThrow();
    }

    static Set<MsaLocation> open(PlannedConfiguration configuration) {
        Configuration shutters = configuration.getShutterConfig();
        return MsaLocation.getUniverseStream().filter(l -> shutters.shutterState(l) == ShutterState.OPEN).collect(Collectors.toSet());
    }

    @Test
    void generateStoresTheSpecificationAndAddsThePlanOneRunAtATime() throws Exception {
        GeneratePlanStateMachine machine = new GeneratePlanStateMachine();
        assertTrue(machine.generate(fPlanner, null).isEmpty());
        assertTrue(fMessages.get(0).toString().contains("Primary Candidate List is required."));
        assertTrue(fContext.getPlanState().getPlans().isEmpty());

        TestHost.fill(fPlanner, "100", TestHost.G235M);
        var run = machine.generate(fPlanner, null).orElseThrow();
        assertTrue(machine.isRunning());
        assertTrue(machine.generate(fPlanner, null).isEmpty());
        Plan plan = run.get().orElseThrow();
        assertFalse(machine.isRunning());
        assertEquals(List.of(plan), fContext.getPlanState().getPlans());
        assertEquals(List.of(plan), fContext.mpt().getPlans());
        assertEquals("A primaries", fContext.getPlannerState().getCandidates().getPrimaries());
        assertEquals(100.0, plan.getApa().inDegrees(), 1e-9);
        assertEquals("A", plan.getCatalog().getName());
    }

    @Test
    void plansFollowTheAngleAndPlaceEveryPrimaryInAnOpenShutter() throws Exception {
        TestHost.fill(fPlanner, "100", TestHost.G235M);
        Plan first = generate();
        TestHost.set(fPlanner.getApaModel(), "Aperture PA", "30");
        TestHost.waitForEdt();
        Plan second = generate();
        assertNotEquals(open(first.getConfigs().get(0)), open(second.getConfigs().get(0)));
        for (Plan plan : List.of(first, second)) {
            assertFalse(plan.getDrivers().isEmpty());
            assertEquals(plan.getConfigs().size() * 1, plan.getExposures().size());
            for (PlannedConfiguration configuration : plan.getConfigs()) {
                for (Source driver : configuration.getDrivers()) {
                    MsaLocation shutter = MSA.getInstance().getShutter(driver.getCoords(), configuration.getPointingAndOrient());
                    assertEquals(ShutterState.OPEN, configuration.getShutterConfig().shutterState(shutter));
                }
            }
        }
    }

    @Test
    void placementKeepsTheMarginAvoidsOverlapAndStuckShuttersAndPlacesFillersAfterPrimaries() throws Exception {
        TestHost.fill(fPlanner, "100", TestHost.G235M);
        fPlanner.getSlitSetup().setSweetSpot(SWEETSPOT_THROUGHPUT.NARROW);
        Plan plan = generate();
        PlannedConfiguration configuration = plan.getConfigs().get(0);
        for (Source driver : configuration.getDrivers()) {
            double dispersion = MSA.getInstance().getLocationOfSourceWithinShutter(MsaCoords.fromCoords(driver.getCoords()),
                    configuration.getPointingAndOrient()).orElseThrow().getDispersion();
            assertTrue(dispersion >= 0.3 - 1e-9 && dispersion <= 0.7 + 1e-9, "dispersion " + dispersion);
        }
        MsaShutterConflictModel<MsaLocation> conflicts = MsaInstrumentModel.getInstance().makeShutterConflictModel(plan.getPlannerSpecification());
        List<MsaLocation> open = new ArrayList<>(open(configuration));
        for (MsaLocation a : open) {
            for (MsaLocation b : open) {
                assertFalse(a != b && conflicts.doShuttersConflict(a, b), a + " " + b);
            }
        }
        assertTrue(configuration.getFillers().stream().noneMatch(configuration.getDrivers()::contains));

        TestHost.set(fPlanner.getCandidateSetModel(), "Filler Candidate List", "");
        Plan withoutFillers = generate();
        assertEquals(configuration.getDrivers(), withoutFillers.getConfigs().get(0).getDrivers());
        assertTrue(withoutFillers.getFillers().isEmpty());
    }
}
