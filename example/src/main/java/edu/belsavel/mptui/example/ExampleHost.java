/*
 * Runs a Swing example of the planner UI. It reads a CSV catalog into candidate lists, then builds
 * two contexts that share those lists and one ExampleActions. It shows Planner and Plans tabs
 * whose models follow the context picked in a combo box. The catalog is read on the main thread
 * before the window is built on the event dispatch thread, so a read or parse error ends main
 * before any window opens. The edit button takes the Plans tab's selected exposure and opens the
 * configuration editor on it.
 */
package edu.belsavel.mptui.example;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.jwst.msa.instrument.SWEETSPOT_THROUGHPUT;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.model.ExposureTde;
import edu.belsavel.mptui.model.ManualConfigurationModel;
import edu.belsavel.mptui.model.PlannerTabModel;
import edu.belsavel.mptui.model.PlansTabModel;
import edu.belsavel.mptui.view.GeneratePlanStateMachine;
import edu.belsavel.mptui.view.PlannerTabFormBuilder;
import edu.belsavel.mptui.view.PlansTabFormBuilder;
import edu.belsavel.mptui.view.shutters.ConfigurationWindowManager;
import edu.belsavel.util.coords.Coords;

import java.awt.BorderLayout;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The example host application: it loads the candidate lists of a CSV catalog (lines of catalog,
 * id, RA, Dec in degrees, weight, and the lists the source belongs to, separated by ';'), holds
 * two contexts, and shows the Planner and Plans tabs with an entry that opens the configuration
 * editor for the selected exposure.
 */
public class ExampleHost {

    public static void main(String[] args) throws IOException {
        // Without an argument, the file name is resolved against the working directory.
        List<SourceCatalog> lists = loadCandidateLists(Path.of(args.length > 0 ? args[0] : "sample-catalog.csv"));
        SwingUtilities.invokeLater(() -> show(lists));
    }

    /**
     * Each data line adds its source once to its catalog and once to each list named in its sixth
     * cell. Only the lists are returned, each with its catalog as parent, in file order.
     */
    static List<SourceCatalog> loadCandidateLists(Path csv) throws IOException {
        Map<String, List<Source>> catalogs = new LinkedHashMap<>();
        Map<String, Map<String, List<Source>>> lists = new LinkedHashMap<>();
        for (String line : Files.readAllLines(csv)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            // Each line needs six cells. A trailing empty list cell is dropped by split, and then
            // cells[5] throws ArrayIndexOutOfBoundsException. Example:
            // "deep,7,150.1,2.2,1.0,bright;faint" gives source "deep 7" in lists bright and faint
            // of catalog deep.
            String[] cells = line.split(",");
            // parseInt rejects surrounding spaces, hence the trim. Double.parseDouble below
            // ignores them itself.
            int id = Integer.parseInt(cells[1].trim());
            Source source = new Source(id, cells[0].trim() + " " + id,
                    Coords.degrees(Double.parseDouble(cells[2]), Double.parseDouble(cells[3])), Double.parseDouble(cells[4]));
            catalogs.computeIfAbsent(cells[0].trim(), c -> new ArrayList<>()).add(source);
            // A name repeated in the cell, as in "bright;bright", adds the source twice to that
            // list.
            for (String list : cells[5].split(";")) {
                lists.computeIfAbsent(cells[0].trim(), c -> new LinkedHashMap<>())
                        .computeIfAbsent(list.trim(), l -> new ArrayList<>()).add(source);
            }
        }
        List<SourceCatalog> result = new ArrayList<>();
        // Each root catalog holds every source read under its name and is not itself returned. All
        // lists of that catalog share it as parent.
        catalogs.forEach((name, sources) -> {
            SourceCatalog root = new SourceCatalog(name, null, sources);
            lists.get(name).forEach((list, members) -> result.add(new SourceCatalog(list, root, members)));
        });
        return result;
    }

    private static void show(List<SourceCatalog> lists) {
        ExampleActions actions = new ExampleActions();
        // Both contexts share the one actions object and the same candidate lists.
        List<MptUIContext> contexts = new ArrayList<>();
        for (String tag : List.of("Observation 1", "Observation 2")) {
            MptUIContext context = new MptUIContext(tag, MsaInstrumentModel.getInstance(), actions);
            context.setCandidates(lists);
            contexts.add(context);
        }

        PlannerTabModel planner = new PlannerTabModel();
        PlansTabModel plans = new PlansTabModel();
        // Links the Plans model to the Planner model before either one sees a context.
        planner.setPlan(plans);

        JComboBox<MptUIContext> contextChooser = new JComboBox<>(contexts.toArray(new MptUIContext[0]));
        // A new pick in the combo box updates both models with that context, the Planner model
        // first.
        contextChooser.addActionListener(e -> {
            MptUIContext context = (MptUIContext) contextChooser.getSelectedItem();
            planner.contextSelected(context);
            plans.contextSelected(context);
        });
        // The combo box starts on the first context without firing its listener, so both models
        // are given that context here.
        planner.contextSelected(contexts.get(0));
        plans.contextSelected(contexts.get(0));

        JPanel plansTab = new JPanel(new BorderLayout());
        plansTab.add(new JScrollPane(new PlansTabFormBuilder().getForm(plans, null)), BorderLayout.CENTER);
        JButton edit = new JButton("Edit Configuration of the Selected Exposure");
        // The button itself is the parent of the dialog that asks for a selection.
        edit.addActionListener(e -> editSelectedExposure(plans, edit));
        plansTab.add(edit, BorderLayout.SOUTH);

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Planner", new JScrollPane(new PlannerTabFormBuilder(new GeneratePlanStateMachine()).getForm(planner, null)));
        tabs.addTab("Plans", plansTab);

        JFrame frame = new JFrame("MSA Planning Tool example");
        frame.add(contextChooser, BorderLayout.NORTH);
        frame.add(tabs, BorderLayout.CENTER);
        // Closing the frame ends the program.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(1200, 900);
        frame.setVisible(true);
    }

    /**
     * Opens the editor on a modifiable copy of the exposure's configuration and prints the
     * model's choice when the editor saves.
     */
    private static void editSelectedExposure(PlansTabModel plans, JButton parent) {
        List<ExposureTde> selected = plans.getPointingsDisplay().getSelectedExposures();
        if (selected.isEmpty()) {
            JOptionPane.showMessageDialog(parent, "Please select an exposure first.");
            return;
        }
        MptUIContext context = plans.getContext();
        // When several exposures are selected, only the first is edited.
        Plan plan = selected.get(0).getPlan();
        PlannedExposure exposure = selected.get(0).getExposure();
        PlannerSpecification specification = plan.getPlannerSpecification();
        // A candidate set the context does not have becomes null for the editor.
        SourceCatalog primaries = context.getCandidateSet(specification.getCandidates().getPrimaries()).orElse(null);
        SourceCatalog fillers = context.getCandidateSet(specification.getCandidates().getFillers()).orElse(null);
        ManualConfigurationModel model = new ManualConfigurationModel();
        model.setName(exposure.getConfig().getName());
        // Registers a CoSI constraint that reads the model's create and update flags. Whenever it
        // runs with either flag set, it prints which one is set, with the model's name.
        Cosi.createConstraint(0, () -> {
            if (model.getUpdateConfig() || model.getCreateConfig()) {
                System.out.println((model.getUpdateConfig() ? "Update" : "Create") + " configuration " + model.getName());
            }
        });
        // The editor gets a modifiable copy of the shutter configuration, only those candidate
        // sets of the context that belong to the plan's catalog, and a conflict model built from
        // the plan's specification. The cast requires the specification's sweet spot to be a
        // SWEETSPOT_THROUGHPUT.
        ConfigurationWindowManager.getInstance().showEditWindow(context,
                exposure.getConfig().getShutterConfig().modifiableCopy(),
                exposure,
                exposure.getPointingAndOrient(),
                primaries,
                fillers,
                context.getCandidateSets().stream()
                        .filter(list -> list.getCatalog().equals(plan.findCatalog()))
                        .collect(Collectors.toList()),
                MsaInstrumentModel.getInstance().makeShutterConflictModel(specification),
                (SWEETSPOT_THROUGHPUT) specification.getSlitSpecification().getSweetSpot(),
                model);
    }
}
