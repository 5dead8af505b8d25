/*
 * Builds the Plans tab from its model. A plans table pushes its row selection into the model. Two
 * buttons read the model's selected plans when clicked and pass them to the host's actions. The
 * pointings display sits below. In this file only the selection listener writes the selected
 * plans, so both buttons act on whichever rows were last selected.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.mptui.api.MptUiActions;
import edu.belsavel.mptui.model.PlanTde;
import edu.belsavel.mptui.model.PlansTabModel;
import edu.belsavel.tina.form.TinaFormBuilder;
import edu.belsavel.tina.form.table.DocumentElementColumnModel;
import edu.belsavel.tina.form.table.DocumentElementJTable;
import edu.belsavel.tina.form.table.DocumentElementRowModel;
import edu.belsavel.utilities.view.TinaOptionPane;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The Plans tab: the plans table (a row's name renames its plan), the buttons that hand the
 * selected plans to the host's observation, and the exposures table.
 */
public class PlansTabFormBuilder extends TinaFormBuilder<PlansTabModel> {

    @Override
    protected void appendEditors() {
        appendPlansTable();
        JButton create = new JButton("Create Observation");
        // The actions are looked up when the button is clicked, through the model's context as it
        // is at that moment.
        create.addActionListener(e -> getActions().createObservation(getFormModel().getSelectedPlans()));
        JButton apply = new JButton("Apply to Observation");
        apply.addActionListener(e -> {
            // Applying needs a MOS observation selected in the host; otherwise a message is shown
            // and no plans are applied.
            if (getActions().isMOSObservationSelected()) {
                getActions().applyPlans(getFormModel().getSelectedPlans());
            } else {
                TinaOptionPane.showMessageDialog(apply, "Please select a MOS observation to apply the plans to.");
            }
        });
        append(create);
        append(apply);
        nextLine();
        appendForm(getFormModel().getPointingsDisplay(), -1000);
        nextLine();
    }

    /**
     * Reads the action provider from the model's context on every call, so the model must have a
     * context whenever a button is pressed.
     */
    private MptUiActions getActions() {
        return getFormModel().getContext().getActionProvider();
    }

    private void appendPlansTable() {
        DocumentElementColumnModel columnModel = DocumentElementColumnModel.makeDocumentElementColumnModel(
                new DocumentElementColumnModel.SpecialColumn[]{DocumentElementColumnModel.SpecialColumn.ROW_NUMBER},
                new String[]{
                    PlanTde.PLAN_NAME,
                    PlanTde.SCORE,
                    PlanTde.NUM_SECONDARY,
                    PlanTde.NUM_PRIMARY,
                    PlanTde.NUM_EXPS,
                    PlanTde.NUM_CONFIGS,
                    PlanTde.PLAN_APA,
                    PlanTde.SOURCE_CATALOG
                });
        DocumentElementRowModel<PlanTde> tableModel = new DocumentElementRowModel<>(getFormModel(), PlanTde.class, columnModel);
        // Editing is allowed so that a plan's name can be changed in its row.
        tableModel.setTableAllowsEditing(true);
        DocumentElementJTable table = new DocumentElementJTable(tableModel);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.getSelectionModel().addListSelectionListener(e -> {
            // Skips events while the selection is still changing, so the model gets one update
            // once it settles.
            if (!e.getValueIsAdjusting()) {
                List<PlanTde> rows = getFormModel().getChildren(PlanTde.class);
                List<Plan> selected = new ArrayList<>();
                for (int row : table.getSelectedRows()) {
                    // Selected rows come in view order; convertRowIndexToModel maps each one back
                    // to its index among the model's PlanTde children before its plan is taken.
                    selected.add(rows.get(table.convertRowIndexToModel(row)).getPlan());
                }
                getFormModel().setSelectedPlans(selected);
            }
        });
        JScrollPane scrollableTable = new JScrollPane(table);
        scrollableTable.setPreferredSize(new Dimension(600, 120));
        append(scrollableTable, -1000);
        nextLine();
    }
}
