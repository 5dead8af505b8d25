/*
 * Lays out the five editors of a manually edited configuration, from its name to its master
 * background, one labelled row each, in a custom column layout.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.mptui.model.ManualConfigurationModel;
import edu.belsavel.tina.form.TinaFormBuilder;

/**
 * The name, base pointing, offsets and master background of a manually edited configuration.
 */
public class ManualConfigurationFormBuilder extends TinaFormBuilder<ManualConfigurationModel> {

    @Override
    protected String getColumnSpec() {
        // Five columns: right-aligned labels at least 60dlu wide, a gap, editors filled to at
        // least 120dlu, a gap, then a left-aligned column that takes any spare width.
        return "right:max(60dlu;pref), 5dlu, fill:max(120dlu;pref), 3dlu, left:max(40dlu;pref):grow";
    }

    @Override
    protected void appendEditors() {
        appendEditorAndLabel(ManualConfigurationModel.NAME, 1);
        nextLine();
        appendEditorAndLabel(ManualConfigurationModel.POINTING, 1);
        nextLine();
        appendEditorAndLabel(ManualConfigurationModel.DISPERSION_OFFSET, 1);
        nextLine();
        appendEditorAndLabel(ManualConfigurationModel.CROSS_DISPERSION_OFFSET, 1);
        nextLine();
        appendEditorAndLabel(ManualConfigurationModel.MASTER_BACKGROUND, 1);
        nextLine();
    }
}
