/*
 * Exercises the exposure view windows opened through ConfigurationWindowManager: each test fills a
 * planner model, generates a plan, shows windows on the event thread and then inspects the panels'
 * SVG documents directly. The first test checks the drawn shutters and sources, and that a
 * synthetic click toggles a source's selection in the context and in both panels. The second
 * checks that showing the same exposure twice reuses its window, that only two windows open for
 * three exposures with one dialog message, and that a hidden window is reused. The helpers read a
 * panel's private document, queue and await canvas changes, and list view frames.
 */
package edu.belsavel.mptui.view.shutters;

import edu.belsavel.jwst.msa.instrument.SWEETSPOT_THROUGHPUT;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaLocation;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaQuadRegionModel;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.mptui.TestHost;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.model.PlannerTabModel;
import edu.belsavel.mptui.model.SlitSetup;
import edu.belsavel.tina.view.SvgDocPanel;

import edu.belsavel.utilities.view.TinaOptionPane;

import java.awt.Frame;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.batik.dom.events.DOMMouseEvent;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.events.DocumentEvent;
import org.w3c.dom.events.EventTarget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigurationViewWindowTest {

    static Document svgDoc(SvgDocPanel panel) {
        try {
            // Reads SvgDocPanel's private svgDoc field by reflection, so renaming that field makes
            // every lookup fail with IllegalStateException.
            java.lang.reflect.Field field = SvgDocPanel.class.getDeclaredField("svgDoc");
            field.setAccessible(true);
            return (Document) field.get(panel);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the change in the panel's canvas and waits until it and every change queued before it ran.
     */
    static void inCanvas(SvgDocPanel panel, Runnable change) throws InterruptedException {
        // Counting down in finally releases the wait even when the change throws, and the 120
        // second await fails the test instead of hanging it.
        CountDownLatch done = new CountDownLatch(1);
        panel.makeChange(() -> {
            try {
                change.run();
            } finally {
                done.countDown();
            }
        });
        assertTrue(done.await(120, TimeUnit.SECONDS));
        // The change may have queued follow-up work on the event thread, which must settle before
        // the caller asserts.
        TestHost.waitForEdt();
    }

    @Test
    void viewerDrawsTheOpenShuttersAndTheSourcesByRole() throws Exception {
        TestHost host = new TestHost();
        MptUIContext context = host.newContext("view");
        PlannerTabModel planner = new PlannerTabModel();
        planner.contextSelected(context);
        TestHost.fill(planner, "100", TestHost.G235M);
        // The collapsed view's margin check further down depends on this NARROW centering choice.
        TestHost.set(planner.getSlitSetup(), SlitSetup.SOURCE_CENTERING, SWEETSPOT_THROUGHPUT.NARROW.toString());
        // get() blocks until planning ends; orElseThrow fails the test when no plan comes back.
        Plan plan = context.generatePlan(null, planner.createPlanRule()).get().orElseThrow();
        PlannedExposure exposure = plan.getExposures().get(0);

        javax.swing.SwingUtilities.invokeAndWait(() ->
                ConfigurationWindowManager.getInstance().showViewWindow(context, plan, exposure.getConfig(), exposure));
        // The window may become visible after invokeAndWait returns, so the test polls until
        // exactly one view window is visible.
        TestHost.await(() -> viewWindows(true).size() == 1);
        ConfigurationViewWindow window = viewWindows(true).get(0);
        assertEquals(exposure.getName(), window.getTitle());
        Document doc = svgDoc(window.fSvgPanel);
        // Counts OPEN shutters over the whole MSA; the open-shutters group is expected to hold one
        // child per open shutter.
        long open = MsaLocation.getUniverseStream()
                .filter(loc -> exposure.getConfig().getShutterConfig().shutterState(loc) == edu.belsavel.libmpt.configuration.ShutterState.OPEN).count();
        assertEquals(open, doc.getElementById("open-shutters").getChildNodes().getLength());
        Element primaries = doc.getElementById("exposure-primary-sources");
        // One drawn element per driver source of the configuration.
        assertEquals(exposure.getConfig().getDrivers().size(), primaries.getChildNodes().getLength());
        // The collapsed view starts at the plan's centering margin.
        inCanvas(window.fCollapsedPanel, () -> { });
        // formatString makes the expected text match the panel's own number formatting exactly.
        assertEquals(window.fCollapsedPanel.formatString(0.3 * MsaQuadRegionModel.MeanShutterWidthArcsec),
                svgDoc(window.fCollapsedPanel).getElementById("margin").getAttribute("x"));
        // A click on a source selects it in the context and highlights it in both views; a second click unselects it.
        Element first = (Element) primaries.getFirstChild();
        // Maps the first drawn element back to its Source through the element id, which holds the
        // source name.
        edu.belsavel.libmpt.catalogs.Source source = exposure.getConfig().getDrivers().stream()
                .filter(s -> s.getName().equals(first.getAttribute("id"))).findFirst().orElseThrow();
        // The same click runs twice: the first pass expects the source selected, the second
        // expects it unselected.
        for (boolean selected : new boolean[]{true, false}) {
            inCanvas(window.fSvgPanel, () -> {
                DOMMouseEvent event = (DOMMouseEvent) ((DocumentEvent) doc).createEvent("MouseEvents");
                // Builds a bubbling, cancelable synthetic mouse event of type customclick with a
                // click count of one, then dispatches it on the source's element.
                event.initMouseEventNS("http://www.w3.org/2001/xml-events", "customclick", true, true, null, 1, 0, 0, 0, 0, (short) 0, null, "");
                ((EventTarget) first).dispatchEvent(event);
            });
            // Empty changes on both panels wait until the click's updates to both documents have
            // run before checking them.
            inCanvas(window.fSvgPanel, () -> { });
            inCanvas(window.fCollapsedPanel, () -> { });
            assertEquals(selected, context.getSelectedTargets().contains(source));
            // The highlight shows as a style attribute, present only while the source is selected.
            assertEquals(selected, first.hasAttribute("style"));
            assertEquals(selected, svgDoc(window.fCollapsedPanel).getElementById(source.getName()).hasAttribute("style"));
        }
        // Hides the window so that later tests see no visible view window.
        window.setVisible(false);
        // A collapsed view without a main view draws the sources as exposure sources.
        CollapsedShutterViewPanel alone = new CollapsedShutterViewPanel(null, context, exposure.getPointingAndOrient());
        alone.cleanAndRefreshSvg(exposure.getPointingAndOrient(), exposure.getTargetSet());
        // Without a main view, the source's element must sit in the exposure-sources group.
        assertEquals(svgDoc(alone).getElementById("exposure-sources"), svgDoc(alone).getElementById(source.getName()).getParentNode());
    }

    @Test
    void showReusesWindowsUpToTheLimit() throws Exception {
        TestHost host = new TestHost();
        MptUIContext context = host.newContext("windows");
        PlannerTabModel planner = new PlannerTabModel();
        planner.contextSelected(context);
        TestHost.fill(planner, "100", TestHost.G235M);
        // Three gratings give the plan the exposures at indexes 0 to 2 that the loop uses.
        planner.getGratingFilterModel().setSelected(List.of(TestHost.G235M, TestHost.G395H, TestHost.PRISM));
        Plan plan = context.generatePlan(null, planner.createPlanRule()).get().orElseThrow();
        List<PlannedExposure> exposures = plan.getExposures();
        // Collects the messages of dialogs shown during the test; the finally block removes this
        // handler again.
        List<Object> messages = TestHost.answerDialogs(-1);
        try {
            // Exposure 0 is shown twice to check that its window is reused; exposure 2 is a third
            // distinct exposure.
            for (int i : new int[]{0, 0, 1, 2}) {
                javax.swing.SwingUtilities.invokeAndWait(() -> ConfigurationWindowManager.getInstance()
                        .showViewWindow(context, plan, exposures.get(i).getConfig(), exposures.get(i)));
            }
            TestHost.waitForEdt();
            List<ConfigurationViewWindow> open = viewWindows(true);
            assertEquals(2, open.size());
            assertEquals(List.of(exposures.get(0).getName(), exposures.get(1).getName()),
                    open.stream().map(Frame::getTitle).sorted().collect(Collectors.toList()));
            // Only exposures 0 and 1 get windows, and the third show produces exactly one message.
            assertEquals(1, messages.size());
            // Hiding one window lets the next show reuse that frame: its title changes, and the
            // total count of view frames stays at two.
            open.get(0).setVisible(false);
            javax.swing.SwingUtilities.invokeAndWait(() -> ConfigurationWindowManager.getInstance()
                    .showViewWindow(context, plan, exposures.get(2).getConfig(), exposures.get(2)));
            TestHost.await(open.get(0)::isVisible);
            assertEquals(exposures.get(2).getName(), open.get(0).getTitle());
            assertTrue(open.get(0).isVisible());
            assertEquals(2, viewWindows(false).size());
        } finally {
            // Removes the dialog handler installed by answerDialogs, so later tests are not
            // affected.
            TinaOptionPane.setHandler(null);
            viewWindows(true).forEach(w -> w.setVisible(false));
        }
    }

    static List<ConfigurationViewWindow> viewWindows(boolean visibleOnly) {
        // Frame.getFrames also returns hidden frames that are not disposed, so with visibleOnly
        // false the list includes hidden reusable windows.
        return Arrays.stream(Frame.getFrames()).filter(ConfigurationViewWindow.class::isInstance)
                .map(ConfigurationViewWindow.class::cast).filter(w -> !visibleOnly || w.isVisible()).collect(Collectors.toList());
    }
}
