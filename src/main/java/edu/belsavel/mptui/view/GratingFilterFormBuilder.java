/*
 * Stacks the grating/filter selection, the contamination flag and the multiplexing limit, in that
 * order, each editor beside its label on its own row.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.mptui.model.GratingFilterModel;
import edu.belsavel.tina.form.TinaFormBuilder;

/**
 * The grating/filter multi-selection, the multiple-sources-per-row flag and the minimum
 * separation.
 */
public class GratingFilterFormBuilder extends TinaFormBuilder<GratingFilterModel> {

    @Override
    protected void appendEditors() {
        appendEditorAndLabel(GratingFilterModel.GRATING_FILTER, 1);
        nextLine();
        appendEditorAndLabel(GratingFilterModel.ALLOW_CONTAMINATION, 1);
        nextLine();
        appendEditorAndLabel(GratingFilterModel.MULTIPEXING_LIMIT, 1);
        nextLine();
    }
}
