/*
 * Drives the plans tab form with two plans, generated at aperture PA 100 and 30 by a planner
 * linked to the tab's model. The form is built on the event thread before generation starts. The
 * tests check the plan rows and renaming, the sorting and selection in the exposures table, and
 * the per-exposure column actions that reach the host. These actions are viewing sources and CSV
 * export with its suggested names, cancel and write-failure paths. The observation buttons and the
 * host calls they make are checked as well.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.libmpt.io.configuration.ConfigurationIO;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.mptui.TestHost;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.model.ExposureTde;
import edu.belsavel.mptui.model.PlanTde;
import edu.belsavel.mptui.model.PlannerTabModel;
import edu.belsavel.mptui.model.PlansTabModel;
import edu.belsavel.tina.controller.TinaFileChooser;
import edu.belsavel.tina.form.table.DocumentElementJTable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.RowSorter;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PlansTabTest {

    private final TestHost fHost = new TestHost();
    private final MptUIContext fContext = fHost.newContext("plans");
    private final PlansTabModel fPlans = new PlansTabModel();
    private final List<Plan> fGenerated = new ArrayList<>();
    private JComponent fForm;

    @TempDir
    File fDirectory;

    PlansTabTest() throws Exception {
        PlannerTabModel planner = new PlannerTabModel();
        // Linking the planner to fPlans lets each generated plan appear in the plans tab model.
        planner.setPlan(fPlans);
        planner.contextSelected(fContext);
        fPlans.contextSelected(fContext);
        TestHost.fill(planner, "100", TestHost.G235M);
        // The tab is on screen before the plans come, as in the host.
        SwingUtilities.invokeAndWait(() -> fForm = new PlansTabFormBuilder().getForm(fPlans, null));
        for (String apa : List.of("100", "30")) {
            // The new angle is set and the event queue drained before each run, so each plan uses
            // its own APA.
            TestHost.set(planner.getApaModel(), "Aperture PA", apa);
            TestHost.waitForEdt();
            // The first orElseThrow fails if the run did not start, get waits for it to finish,
            // and the second orElseThrow fails if no plan was produced.
            fGenerated.add(new GeneratePlanStateMachine().generate(planner, null).orElseThrow().get().orElseThrow());
        }
        assertEquals(fGenerated, planner.getPlans());
        // Lets the table updates queued by the second plan finish before any test reads the form.
        TestHost.waitForEdt();
    }

    @AfterEach
    void restoreChooser() {
        // Puts back the real dialog handler, since tests redirect the chooser to fixed files.
        TinaFileChooser.setHandler(TinaFileChooser.DIALOG_HANDLER);
    }

    /**
     * Tables come in tree order; the tests use index 0 as the plans table and index 1 as the
     * exposures table.
     */
    private List<DocumentElementJTable> tables() {
        return TestHost.components(fForm).stream().filter(DocumentElementJTable.class::isInstance)
                .map(DocumentElementJTable.class::cast).collect(Collectors.toList());
    }

    private void click(String text) {
        TestHost.components(fForm).stream().filter(AbstractButton.class::isInstance).map(AbstractButton.class::cast)
                .filter(b -> b.getText().equals(text)).findFirst().orElseThrow().doClick();
    }

    @Test
    void planRowsShowThePlansAndRenameThem() {
        List<PlanTde> rows = fPlans.getChildren(PlanTde.class);
        assertEquals(2, rows.size());
        PlanTde first = rows.get(0);
        assertEquals(fGenerated.get(0).getDrivers().size(), first.getTinaField(PlanTde.NUM_PRIMARY).getValue());
        assertEquals(fGenerated.get(0).getExposures().size(), first.getTinaField(PlanTde.NUM_EXPS).getValue());
        assertEquals("A", first.getTinaField(PlanTde.SOURCE_CATALOG).getValue());
        assertFalse(first.getTinaField(PlanTde.SCORE).isEditable());
        // Editing the name field writes through to the Plan object itself.
        first.getTinaField(PlanTde.PLAN_NAME).setValueFromString("Renamed");
        assertEquals("Renamed", fGenerated.get(0).getName());
        assertEquals(2, tables().get(0).getRowCount());
    }

    @Test
    void exposuresTableSortsAndSelects() throws Exception {
        DocumentElementJTable exposures = tables().get(1);
        // The exposures table lists the exposures of both plans together.
        int count = fGenerated.get(0).getExposures().size() + fGenerated.get(1).getExposures().size();
        assertEquals(count, exposures.getRowCount());
        List<ExposureTde> rows = fPlans.getPointingsDisplay().getChildren(ExposureTde.class);
        // Plan numbers start at 1, and the second plan's exposures come last.
        assertEquals(2, rows.get(rows.size() - 1).getPlanNumber());
        RowSorter<?> sorter = exposures.getRowSorter();
        for (int column = 1; column <= 10; column++) {
            // Columns 1 to 10 are sortable except 5 and 6.
            assertEquals(column != 5 && column != 6, ((javax.swing.DefaultRowSorter<?, ?>) sorter).isSortable(column));
        }
        // The first exposure is selected before the user does anything.
        assertEquals(List.of(rows.get(0)), fPlans.getPointingsDisplay().getSelectedExposures());
        // Selecting a table row on the event thread updates the model's selected exposures.
        SwingUtilities.invokeAndWait(() -> exposures.setRowSelectionInterval(count - 1, count - 1));
        assertEquals(List.of(rows.get(count - 1)), fPlans.getPointingsDisplay().getSelectedExposures());
    }

    @Test
    void sendExportAndObservationButtonsReachTheHost() throws Exception {
        DocumentElementJTable exposures = tables().get(1);
        ExposureTde row = fPlans.getPointingsDisplay().getChildren(ExposureTde.class).get(0);
        ((PointingsDisplayFormBuilder.SendToAladinColumn) exposures.getColumnModel().getColumn(12)).getAction(row).actionPerformed(null);
        // The source-view action sends one host call carrying the exposure name and its target
        // set.
        assertEquals("viewSources " + row.getExposure().getName() + " " + row.getExposure().getTargetSet(), fHost.calls.get(0));

        List<String> names = new ArrayList<>();
        File file = new File(fDirectory, "exported.csv");
        // Records the name each chooser suggests, points it at the temp file, and approves only
        // the first time, so the second export is cancelled.
        TinaFileChooser.setHandler((chooser, save) -> {
            names.add(chooser.getSelectedFile().getName());
            chooser.setSelectedFile(file);
            return names.size() == 1 ? JFileChooser.APPROVE_OPTION : JFileChooser.CANCEL_OPTION;
        });
        // The chooser is Swing's, so the exports run on the event thread as a click would.
        PointingsDisplayFormBuilder.ExportColumn export = (PointingsDisplayFormBuilder.ExportColumn) exposures.getColumnModel().getColumn(13);
        SwingUtilities.invokeAndWait(() -> export.getAction(row).actionPerformed(null));
        // Reading the exported CSV back gives the exposure's shutter configuration.
        assertEquals(row.getExposure().getConfig().getShutterConfig(), ConfigurationIO.importConfiguration(file, MsaInstrumentModel.getInstance()));
        // The file is deleted so the next line can show that the cancelled export wrote nothing.
        assertTrue(file.delete());
        // With no proposal id, the suggested name loses its "1234." prefix, as the assertion on
        // names shows.
        fHost.proposalId = null;
        SwingUtilities.invokeAndWait(() -> export.getAction(row).actionPerformed(null));
        assertFalse(file.exists());
        String exposure = row.getExposure().getName();
        assertEquals(List.of("1234.p1" + exposure + ".csv", "p1" + exposure + ".csv"), names);
        // Installs a new dialog handler whose list collects only the messages from here on.
        List<Object> messages = TestHost.answerDialogs(-1);
        TinaFileChooser.setHandler((chooser, save) -> {
            // The directory "missing" does not exist, so writing fails and an error dialog is
            // shown.
            chooser.setSelectedFile(new File(fDirectory, "missing/exported.csv"));
            return JFileChooser.APPROVE_OPTION;
        });
        SwingUtilities.invokeAndWait(() -> export.getAction(row).actionPerformed(null));
        assertEquals(List.of("Error writing configuration csv file."), messages);

        // Selects the second plan, so both observation buttons act on it alone.
        SwingUtilities.invokeAndWait(() -> tables().get(0).setRowSelectionInterval(1, 1));
        click("Create Observation");
        click("Apply to Observation");
        // The second and third host calls carry the second plan; the first call was the source
        // view.
        assertEquals(List.of("createObservation [" + fGenerated.get(1) + "]", "applyPlans [" + fGenerated.get(1) + "]"),
                fHost.calls.subList(1, 3));
        // With no MOS observation selected, Apply makes no host call, so the count stays at 3, and
        // it shows a second dialog instead.
        fHost.mosObservationSelected = false;
        click("Apply to Observation");
        // The dialog handler is cleared here because restoreChooser resets only the file chooser.
        edu.belsavel.utilities.view.TinaOptionPane.setHandler(null);
        assertEquals(3, fHost.calls.size());
        assertEquals(2, messages.size());
    }
}
