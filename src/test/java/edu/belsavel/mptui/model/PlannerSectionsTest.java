/*
 * Tests each planner section's rules through a PlannerTabModel that is joined to a fresh TestHost
 * context before every test. The tests cover which candidate lists may pair, and when the plan
 * angle is editable and how its check reports. They check how nods and dither points follow the
 * slitlet and offsets, and how gratings govern separation and overlap. They also cover grid
 * pointing counts, Monte Carlo cautions and when the planner is ready.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.apt.utilities.Either;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.mptui.TestHost;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.PointingSetupFormBuilder;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.diagnostics.Diagnosable;
import edu.belsavel.utilities.diagnostics.Diagnostic;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static edu.belsavel.mptui.TestHost.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules of each planner section, through the models as PlannerTabModel joins them.
 */
class PlannerSectionsTest {

    private final TestHost fHost = new TestHost();
    private final PlannerTabModel fPlanner = new PlannerTabModel();
    private MptUIContext fContext;

    /**
     * Runs before each test, so every test starts with a new context that holds the host's three
     * candidate lists.
     */
    @BeforeEach
    void joinContext() {
        fContext = fHost.newContext("sections");
        fPlanner.contextSelected(fContext);
    }

    /**
     * Collects the text of each diagnostic on the target, in the set's order, so lists can be
     * compared directly.
     */
    static List<String> texts(Diagnosable target) {
        return target.getDiagnosticSet().stream().map(Diagnostic::getText).collect(Collectors.toList());
    }

    private TinaField field(edu.belsavel.tina.model.TinaDocumentElement model, String name) {
        return model.getTinaField(name);
    }

    @Test
    void fillerListMustShareThePrimarysRootCatalog() {
        CandidateSets lists = fPlanner.getCandidateSetModel();
        // The offered lists are the context's three, in the order newContext gave them.
        assertEquals(List.of(fHost.primariesA, fHost.fillersA, fHost.fillersB), lists.fPrimaries.getLegalValues());
        set(lists, CandidateSets.PRIMARY_CANDIDATE_SET, "A primaries");
        set(lists, CandidateSets.FILLER_CANDIDATE_SET, "B fillers");
        // B fillers sits under catalog B, not rootA, so exactly one diagnostic, CATALOGS_NOT_SAME,
        // lands on the filler field.
        assertEquals(List.of(MptDiagnosticText.CATALOGS_NOT_SAME.getText(new Object[0])), texts(lists.fFillers));
        set(lists, CandidateSets.FILLER_CANDIDATE_SET, "A fillers");
        assertTrue(texts(lists.fFillers).isEmpty());
        // The lists offered follow the context's lists.
        fContext.addCandidateSet(new SourceCatalog("late", fHost.rootA, fHost.primariesA.getCandidates()));
        // The new list is offered without reselecting the context, raising the count from three to
        // four.
        assertEquals(4, lists.fPrimaries.getLegalValues().size());
    }

    @Test
    void planAngleWaitsForAPointingAndShowsTheAngleOrItsRefusal() {
        PlanApa apa = fPlanner.getApaModel();
        // The field is locked until a primary list is chosen, which gives the plan its pointing.
        assertFalse(apa.getPlannedApaField().isEditable());
        set(fPlanner.getCandidateSetModel(), CandidateSets.PRIMARY_CANDIDATE_SET, "A primaries");
        assertTrue(apa.getPlannedApaField().isEditable());
        set(apa, AperturePA.APERTURE_PA, "100");
        // Waits for the background angle computation; 100 lies outside the host's refused band of
        // 200 to 250.
        TestHost.waitForEdt();
        assertTrue(apa.getTheta().isPresent());
        assertFalse(apa.thetaFailed());
        set(apa, AperturePA.APERTURE_PA, "220");
        TestHost.waitForEdt();
        assertTrue(apa.thetaFailed());
        // 220 lies inside the refused band, so the field carries the APA_DOES_NOT_HAVE_SUITABILITY
        // text and nothing else.
        assertEquals(List.of(MptDiagnosticText.APA_DOES_NOT_HAVE_SUITABILITY.getText(new Object[0])), texts(apa.getPlannedApaField()));
        set(apa, AperturePA.APERTURE_PA, "30");
        TestHost.waitForEdt();
        // 30 is accepted again, and the refusal's diagnostic is cleared.
        assertTrue(texts(apa.getPlannedApaField()).isEmpty());
        assertFalse(apa.isComputing());
        set(apa, AperturePA.APERTURE_PA, "");
        // Clearing the field drops the angle at once, with no wait.
        assertFalse(apa.getTheta().isPresent());
        // A service that fails leaves no angle and unlocks the field again.
        apa.setAngleService(new AngleAvailabilityService() {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public Either<String, Angle> calculateTheta(Coords pointing, Angle v3pa) {
                throw new IllegalStateException("service down");
            }
        });
        set(apa, AperturePA.APERTURE_PA, "30");
        TestHost.waitForEdt();
        // A throwing service must still end the computation: the field is not computing, is
        // editable again and is marked as failed.
        assertFalse(apa.isComputing());
        assertTrue(apa.getPlannedApaField().isEditable());
        assertTrue(apa.thetaFailed());
    }

    @Test
    void nodOptionsFollowTheSlitlet() {
        SlitSetup slit = fPlanner.getSlitSetup();
        PointingSetup pointing = fPlanner.getPointingSetup();
        set(pointing, PointingSetup.SHOULD_NOD, "true");
        // The form is built once and kept; the loop searches its labels after each slitlet change.
        JComponent form = new PointingSetupFormBuilder().getForm(pointing, null);
        assertTrue(field(pointing, PointingSetup.NUMBER_OF_NODS).isEditable());
        // With nodding on, the nod count starts at the slitlet's largest option.
        assertEquals(slit.nodOptions().stream().max(Integer::compare).orElseThrow(), pointing.numberOfNods());
        for (var slitlet : edu.belsavel.jwst.msa.instrument.MSA_SLITLET.values()) {
            int before = pointing.numberOfNods();
            set(slit, SlitSetup.SLITLET, slitlet.toString());
            // The nod count is editable only when the slitlet offers more than one option.
            assertEquals(slit.nodOptions().size() > 1, field(pointing, PointingSetup.NUMBER_OF_NODS).isEditable());
            // A count that the new slitlet still offers is kept; another becomes its largest option.
            assertEquals(slit.nodOptions().contains(before) ? before : slit.nodOptions().stream().max(Integer::compare).orElse(1),
                    pointing.numberOfNods());
            // Lets the form rebuild before its labels are searched.
            TestHost.waitForEdt();
            // A slitlet whose size exceeds 1 reads exposures; size 1 reads exposure per
            // configuration.
            String wording = (slitlet.size() > 1 ? "exposures" : "exposure") + " per configuration.";
            assertTrue(TestHost.components(form).stream().anyMatch(c -> c instanceof JLabel && ((JLabel) c).getText().endsWith(wording)));
        }
        set(pointing, PointingSetup.NUMBER_OF_NODS, "3");
        set(pointing, PointingSetup.SHOULD_NOD, "false");
        // Turning nodding off locks the count; turning it back on below brings back 3, so the
        // value outlives the lock.
        assertFalse(field(pointing, PointingSetup.NUMBER_OF_NODS).isEditable());
        set(pointing, PointingSetup.SHOULD_NOD, "true");
        assertEquals(3, pointing.numberOfNods());
    }

    @Test
    void fixedDithersBoundTheMinimumDitherPoints() {
        PointingSetup pointing = fPlanner.getPointingSetup();
        TinaField minimum = field(pointing, PointingSetup.MINIMUM_DITHER_POINTS);
        set(pointing, PointingSetup.FIXED_DITHERS, "true");
        pointing.fDitherOffsetCreationAction.createAndAdd();
        pointing.fDitherOffsetCreationAction.createAndAdd();
        // Two additions give three offsets, so one offset exists as soon as fixed dithers are on;
        // it is zero and locked.
        assertEquals(3, pointing.getFixedDitherOffsets().size());
        assertTrue(pointing.getFixedDitherOffsets().get(0).isZero());
        assertFalse(pointing.getChildren(ShutterOffsetTde.class).get(0).isEditable());
        // The minimum stays locked until partially completed sources are allowed.
        assertFalse(minimum.isEditable());
        set(pointing, PointingSetup.PARTIALLY_COMPLETED_SOURCES, "true");
        assertTrue(minimum.isEditable());
        set(pointing, PointingSetup.MINIMUM_DITHER_POINTS, "4");
        // 4 exceeds the three offsets and draws a diagnostic; 3 is accepted and reaches the
        // specification.
        assertFalse(texts(minimum).isEmpty());
        set(pointing, PointingSetup.MINIMUM_DITHER_POINTS, "3");
        assertTrue(texts(minimum).isEmpty());
        assertEquals(3, pointing.getSpecification().getMinimumDitherPoints());
        set(pointing, PointingSetup.PARTIALLY_COMPLETED_SOURCES, "false");
        // Disallowing partial sources clears the minimum to null as well as locking it.
        assertNull(minimum.getValue());
        // The number of configurations follows the dither points and warns off a multiple.
        SearchParametersModel parameters = fPlanner.getSearchParameters();
        // The configuration count defaults to 3, the number of dither points; 4 is not a multiple
        // of 3 and warns, while 6 is and does not.
        assertEquals(3, parameters.fNumberOfConfigurations.get());
        parameters.fNumberOfConfigurations.set(4);
        assertEquals(List.of(MptDiagnosticText.CONFIG_NOT_MULTIPLE.getText(new Object[0])), texts(parameters.fNumberOfConfigurations));
        parameters.fNumberOfConfigurations.set(6);
        assertTrue(texts(parameters.fNumberOfConfigurations).isEmpty());
    }

    @Test
    void minimumSeparationNeedsSeveralSourcesPerRowAndNoPrism() {
        GratingFilterModel gratings = fPlanner.getGratingFilterModel();
        TinaField separation = field(gratings, GratingFilterModel.MULTIPEXING_LIMIT);
        gratings.setSelected(List.of(TestHost.G235M, TestHost.G395H));
        // Two gratings without contamination allowed leave the separation locked and the grating
        // field free of diagnostics.
        assertFalse(separation.isEditable());
        assertTrue(texts(field(gratings, GratingFilterModel.GRATING_FILTER)).isEmpty());
        set(gratings, GratingFilterModel.ALLOW_CONTAMINATION, "true");
        assertTrue(separation.isEditable());
        // TestHost's gratingSelectionDiagnostic gives Contaminated only in filler mode with more
        // than one grating, so allowing contamination takes that path here.
        assertEquals(List.of("Contaminated"), texts(field(gratings, GratingFilterModel.GRATING_FILTER)));
        set(gratings, GratingFilterModel.MULTIPEXING_LIMIT, "10");
        // The typed 10 reaches the grating specification as the multiplex limit.
        assertEquals(10, gratings.getSpecification().getMultiplexLimit());
        gratings.setSelected(List.of(TestHost.PRISM));
        assertFalse(separation.isEditable());
        // Prism alone locks the separation and clears it to null.
        assertNull(separation.getValue());
        // The spectral overlap settings follow the gratings and the contamination setting.
        SearchParametersModel parameters = fPlanner.getSearchParameters();
        Object prismMap = field(parameters, SearchParametersModel.SPECTRAL_OVERLAP_SHUTTER_OFFSET_FILE).getValue();
        gratings.setSelected(List.of(TestHost.G395H));
        Object gratingMap = field(parameters, SearchParametersModel.SPECTRAL_OVERLAP_SHUTTER_OFFSET_FILE).getValue();
        // The overlap file value must exist for both prism and G395H and must differ between them.
        assertTrue(prismMap != null && gratingMap != null && !prismMap.equals(gratingMap));
    }

    @Test
    void searchGridFollowsThePrimariesAndTheStepSize() {
        SearchGridModel grid = fPlanner.getSearchGrid();
        set(fPlanner.getCandidateSetModel(), CandidateSets.PRIMARY_CANDIDATE_SET, "A primaries");
        set(fPlanner.getApaModel(), AperturePA.APERTURE_PA, "100");
        TinaField center = field(grid, SearchGridModel.SEARCH_AREA_CENTER);
        // Choosing primaries and an APA fills in a centre and a positive width with no grid input.
        assertTrue(center.isSpecified());
        assertTrue((Double) field(grid, SearchGridModel.SEARCH_AREA_WIDTH).getValue() > 0);
        set(grid, SearchGridModel.SEARCH_STEP_SIZE, "30");
        int pointings = grid.numberOfPointings();
        assertTrue(pointings > 1);
        set(grid, SearchGridModel.SEARCH_STEP_SIZE, "15");
        // Halving the step from 30 to 15 must give more pointings.
        assertTrue(grid.numberOfPointings() > pointings);
        set(grid, SearchGridModel.SEARCH_STEP_SIZE, "-5");
        // A negative or empty step yields no pointings rather than an error.
        assertEquals(0, grid.numberOfPointings());
        set(grid, SearchGridModel.SEARCH_STEP_SIZE, "");
        assertEquals(0, grid.numberOfPointings());
        // Drains the event thread before the test ends.
        TestHost.waitForEdt();
    }

    @Test
    void weightsWithMonteCarloCautionAndShufflesAreRequiredOnlyWithMonteCarlo() {
        SearchParametersModel parameters = fPlanner.getSearchParameters();
        set(parameters, SearchParametersModel.USE_WEIGHTS, "true");
        // Weights alone draw no caution, and shuffles stay optional.
        assertTrue(texts(parameters.fUseWeights).isEmpty());
        assertFalse(parameters.fMonteCarloShuffles.isRequired());
        set(parameters, SearchParametersModel.ENABLE_MONTECARLO, "true");
        assertEquals(List.of(MptDiagnosticText.USE_WEIGHTS_MONTE_CARLO.getText(new Object[0])), texts(parameters.fUseWeights));
        // Enabling Monte Carlo adds the weights caution and makes shuffles required.
        assertTrue(parameters.fMonteCarloShuffles.isRequired());
    }

    @Test
    void readyToPlanOnlyWhenEverySectionIsFilled() {
        assertFalse(fPlanner.readyToPlan());
        TestHost.fill(fPlanner, "100", TestHost.G235M);
        assertTrue(fPlanner.readyToPlan());
        fPlanner.getGratingFilterModel().setSelected(List.of());
        // Any empty section makes the planner not ready; here it is the gratings and then the plan
        // name.
        assertFalse(fPlanner.readyToPlan());
        fPlanner.getGratingFilterModel().setSelected(List.of(TestHost.G235M));
        set(fPlanner.getPlanModel(), PlanModel.PLAN_NAME, "");
        assertFalse(fPlanner.readyToPlan());
    }
}
