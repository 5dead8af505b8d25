package edu.belsavel.mptui.view;

import edu.belsavel.mptui.TestHost;
import edu.belsavel.mptui.model.PlannerTabModel;

import java.awt.Component;
import java.awt.Container;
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

    static List<Component> all(Component root) {
        List<Component> result = new ArrayList<>();
        result.add(root);
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                result.addAll(all(child));
            }
        }
        return result;
    }

    static List<String> texts(Component root) {
        List<String> result = new ArrayList<>();
        for (Component c : all(root)) {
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
        sections.retainAll(texts);
        assertEquals(8, sections.size(), texts.toString());
        assertTrue(texts.contains("Generate Plan"));
        JComboBox<?> primaries = all(form).stream().filter(JComboBox.class::isInstance).map(JComboBox.class::cast)
                .findFirst().orElseThrow();
        assertEquals(3, primaries.getItemCount() - (primaries.getItemAt(0) == null ? 1 : 0));
    }
}
