/*
 * Answers the planner UI's host callbacks so the example can run on its own. The display,
 * observation and plan callbacks print what they receive and change nothing. The grating pairs and
 * the proposal and observation identifiers are fixed. One angle service is created with each
 * ExampleActions and returned by every getAngleService call; it refuses one band of V3 angles and
 * otherwise derives an angle from the pointing.
 */
package edu.belsavel.mptui.example;

import edu.belsavel.apt.utilities.Either;
import edu.belsavel.apt.utilities.Tuple2;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaLocation;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.model.Grating;
import edu.belsavel.libmpt.model.GratingFilter;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.libmpt.providers.GuideStarService;
import edu.belsavel.mptui.api.MptUiActions;
import edu.belsavel.mptui.model.AngleAvailabilityService;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * The example host's callbacks. Aladin, the observations, the proposal and the guide stars are
 * plain stand-ins for the host application: they print what they are handed. The angle service
 * stands in for the host's scheduling: it computes the angle to target from the pointing and the
 * V3 angle and refuses V3 angles that point too close to the sun (90 to 135 degrees).
 */
public class ExampleActions implements MptUiActions {

    /**
     * Fixed pairs offered to the planner. List.of makes the list unmodifiable, so getGratingFilter
     * can return this same instance, and a caller's add or remove throws
     * UnsupportedOperationException.
     */
    private static final List<GratingFilter> GRATING_FILTERS = List.of(
            new GratingFilter(Grating.PRISM, "CLEAR"),
            new GratingFilter(Grating.G140M, "F100LP"),
            new GratingFilter(Grating.G235M, "F170LP"),
            new GratingFilter(Grating.G395M, "F290LP"),
            new GratingFilter(Grating.G140H, "F100LP"),
            new GratingFilter(Grating.G235H, "F170LP"),
            new GratingFilter(Grating.G395H, "F290LP"));

    /**
     * Created once per ExampleActions, so every getAngleService call returns this one service. Its
     * isEnabled is true, unlike AngleAvailabilityService.DISABLED.
     */
    private final AngleAvailabilityService fAngleService = new AngleAvailabilityService() {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public Either<String, Angle> calculateTheta(Coords pointing, Angle v3pa) {
            double v3 = v3pa.normalized().inDegrees();
            // The test runs on the normalized degrees. 90 and 120 are refused with a Left message,
            // while 89.9 and 135 go on to the calculation.
            if (v3 >= 90 && v3 < 135) {
                return Either.left(String.format("V3 angle %.2f is too close to the sun.", v3));
            }
            // The angle between the V3 axis and the direction to the target's celestial north.
            double theta = v3 - Math.toDegrees(Math.atan2(Math.sin(Math.toRadians(pointing.getRaDegrees())),
                    Math.cos(Math.toRadians(pointing.getDecDegrees()))));
            // Example: V3 45, RA 90 and Dec 0 give atan2(1, 1) = 45 degrees, so theta is 0. The
            // difference is normalized again because it can go negative: V3 10 with the same
            // pointing gives -35.
            return Either.right(Angle.degrees(theta).normalized());
        }
    };

    @Override
    public void viewSources(String candidateSetName, Iterable<? extends Source> sources) {
        StringBuilder text = new StringBuilder("Aladin: " + candidateSetName + ":");
        // Adds one line per source, with its id and formatted coordinates. An empty iterable
        // prints only the header line.
        sources.forEach(s -> text.append("\n  ").append(s.getId()).append(" ").append(s.getCoords().toFormattedString()));
        System.out.println(text);
    }

    @Override
    public void viewShutters(Configuration configuration, PointingAndOrient pointing) {
        // Walks every MSA location and keeps those whose shutter is open in the configuration, so
        // the printed count is of open shutters only.
        List<MsaLocation> open = MsaLocation.getUniverseStream()
                .filter(loc -> configuration.shutterState(loc).isOpen())
                .collect(Collectors.toList());
        System.out.println("Aladin: " + open.size() + " open shutters at " + pointing.getPointing().getCoords()
                + " APA " + pointing.getApa() + ": " + open);
    }

    @Override
    public List<GratingFilter> getGratingFilter() {
        return GRATING_FILTERS;
    }

    /**
     * With several sources per row, gratings of different resolution can put one source's
     * spectrum on another's.
     */
    @Override
    public Optional<Tuple2<String, String>> gratingSelectionDiagnostic(List<Grating> allGratings, boolean fillerMode) {
        // distinct() counts repeats of one grating once. [G140M, G140M] gives no diagnostic, and
        // [G140M, G235M] in filler mode gives the overlap warning. Outside filler mode nothing is
        // reported.
        if (fillerMode && allGratings.stream().distinct().count() > 1) {
            return Optional.of(new Tuple2<>("Spectra of the selected gratings may overlap.",
                    "With multiple sources per row, " + allGratings + " give spectra of different lengths."));
        }
        return Optional.empty();
    }

    @Override
    public AngleAvailabilityService getAngleService() {
        return fAngleService;
    }

    @Override
    public GuideStarService getGuideStarService() {
        // Returns a new instance on each call, with only the interface's own method bodies.
        return new GuideStarService() {
        };
    }

    @Override
    public void createObservation(List<Plan> plans) {
        System.out.println("Observation created from plans " + names(plans));
    }

    @Override
    public void applyPlans(List<Plan> plansUsed) {
        System.out.println("Plans applied to the selected observation: " + names(plansUsed));
    }

    @Override
    public boolean isMOSObservationSelected() {
        // Every call answers that a MOS observation is selected.
        return true;
    }

    @Override
    public List<Plan> plansUsed(List<Plan> candidate) {
        // Reports every candidate plan as used, returning the same list unchanged.
        return candidate;
    }

    @Override
    public String getProposalID() {
        // Fixed identifiers for the example proposal and observation.
        return "1234";
    }

    @Override
    public Integer getObservationID() {
        return 1;
    }

    private static List<String> names(List<Plan> plans) {
        // Collects the plan names in list order for the two print callbacks.
        return plans.stream().map(Plan::getName).collect(Collectors.toList());
    }
}
