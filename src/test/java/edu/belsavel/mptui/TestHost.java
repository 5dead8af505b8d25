/*
 * Plays the host's part in the planner tests. It builds seeded sample catalogs and makes contexts
 * that offer three candidate lists. Each MptUiActions call gets fixed data or appends a line to
 * calls for the tests to check. Static helpers fill a planner as typed, walk component trees,
 * capture option-pane messages and wait for the event thread.
 */
package edu.belsavel.mptui;

import edu.belsavel.apt.utilities.Either;
import edu.belsavel.apt.utilities.Tuple2;
import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.model.Grating;
import edu.belsavel.libmpt.model.GratingFilter;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.libmpt.providers.GuideStarService;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.api.MptUiActions;
import edu.belsavel.mptui.model.AngleAvailabilityService;
import edu.belsavel.mptui.model.PlannerTabModel;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import edu.belsavel.utilities.view.TinaOptionPane;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * The host's part for the tests: two root catalogs with their candidate lists, a context, and
 * callbacks that record what they are handed. The angle service refuses APAs from 200 to 250
 * degrees (V3 angles the MSA turns them into).
 */
public class TestHost implements MptUiActions {

    public static final GratingFilter PRISM = new GratingFilter(Grating.PRISM, "CLEAR");
    public static final GratingFilter G235M = new GratingFilter(Grating.G235M, "F170LP");
    public static final GratingFilter G395H = new GratingFilter(Grating.G395H, "F290LP");

    /**
     * Each recording callback appends one line, named after its call, in the order the calls
     * arrive.
     */
    public final List<String> calls = new ArrayList<>();
    public String proposalId = "1234";
    public boolean mosObservationSelected = true;

    public final SourceCatalog rootA;
    public final SourceCatalog primariesA;
    public final SourceCatalog fillersA;
    public final SourceCatalog fillersB;

    public TestHost() {
        // A fixed seed gives the same sources in every run.
        Random random = new Random(3);
        List<Source> a = new ArrayList<>();
        List<Source> b = new ArrayList<>();
        // Sources 1 to 60 go to a and 61 to 90 to b; the last Source argument cycles 2, 3, 1 as i
        // runs 1, 2, 3.
        for (int i = 1; i <= 90; i++) {
            // The square root spreads radii evenly over the area of a disc of radius up to 90
            // arcseconds instead of bunching them at its centre.
            double r = 90 * Math.sqrt(random.nextDouble());
            double t = 2 * Math.PI * random.nextDouble();
            // Offsets go from arcseconds to degrees; dividing the RA offset by cos 2.2 degrees
            // keeps the disc round on the sky at Dec 2.2.
            Coords position = Coords.degrees(150.1 + r * Math.cos(t) / 3600 / Math.cos(Math.toRadians(2.2)), 2.2 + r * Math.sin(t) / 3600);
            (i <= 60 ? a : b).add(new Source(i, "S" + i, position, 1 + i % 3));
        }
        rootA = new SourceCatalog("A", null, a);
        // primariesA holds S1 to S35 and fillersA S36 to S60, both under rootA.
        primariesA = new SourceCatalog("A primaries", rootA, a.subList(0, 35));
        fillersA = new SourceCatalog("A fillers", rootA, a.subList(35, 60));
        // fillersB's root is its own catalog B, not rootA, so pairing it with A primaries breaks
        // the shared-root rule.
        fillersB = new SourceCatalog("B fillers", new SourceCatalog("B", null, b), b);
    }

    public MptUIContext newContext(String tag) {
        MptUIContext context = new MptUIContext(tag, MsaInstrumentModel.getInstance(), this);
        // The tests expect this order among the legal candidate lists.
        context.setCandidates(List.of(primariesA, fillersA, fillersB));
        return context;
    }

    /**
     * Fills every section as a person would type it, and waits for the angle to target.
     */
    public static void fill(PlannerTabModel planner, String apa, GratingFilter grating) {
        set(planner.getCandidateSetModel(), "Primary Candidate List", "A primaries");
        set(planner.getCandidateSetModel(), "Filler Candidate List", "A fillers");
        set(planner.getApaModel(), "Aperture PA", apa);
        planner.getGratingFilterModel().setSelected(List.of(grating));
        set(planner.getSearchGrid(), "Search Step Size", "30");
        // Waits so that the angle computation started by the APA edit has finished before the
        // caller checks the planner.
        waitForEdt();
    }

    public static void set(edu.belsavel.tina.model.TinaDocumentElement model, String field, String text) {
        // Goes through setValueFromString, so the text is parsed as if it were typed; the model
        // needs a field with that name.
        model.getTinaField(field).setValueFromString(text);
    }

    /**
     * Collects root and all its descendants depth first, each parent before its children, so a
     * built form can be searched for labels.
     */
    public static List<Component> components(Component root) {
        List<Component> result = new ArrayList<>();
        result.add(root);
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                result.addAll(components(child));
            }
        }
        return result;
    }

    /**
     * Answers the option panes without a dialog: records each message and gives the answer.
     * setHandler(null) brings the dialogs back.
     */
    public static List<Object> answerDialogs(int answer) {
        List<Object> messages = new ArrayList<>();
        // The handler is set through TinaOptionPane's static setter and stays in place until
        // setHandler(null) is called.
        TinaOptionPane.setHandler(new TinaOptionPane.Handler() {
            @Override
            public void showMessageDialog(Component parent, Object message) {
                messages.add(message);
            }

            @Override
            public int showOptionDialog(Component parent, Object message, String title, int optionType, int messageType,
                    Icon icon, Object[] options, Object initialValue) {
                messages.add(message);
                return answer;
            }
        });
        return messages;
    }

    /**
     * Waits up to 15 seconds for the windows to get there.
     */
    public static void await(java.util.function.BooleanSupplier condition) {
        // Polls until the condition holds or 15 seconds pass, then drains once more; it returns
        // either way and reports no timeout.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            waitForEdt();
        }
        waitForEdt();
    }

    /**
     * Lets the event thread and the angle computation run what they have queued.
     */
    public static void waitForEdt() {
        try {
            // Five rounds of a 40 ms sleep followed by an empty invokeAndWait, which returns only
            // after every event queued before it has run.
            for (int i = 0; i < 5; i++) {
                Thread.sleep(40);
                SwingUtilities.invokeAndWait(() -> { });
            }
        } catch (Exception e) {
            // InterruptedException and invocation failures are rethrown unchecked, so callers need
            // no throws clause.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void viewSources(String candidateSetName, Iterable<? extends Source> sources) {
        calls.add("viewSources " + candidateSetName + " " + sources);
    }

    @Override
    public void viewShutters(Configuration configuration, PointingAndOrient pointing) {
        calls.add("viewShutters " + pointing.getApa());
    }

    @Override
    public List<GratingFilter> getGratingFilter() {
        return List.of(PRISM, G235M, G395H);
    }

    @Override
    public Optional<Tuple2<String, String>> gratingSelectionDiagnostic(List<Grating> allGratings, boolean fillerMode) {
        // Only filler mode with more than one grating gets a diagnostic; its text, Contaminated,
        // is the one the grating tests expect.
        return fillerMode && allGratings.size() > 1 ? Optional.of(new Tuple2<>("Contaminated", "Spectra overlap")) : Optional.empty();
    }

    @Override
    public AngleAvailabilityService getAngleService() {
        return new AngleAvailabilityService() {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public Either<String, Angle> calculateTheta(Coords pointing, Angle v3pa) {
                // Recovers the APA by subtracting the V3 PA that the MSA gives for APA zero; APA
                // 220 then falls in the refused band, while 100 and 30 do not.
                double apa = Angle.degrees(v3pa.inDegrees() - edu.belsavel.jwst.msa.instrument.MSA.getInstance().apaToV3pa(Angle.ZERO).inDegrees()).normalized().inDegrees();
                // An accepted angle is the V3 PA plus the pointing's declination, normalized; the
                // tests check only whether it is present.
                return apa >= 200 && apa < 250 ? Either.left("refused") : Either.right(Angle.degrees(v3pa.inDegrees() + pointing.getDecDegrees()).normalized());
            }
        };
    }

    @Override
    public GuideStarService getGuideStarService() {
        // No methods are overridden, so every call gets the interface's default behavior.
        return new GuideStarService() {
        };
    }

    @Override
    public void createObservation(List<Plan> plans) {
        calls.add("createObservation " + plans);
    }

    @Override
    public void applyPlans(List<Plan> plansUsed) {
        calls.add("applyPlans " + plansUsed);
    }

    @Override
    public boolean isMOSObservationSelected() {
        return mosObservationSelected;
    }

    @Override
    public List<Plan> plansUsed(List<Plan> candidate) {
        return candidate;
    }

    @Override
    public String getProposalID() {
        return proposalId;
    }

    @Override
    public Integer getObservationID() {
        return 1;
    }
}
