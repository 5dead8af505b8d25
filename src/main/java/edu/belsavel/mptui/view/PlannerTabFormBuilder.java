/*
 * Builds the planner tab's form as a series of titled sections, each separator followed by the
 * sub-form for one part of the PlannerTabModel, ending with the plan section. The state machine
 * given at construction is handed to the plan's child form once that form has been appended. In
 * developer mode an extra button prints the serialized planner specification to standard output.
 * shouldRebuildForm asks for a rebuild whenever a model is present.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.libmpt.io.planner.specification.PlannerSpecificationSerializer;
import edu.belsavel.mptui.model.PlannerTabModel;
import edu.belsavel.tina.form.TinaFormBuilder;
import edu.belsavel.utilities.SystemProperties;

import java.io.ByteArrayOutputStream;

import javax.swing.JButton;

public class PlannerTabFormBuilder extends TinaFormBuilder<PlannerTabModel> {

    private final GeneratePlanStateMachine fGenerateStateMachine;

    public PlannerTabFormBuilder(GeneratePlanStateMachine aGenerateStateMachine) {
        fGenerateStateMachine = aGenerateStateMachine;
        // Runs after the field is assigned, so the state machine is already in place when
        // initialization completes.
        Cosi.completeInitialization(this, PlannerTabFormBuilder.class);
    }

    @Override
    protected String getColumnSpec() {
        // Eleven entries: six content columns separated by five fixed gaps, and only the last
        // column grows with the available width.
        return "right:max(85dlu;pref), 5dlu," +     // Column 1 - Label
               "fill:max(80dlu;pref), 3dlu, " + // Column 2 - Txt Edit Field or Combo
               "left:max(10dlu;pref), 3dlu, " +     // Column 3 - First width label or entry
               "left:max(10dlu;pref), 3dlu, " +     // Column 4 - Second number label or entry
               "fill:max(80dlu;pref), 3dlu, " +     // Column 5 - Second label or entry
               "left:max(80dlu;pref):grow";        // Column 6 - Explanatory text / warnings
    }

    @Override
    protected void appendEditors() {

        appendSeparatorSameColumnSpec("Candidate Lists");

        appendForm(getFormModel().getCandidateSetModel(), -1000);

        appendSeparatorSameColumnSpec("Plan Angle");

        appendForm(getFormModel().getApaModel(), -1000);

        appendSeparatorSameColumnSpec("Slit Setup");

        appendForm(getFormModel().getSlitSetup(), -1000);

        appendSeparatorSameColumnSpec("Pointing Setup");

        appendForm(getFormModel().getPointingSetup(), -1000);

        appendSeparatorSameColumnSpec("Exposure Setup");

        appendForm(getFormModel().getGratingFilterModel(), -1000);

        appendSeparatorSameColumnSpec("Search Grid");

        appendForm(getFormModel().getSearchGrid(), -1000);

        appendSeparatorSameColumnSpec("Parameters");

        appendForm(getFormModel().getSearchParameters(), -1000);

        appendSeparatorSameColumnSpec("Plan");

        appendForm(getFormModel().getPlanModel(), -1000);

        // Comes after the plan model's appendForm. When no child form is returned, or it is
        // another builder type, the state machine is simply not passed on.
        getChildForm(getFormModel().getPlanModel()).filter(PlanFormBuilder.class::isInstance)
        	.map(PlanFormBuilder.class::cast)
        	.ifPresent(formBuilder -> formBuilder.setGenerateStateMachine(fGenerateStateMachine));

        if (SystemProperties.isDeveloperMode()) {
            JButton printSpecificationButton = new JButton("Print Specification");
            printSpecificationButton.addActionListener(event -> {
                // The specification is serialized into memory and printed with the platform
                // default charset. A blank line follows, which separates repeated prints.
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                new PlannerSpecificationSerializer(getFormModel().getSpecification()).plannerSpecification(result);
                System.out.println(result.toString());
                System.out.println();
            });

            append(printSpecificationButton);
        }

    }

    @Override
    protected boolean shouldRebuildForm() {
        PlannerTabModel formModel = getFormModel();
        if (formModel != null) {
        	// The return values are ignored, so these calls matter only as reads of the nod flag,
        	// the selected grating/filter and the pointing count made while this method runs. Any
        	// non-null model yields true.
        	formModel.getPointingSetup().doesNod();
            formModel.getGratingFilterModel().getSelected();
            formModel.getSearchGrid().numberOfPointings();
            return true;
        } else {
            return false;
        }
    }

}
