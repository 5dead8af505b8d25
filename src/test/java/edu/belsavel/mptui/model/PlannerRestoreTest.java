/*
 * Tests that the planner tab keeps each context's inputs apart. Leaving a context and coming back
 * restores every section. Selecting no context locks every section. The aperture angle and the
 * angle to target survive a round trip through their serialization strings.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.jwst.msa.instrument.MSA_SLITLET;
import edu.belsavel.jwst.msa.instrument.SWEETSPOT_THROUGHPUT;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.mptui.TestHost;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.angle.AngleUnits;

import java.util.List;

import org.junit.jupiter.api.Test;

import static edu.belsavel.mptui.TestHost.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each test gets a fresh TestHost and PlannerTabModel, because JUnit Jupiter creates a new
 * instance for each test method.
 */
class PlannerRestoreTest {

    private final TestHost fHost = new TestHost();
    private final PlannerTabModel fPlanner = new PlannerTabModel();

    @Test
    void switchingAwayAndBackRestoresEverySection() {
        MptUIContext first = fHost.newContext("first");
        fPlanner.contextSelected(first);
        TestHost.fill(fPlanner, "100", TestHost.G235M);
        // Two gratings replace the single one set by fill, so the restored list has more than one
        // entry.
        fPlanner.getGratingFilterModel().setSelected(List.of(TestHost.G235M, TestHost.G395H));
        set(fPlanner.getGratingFilterModel(), GratingFilterModel.ALLOW_CONTAMINATION, "true");
        set(fPlanner.getGratingFilterModel(), GratingFilterModel.MULTIPEXING_LIMIT, "12");
        set(fPlanner.getSlitSetup(), SlitSetup.SLITLET, MSA_SLITLET.values()[MSA_SLITLET.values().length - 1].toString());
        set(fPlanner.getSlitSetup(), SlitSetup.SOURCE_CENTERING, SWEETSPOT_THROUGHPUT.MEDIUM.toString());
        PointingSetup pointing = fPlanner.getPointingSetup();
        set(pointing, PointingSetup.SHOULD_NOD, "true");
        set(pointing, PointingSetup.FIXED_DITHERS, "true");
        // Adds one dither offset; the first offset is checked below as still locked.
        pointing.fDitherOffsetCreationAction.createAndAdd();
        set(pointing, PointingSetup.PARTIALLY_COMPLETED_SOURCES, "true");
        set(pointing, PointingSetup.MINIMUM_DITHER_POINTS, "2");
        set(fPlanner.getSearchGrid(), SearchGridModel.SEARCH_AREA_WIDTH, "77");
        set(fPlanner.getSearchParameters(), SearchParametersModel.USE_WEIGHTS, "true");
        set(fPlanner.getSearchParameters(), SearchParametersModel.NUMBER_OF_CONFIGS, "4");
        set(fPlanner.getPlanModel(), PlanModel.PLAN_NAME, "Deep field");
        // A snapshot of the first context's specification, for comparison after the round trip.
        PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> before = fPlanner.getSpecification();

        MptUIContext second = fHost.newContext("second");
        fPlanner.contextSelected(second);
        set(fPlanner.getCandidateSetModel(), CandidateSets.PRIMARY_CANDIDATE_SET, "B fillers");
        set(fPlanner.getApaModel(), AperturePA.APERTURE_PA, "30");
        set(pointing, PointingSetup.FIXED_DITHERS, "false");
        fPlanner.contextSelected(first);
        // Lets any angle computation started by the switch finish before the specification is
        // read.
        TestHost.waitForEdt();

        PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> after = fPlanner.getSpecification();
        assertEquals(before.getCandidates().getPrimaries(), after.getCandidates().getPrimaries());
        assertEquals(before.getCandidates().getFillers(), after.getCandidates().getFillers());
        assertEquals(before.getPlanAngle(), after.getPlanAngle());
        assertEquals(before.getSlitSpecification().getSlitlet(), after.getSlitSpecification().getSlitlet());
        // The sweet spot, dither minimum, multiplex limit, width, weights and configuration count
        // are compared with the values typed above rather than with before.
        assertEquals(SWEETSPOT_THROUGHPUT.MEDIUM, after.getSlitSpecification().getSweetSpot());
        assertEquals(before.getPointingSpecification().getNumberOfNods(), after.getPointingSpecification().getNumberOfNods());
        assertTrue(after.getPointingSpecification().getShouldNod());
        assertEquals(before.getPointingSpecification().getFixedDitherOffsets(), after.getPointingSpecification().getFixedDitherOffsets());
        // The first dither offset, present before createAndAdd, is still not editable after the
        // restore.
        assertFalse(pointing.getChildren(ShutterOffsetTde.class).get(0).isEditable());
        assertEquals(2, after.getPointingSpecification().getMinimumDitherPoints());
        assertEquals(before.getGratingSpecification().getGratings(), after.getGratingSpecification().getGratings());
        assertEquals(12, after.getGratingSpecification().getMultiplexLimit());
        assertEquals(77.0, after.getSearchGridSpecification().getSearchAreaWidth());
        assertEquals(before.getSearchGridSpecification().getSearchAreaCenter(), after.getSearchGridSpecification().getSearchAreaCenter());
        assertTrue(after.getSearchParameters().getUseWeights());
        assertEquals(4, after.getSearchParameters().getNumberOfConfigurations());
        assertEquals("Deep field", after.getPlanName());
        // Nothing was generated: each context kept what the planner showed when it was left.
        fPlanner.contextSelected(second);
        // The second context also kept its own APA of 30, set before switching back.
        assertEquals(30.0, fPlanner.getApaModel().getPlannedApa().inDegrees(), 1e-9);
    }

    @Test
    void withoutAContextTheSectionsAreLocked() {
        fPlanner.contextSelected(fHost.newContext("any"));
        // Selecting null after a real context checks that leaving a context, and not only a fresh
        // planner, locks everything.
        fPlanner.contextSelected(null);
        assertTrue(fPlanner.getCandidateSetModel().fPrimaries.getLegalValues().isEmpty());
        assertFalse(fPlanner.getApaModel().getPlannedApaField().isEditable());
        for (var section : List.of(fPlanner.getSlitSetup(), fPlanner.getPointingSetup(), fPlanner.getGratingFilterModel(),
                fPlanner.getSearchGrid(), fPlanner.getSearchParameters(), fPlanner.getPlanModel())) {
            // Every property of each section must be read-only; the section's toString names the
            // one that fails.
            assertTrue(section.getProperties().stream().noneMatch(f -> f.isEditable()), section.toString());
        }
    }

    @Test
    void apertureAnglesRoundTripThroughTheirSerializationStrings() {
        AperturePA apa = new AperturePA(AngleAvailabilityService.DISABLED);
        // 123.456789 degrees and 61.5 arcminutes carry several decimals, so any rounding in the
        // strings would break the equality.
        apa.setAperturePA(new Angle(123.456789, AngleUnits.DEGREES));
        apa.setTheta(Angle.arcmins(61.5));
        AperturePA copy = new AperturePA(AngleAvailabilityService.DISABLED);
        copy.setAperturePaFromSerializationString(apa.getAperturePaAsSerializationString());
        copy.setThetaFromSerializationString(apa.getThetaAsSerializationString());
        assertEquals(apa.getAperturePA(), copy.getAperturePA());
        assertEquals(apa.getTheta(), copy.getTheta());
        // An empty theta string leaves copy's theta as it was, so it still equals the original.
        copy.setThetaFromSerializationString("");
        assertEquals(apa.getTheta(), copy.getTheta());
    }
}
