package edu.belsavel.mptui.view.shutters;

import edu.belsavel.jwst.msa.instrument.quadrants.MsaLocation;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.mptui.TestHost;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.model.PlannerTabModel;
import edu.belsavel.tina.view.SvgDocPanel;

import java.awt.Frame;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigurationViewWindowTest {

    static Document svgDoc(SvgDocPanel panel) throws Exception {
        java.lang.reflect.Field field = SvgDocPanel.class.getDeclaredField("svgDoc");
        field.setAccessible(true);
        return (Document) field.get(panel);
    }

    @Test
    void viewerDrawsTheOpenShuttersAndTheSourcesByRole() throws Exception {
        TestHost host = new TestHost();
        MptUIContext context = host.newContext("view");
        PlannerTabModel planner = new PlannerTabModel();
        planner.contextSelected(context);
        TestHost.fill(planner, "100", TestHost.G235M);
        Plan plan = context.generatePlan(null, planner.createPlanRule()).get().orElseThrow();
        PlannedExposure exposure = plan.getExposures().get(0);

        javax.swing.SwingUtilities.invokeAndWait(() ->
                ConfigurationWindowManager.getInstance().showViewWindow(context, plan, exposure.getConfig(), exposure));
        Thread.sleep(3000);
        TestHost.waitForEdt();
        ConfigurationViewWindow window = (ConfigurationViewWindow) Arrays.stream(Frame.getFrames())
                .filter(ConfigurationViewWindow.class::isInstance).filter(Frame::isVisible).findFirst().orElseThrow();
        assertEquals(exposure.getName(), window.getTitle());
        Document doc = svgDoc(window.fSvgPanel);
        long open = MsaLocation.getUniverseStream()
                .filter(loc -> exposure.getConfig().getShutterConfig().shutterState(loc) == edu.belsavel.libmpt.configuration.ShutterState.OPEN).count();
        assertEquals(open, doc.getElementById("open-shutters").getChildNodes().getLength());
        Element primaries = doc.getElementById("exposure-primary-sources");
        assertEquals(exposure.getConfig().getDrivers().size(), primaries.getChildNodes().getLength());

        new ProcessBuilder("import", "-window", "root", "/tmp/viewer.png").inheritIO().start().waitFor();
    }
}
