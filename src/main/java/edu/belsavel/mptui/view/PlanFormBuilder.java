package edu.belsavel.mptui.view;

import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.mptui.model.PlanModel;
import edu.belsavel.tina.form.TinaFormBuilder;

import javax.swing.JButton;

/**
 * The plan name and the Generate button, which runs the planner through the state machine that
 * the planner tab hands on. The button is off while a plan is being generated.
 */
public class PlanFormBuilder extends TinaFormBuilder<PlanModel> {

    private final CosiObject<GeneratePlanStateMachine> fStateMachine = new CosiObject<>();

    public void setGenerateStateMachine(GeneratePlanStateMachine stateMachine) {
        fStateMachine.set(stateMachine);
    }

    @Override
    protected void appendEditors() {
        appendEditorAndLabel(PlanModel.PLAN_NAME, 1);
        GeneratePlanStateMachine stateMachine = fStateMachine.getWithoutDependencies();
        JButton generate = new JButton("Generate Plan");
        generate.setEnabled(stateMachine != null && !stateMachine.isRunning());
        generate.addActionListener(e -> stateMachine.generate(getFormModel().getPlanner(), generate));
        append(generate);
        nextLine();
    }

    @Override
    protected boolean shouldRebuildForm() {
        GeneratePlanStateMachine stateMachine = fStateMachine.get();
        if (getFormModel() != null) {
            // Read so that the button follows the state machine and its running state.
            if (stateMachine != null) {
                stateMachine.isRunning();
            }
            return true;
        }
        return false;
    }
}
