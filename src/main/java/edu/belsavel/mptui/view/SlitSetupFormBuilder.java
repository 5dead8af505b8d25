/*
 * Lays out the slitlet and source centering editors, each with its label on its own row, slitlet
 * first.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.mptui.model.SlitSetup;
import edu.belsavel.tina.form.TinaFormBuilder;

/**
 * The slitlet and the source centering constraint.
 */
public class SlitSetupFormBuilder extends TinaFormBuilder<SlitSetup> {

    @Override
    protected void appendEditors() {
        appendEditorAndLabel(SlitSetup.SLITLET, 1);
        nextLine();
        appendEditorAndLabel(SlitSetup.SOURCE_CENTERING, 1);
        nextLine();
    }
}
