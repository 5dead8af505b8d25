package edu.belsavel.mptui.view;

import edu.belsavel.mptui.model.AperturePA;
import edu.belsavel.tina.form.TinaFormBuilder;

/**
 * The aperture PA editor with the true angle to target beside it, or a note while it is computed.
 */
public class AperturePaFormBuilder<T extends AperturePA> extends TinaFormBuilder<T> {

    @Override
    protected void appendEditors() {
        appendEditorAndLabel(AperturePA.APERTURE_PA, 1);
        T model = getFormModel();
        String theta;
        if (model.isComputing()) {
            theta = "Computing the True Angle To Target...";
        } else {
            theta = model.getTheta()
                    .map(angle -> String.format("True Angle To Target: %.3f Degrees", angle.inDegrees()))
                    .orElse("");
        }
        appendExplanatoryText(theta, -1000);
    }

    @Override
    protected boolean shouldRebuildForm() {
        T model = getFormModel();
        if (model != null) {
            // Read so that a new angle or the end of a computation rebuilds the form.
            model.isComputing();
            model.getTheta();
            return true;
        }
        return false;
    }
}
