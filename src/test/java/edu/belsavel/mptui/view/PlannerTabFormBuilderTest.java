/*
 * Builds the planner tab form against a test context and checks it from its visible text. It
 * checks the section headings, the Generate Plan button, the entries of the first combo box and
 * the Center warning of the search grid. A second test turns on the developer-mode property so a
 * Print Specification button can be clicked, and captures System.out to read the printed
 * specification.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.mptui.TestHost;
import edu.belsavel.mptui.model.PlannerTabModel;
import edu.belsavel.mptui.model.SearchGridModel;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.utilities.diagnostics.Severity;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PlannerTabFormBuilderTest {

    /**
     * Walks the component tree and returns the text of each label and button, in tree order.
     */
    static List<String> texts(Component root) {
        List<String> result = new ArrayList<>();
        for (Component c : TestHost.components(root)) {
            if (c instanceof JLabel) {
                result.add(((JLabel) c).getText());
            } else if (c instanceof AbstractButton) {
                result.add(((AbstractButton) c).getText());
            }
        }
        return result;
    }

    @Test
    void plannerFormHoldsTheEightSectionsWithTheContextsLists() {
        TestHost host = new TestHost();
        PlannerTabModel planner = new PlannerTabModel();
        planner.contextSelected(host.newContext("one"));
        JComponent form = new PlannerTabFormBuilder(new GeneratePlanStateMachine()).getForm(planner, null);
        TestHost.waitForEdt();

        List<String> texts = texts(form);
        List<String> sections = new ArrayList<>(List.of("Candidate Lists", "Plan Angle", "Slit Setup", "Pointing Setup",
                "Exposure Setup", "Search Grid", "Parameters", "Plan"));
        // retainAll keeps only the headings that appear somewhere in the form, so a size of 8
        // means every heading was found; the full text list is the failure message.
        sections.retainAll(texts);
        assertEquals(8, sections.size(), texts.toString());
        assertTrue(texts.contains("Generate Plan"));
        // The first combo box in the tree is taken as the primary candidate list.
        JComboBox<?> primaries = TestHost.components(form).stream().filter(JComboBox.class::isInstance).map(JComboBox.class::cast)
                .findFirst().orElseThrow();
        // A leading null entry is not counted, so the form has three lists whether or not it
        // offers an empty choice; for example [null, a, b, c] gives 4 - 1 = 3.
        assertEquals(3, primaries.getItemCount() - (primaries.getItemAt(0) == null ? 1 : 0));

        // The search grid form warns on Center when no corner of the area has a primary nearby.
        TestHost.fill(planner, "100", TestHost.G235M);
        TinaField center = planner.getSearchGrid().getTinaField(SearchGridModel.SEARCH_AREA_CENTER);
        // The filled-in setup gives Center no diagnostics, so the warning below comes only from
        // the new center.
        assertTrue(center.getDiagnosticSet().isEmpty());
        TestHost.set(planner.getSearchGrid(), SearchGridModel.SEARCH_AREA_CENTER, "10:30:00 +05:00:00");
        assertEquals(Severity.WARNING, center.getDiagnosticSet().iterator().next().getSeverity());
    }

    @Test
    void developerModePrintsTheSpecification() throws Exception {
        TestHost host = new TestHost();
        PlannerTabModel planner = new PlannerTabModel();
        planner.contextSelected(host.newContext("developer"));
        TestHost.fill(planner, "100", TestHost.G235M);
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        // The property is set before the form is built and is cleared in finally, so other tests
        // never see developer mode.
        System.setProperty("mptui.developerMode", "true");
        try {
            JComponent form = new PlannerTabFormBuilder(new GeneratePlanStateMachine()).getForm(planner, null);
            // System.out is replaced only around the click and restored in finally, so only the
            // printed specification is captured.
            System.setOut(new java.io.PrintStream(printed, true));
            TestHost.components(form).stream().filter(AbstractButton.class::isInstance).map(AbstractButton.class::cast)
                    .filter(b -> "Print Specification".equals(b.getText())).findFirst().orElseThrow().doClick();
        } finally {
            System.setOut(out);
            System.clearProperty("mptui.developerMode");
        }
        String text = printed.toString();
        for (String value : List.of("A primaries", "A fillers", "100.0", "G235M", "30.0")) {
            assertTrue(text.contains(value), value + " in " + text);
        }
        // The printout ends with two line separators, which leaves an empty line after the
        // specification.
        assertTrue(text.endsWith(System.lineSeparator() + System.lineSeparator()));
    }
}
