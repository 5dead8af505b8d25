/*
 * Opens the shutter configuration edit window through ConfigurationWindowManager on the event
 * thread. The window edits a modifiable copy of the first exposure's shutter configuration from a
 * freshly generated plan. The tests drive it with synthetic SVG clicks in quadrant 1, with its
 * buttons, with chooser-selected CSV imports and with changes to the ManualConfigurationModel.
 * They then check the configuration, the drawn SVG groups and the model's save flags. Dialogs are
 * answered and recorded in fMessages, and close hides the window and resets the dialog and chooser
 * handlers.
 */
package edu.belsavel.mptui.view.shutters;

import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.jwst.msa.instrument.SWEETSPOT_THROUGHPUT;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaLocation;
import edu.belsavel.jwst.msa.instrument.quadrants.Quadrant;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.io.configuration.ConfigurationIO;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.mptui.TestHost;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.model.ManualConfigurationModel;
import edu.belsavel.mptui.model.PlannerTabModel;
import edu.belsavel.tina.controller.TinaFileChooser;
import edu.belsavel.utilities.view.TinaOptionPane;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.apache.batik.dom.events.DOMMouseEvent;
import org.apache.batik.dom.svg.SVGOMPoint;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.events.DocumentEvent;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.svg.SVGLocatable;
import org.w3c.dom.svg.SVGPoint;
import org.w3c.dom.svg.SVGRect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigurationEditWindowTest {

    @TempDir
    File fDirectory;

    private final ManualConfigurationModel fModel = new ManualConfigurationModel();
    /**
     * Dialogs are answered with 1 by default, and their messages are collected for the import
     * check.
     */
    private final List<Object> fMessages = TestHost.answerDialogs(1);
    private ConfigurationEditWindow fWindow;
    private ShutterEditPanel fPanel;
    private Configuration.ModifiableConfiguration fConfiguration;
    private PlannedExposure fExposure;
    private ShutterState fBefore;
    private edu.belsavel.libmpt.catalogs.SourceCatalog fPrimaries;

    ConfigurationEditWindowTest() throws Exception {
        TestHost host = new TestHost();
        fPrimaries = host.primariesA;
        MptUIContext context = host.newContext("edit");
        PlannerTabModel planner = new PlannerTabModel();
        planner.contextSelected(context);
        TestHost.fill(planner, "100", TestHost.G235M);
        // get waits for generation to finish; orElseThrow fails the setup if no plan came out.
        Plan plan = context.generatePlan(null, planner.createPlanRule()).get().orElseThrow();
        fExposure = plan.getExposures().get(0);
        // The window edits a copy, so the exposure's own configuration stays as it was and can be
        // compared against after imports.
        fConfiguration = fExposure.getConfig().getShutterConfig().modifiableCopy();
        fModel.setName(fExposure.getConfig().getName());
        SwingUtilities.invokeAndWait(() -> ConfigurationWindowManager.getInstance().showEditWindow(context, fConfiguration,
                fExposure, fExposure.getPointingAndOrient(), host.primariesA, host.fillersA, List.of(host.primariesA, host.fillersA),
                MsaInstrumentModel.getInstance().makeShutterConflictModel(plan.getPlannerSpecification()),
                SWEETSPOT_THROUGHPUT.UNCONSTRAINED, fModel));
        // The window is shown asynchronously, so the test waits until a visible edit window exists
        // before looking it up.
        TestHost.await(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f instanceof ConfigurationEditWindow && f.isVisible()));
        fWindow = (ConfigurationEditWindow) Arrays.stream(Frame.getFrames()).filter(ConfigurationEditWindow.class::isInstance)
                .filter(Frame::isVisible).findFirst().orElseThrow();
        // The panel is reached through the window's field so the tests can read its SVG document
        // and hit-test events.
        fPanel = (ShutterEditPanel) fWindow.fSvgPanel;
        // The clicks need the rendered canvas.
        Thread.sleep(2000);
    }

    @AfterEach
    void close() {
        fWindow.setVisible(false);
        TinaOptionPane.setHandler(null);
        TinaFileChooser.setHandler(TinaFileChooser.DIALOG_HANDLER);
    }

    private void inCanvas(Runnable change) throws Exception {
        ConfigurationViewWindowTest.inCanvas(fPanel, change);
    }

    /**
     * Clicks inside quadrant 1 as the canvas would, and returns the shutter it hit; fBefore is its
     * state before the click.
     */
    private MsaLocation click(boolean ctrl) throws Exception {
        MsaLocation[] hit = new MsaLocation[1];
        inCanvas(() -> {
            Document doc = ConfigurationViewWindowTest.svgDoc(fPanel);
            Element quad = doc.getElementById("q1");
            SVGRect box = ((SVGLocatable) quad).getBBox();
            // Takes a point one third of the way into quadrant 1's bounding box and maps it to
            // screen coordinates with the quadrant's screen transform, which is where a real click
            // would land.
            SVGPoint point = new SVGOMPoint(box.getX() + box.getWidth() / 3, box.getY() + box.getHeight() / 3)
                    .matrixTransform(((SVGLocatable) quad).getScreenCTM());
            DOMMouseEvent event = (DOMMouseEvent) ((DocumentEvent) doc).createEvent("MouseEvents");
            // A "Control" modifier makes this a control-click, which acts on the whole dispersion
            // line in the first test.
            event.initMouseEventNS("http://www.w3.org/2001/xml-events", "customclick", true, true, null, 1, 0, 0,
                    (int) point.getX(), (int) point.getY(), (short) 0, null, ctrl ? "Control" : "");
            // The shutter under the event is found and its state saved before dispatch, so fBefore
            // is the state before the click changes it.
            hit[0] = fPanel.getShutterInfo(event, (SVGLocatable) quad, Quadrant.getQuadrant(1));
            fBefore = fConfiguration.shutterState(hit[0]);
            ((EventTarget) quad).dispatchEvent(event);
        });
        return hit[0];
    }

    /**
     * Clicks the button on the event thread, then drains the queue so any work the click posts is
     * done before the test checks.
     */
    private void press(String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> TestHost.components(fWindow).stream().filter(AbstractButton.class::isInstance)
                .map(AbstractButton.class::cast).filter(b -> b.getText().equals(text)).findFirst().orElseThrow().doClick());
        TestHost.waitForEdt();
    }

    private long count(ShutterState state) {
        // Counts the shutters in the MSA location universe that are currently in the given state.
        return MsaLocation.getUniverseStream().filter(l -> fConfiguration.shutterState(l) == state).count();
    }

    @Test
    void clicksToggleShuttersAndLinesAndTheButtonsChangeThemAll() throws Exception {
        MsaLocation shutter = click(false);
        ShutterState before = fBefore;
        assertTrue(shutter.isValid());
        assertNotEquals(before, fConfiguration.shutterState(shutter));
        click(false);
        // A second plain click on the same spot puts the shutter back in its earlier state.
        assertEquals(before, fConfiguration.shutterState(shutter));

        // If the shutter was open, one more click changes it, so the control-click starts from a
        // shutter that is not open.
        if (before == ShutterState.OPEN) {
            click(false);
        }
        long stuck = count(ShutterState.STUCK_OPEN) + count(ShutterState.STUCK_CLOSED);
        click(true);
        MsaLocation.getUniverseStream().filter(l -> l.dispersion() == shutter.dispersion())
                .forEach(l -> assertTrue(fConfiguration.shutterState(l) != ShutterState.CLOSED, l.toString()));
        // The control-click leaves the number of stuck shutters unchanged.
        assertEquals(stuck, count(ShutterState.STUCK_OPEN) + count(ShutterState.STUCK_CLOSED));

        File exported = new File(fDirectory, "before.csv");
        try (FileOutputStream out = new FileOutputStream(exported)) {
            // The original configuration is exported before Open all so that importing it later
            // can restore it.
            ConfigurationIO.exportConfigurationCsv(fExposure.getConfig().getShutterConfig(), out, MsaInstrumentModel.getInstance());
        }
        press("Open all");
        assertEquals(0, count(ShutterState.CLOSED));
        // Running an empty task on the canvas waits for the redraw before the SVG is counted.
        inCanvas(() -> { });
        // The canvas draws one element under "open-shutters" for each open shutter.
        assertEquals(count(ShutterState.OPEN), ConfigurationViewWindowTest.svgDoc(fPanel).getElementById("open-shutters").getChildNodes().getLength());
        press("Close all");
        assertEquals(0, count(ShutterState.OPEN));
        // Close all also leaves the stuck shutters as they were.
        assertEquals(stuck, count(ShutterState.STUCK_OPEN) + count(ShutterState.STUCK_CLOSED));

        File garbage = new File(fDirectory, "garbage.csv");
        Files.writeString(garbage.toPath(), "not a configuration");
        // The valid file is imported first and the garbage file second, so the configuration left
        // behind is the exported one and only the second import shows a dialog.
        for (File file : List.of(exported, garbage)) {
            TinaFileChooser.setHandler((chooser, save) -> {
                chooser.setSelectedFile(file);
                return JFileChooser.APPROVE_OPTION;
            });
            press("Import CSV");
        }
        assertEquals(fExposure.getConfig().getShutterConfig(), fConfiguration);
        assertEquals(List.of("Failed importing configuration from " + garbage), fMessages);
        // Clicks after an import still change the configuration the window was given.
        MsaLocation afterImport = click(false);
        assertNotEquals(fBefore, fConfiguration.shutterState(afterImport));
    }

    @Test
    void candidateListsOffsetsAndBasePointingChangeTheSourcesDrawn() throws Exception {
        // A candidate list's checkbox adds its candidates outside the exposure, in their role's group,
        // and unchecking takes them away.
        int outside = (int) fPrimaries.getCandidates().stream().filter(c -> !fExposure.getTargetSet().contains(c)).count();
        // The same button is pressed twice: the first press adds every primary that is not in the
        // exposure, and the second press brings the group back to zero.
        for (int expected : new int[]{outside, 0}) {
            press("A primaries");
            inCanvas(() -> { });
            assertEquals(expected, ConfigurationViewWindowTest.svgDoc(fPanel).getElementById("plan-primary-sources").getChildNodes().getLength());
        }

        // One primary source of the exposure is followed by its id, so its redrawn element can be
        // found after each change.
        Element source = (Element) ConfigurationViewWindowTest.svgDoc(fPanel).getElementById("exposure-primary-sources").getFirstChild();
        assertEquals(fExposure.getPointingAndOrient(), fWindow.getPointing());
        List<Runnable> moves = List.of(() -> fModel.setCoords(edu.belsavel.util.coords.Coords.degrees(150.1, 2.21)),
                () -> fModel.setDispersionOffset(3.0));
        for (Runnable move : moves) {
            String before = ConfigurationViewWindowTest.svgDoc(fPanel).getElementById(source.getAttribute("id")).getAttribute("cx");
            SwingUtilities.invokeAndWait(move);
            inCanvas(() -> { });
            assertNotEquals(before, ConfigurationViewWindowTest.svgDoc(fPanel).getElementById(source.getAttribute("id")).getAttribute("cx"));
        }
        // The changes also move the window's pointing away from the exposure's pointing.
        assertNotEquals(fExposure.getPointingAndOrient(), fWindow.getPointing());
    }

    @Test
    void saveNeedsANameAndSetsTheChosenFlag() throws Exception {
        // A new handler answers 0 and starts a fresh message list for this test.
        List<Object> messages = TestHost.answerDialogs(0);
        fModel.setName("");
        press("Save");
        // An empty name stops the save with a prompt and leaves the window open.
        assertEquals(List.of("Please enter a new configuration name"), messages);
        assertTrue(fWindow.isVisible());
        fModel.setName("edited");
        press("Save");
        assertTrue(fModel.getUpdateConfig());
        // While updating is allowed, Save marks the configuration for update rather than creation
        // and closes the window.
        assertFalse(fModel.getCreateConfig());
        assertFalse(fWindow.isVisible());
        // Once updating is not allowed, Save sets the create flag instead, and shows a second
        // dialog along the way.
        fModel.setAllowUpdateConfig(false);
        fWindow.setVisible(true);
        press("Save");
        assertTrue(fModel.getCreateConfig());
        assertEquals(2, messages.size());
        fWindow.setVisible(true);
        press("Cancel");
        assertFalse(fWindow.isVisible());
    }
}
