/*
 * Builds the search parameters form. Weights, Monte Carlo and shuffles always get editors. The
 * overlap file and threshold get editors only in developer mode and are shown as plain text
 * otherwise. shouldRebuildForm keeps that text in step with the values.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.mptui.model.SearchParametersModel;
import edu.belsavel.tina.form.TinaFormBuilder;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.utilities.SystemProperties;

import java.util.Objects;

import javax.swing.JLabel;

/**
 * The search parameters. The spectral overlap file and threshold follow the selected gratings, so
 * outside developer mode they are shown, not edited.
 */
public class SearchParametersFormBuilder extends TinaFormBuilder<SearchParametersModel> {

    private static final String[] EDITED = {
        SearchParametersModel.USE_WEIGHTS,
        SearchParametersModel.ENABLE_MONTECARLO,
        SearchParametersModel.MONTECARLO_SHUFFLES
    };

    private static final String[] FOLLOWING_GRATINGS = {
        SearchParametersModel.SPECTRAL_OVERLAP_SHUTTER_OFFSET_FILE,
        SearchParametersModel.SPECTRAL_OVERLAP_THRESHOLD
    };

    @Override
    protected void appendEditors() {
        for (String name : EDITED) {
            appendEditorAndLabel(name, 1);
            nextLine();
        }
        for (String name : FOLLOWING_GRATINGS) {
            // The mode is checked for each field; outside developer mode the value is shown as a
            // label and cannot be edited.
            if (SystemProperties.isDeveloperMode()) {
                appendEditorAndLabel(name, 1);
            } else {
                appendFieldLabel(name);
                // A null value shows as an empty label rather than the text null.
                append(new JLabel(Objects.toString(getFormModel().getTinaField(name).getValue(), "")));
            }
            nextLine();
        }
        appendEditorAndLabel(SearchParametersModel.NUMBER_OF_CONFIGS, 1);
        nextLine();
        appendEditorAndLabel(SearchParametersModel.IGNORE_STUCK_OPEN, 1);
        nextLine();
    }

    @Override
    protected boolean shouldRebuildForm() {
        SearchParametersModel formModel = getFormModel();
        // In developer mode the fields have their own editors, so no rebuild is asked for; the
        // result is false, as it is when there is no model.
        if (formModel != null && !SystemProperties.isDeveloperMode()) {
            // Read so that the values shown as text follow the gratings.
            for (String name : FOLLOWING_GRATINGS) {
                TinaField field = formModel.getTinaField(name);
                // The value itself is unused; reading it is what ties a rebuild to changes in it.
                field.getValue();
            }
            return true;
        }
        return false;
    }
}
