package edu.belsavel.mptui.view;

import edu.belsavel.jwst.msa.instrument.MSA_SLITLET;
import edu.belsavel.mptui.model.PointingSetup;
import edu.belsavel.mptui.model.ShutterOffsetTde;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.form.TinaFormBuilder;
import edu.belsavel.tina.form.table.DocumentElementColumnModel;
import edu.belsavel.tina.form.table.DocumentElementJTable;
import edu.belsavel.tina.form.table.DocumentElementRowModel;
import edu.belsavel.tina.form.table.DocumentElementTableControls;
import edu.belsavel.tina.model.TinaDocumentElement;

import javax.swing.JLabel;

public class PointingSetupFormBuilder extends TinaFormBuilder<PointingSetup> {

    @Override
    protected String getColumnSpec() {
        return "right:max(85dlu;pref), 5dlu," +     // Column 1 - Label
               "fill:max(80dlu;pref), 3dlu, " + // Column 2 - Txt Edit Field
               "left:max(30dlu;pref), 3dlu, " +     // Column 3 - Label
               "fill:max(30dlu;pref), 3dlu, " +     // Column 4 - Txt Edit Field
               "fill:max(80dlu;pref), 3dlu, " +     // Column 5 - Label
               "left:max(80dlu;pref):grow";        // Column 6 - Pushed all the way out there
    }

    @Override
    protected void appendEditors() {
        appendEditorAndLabel(PointingSetup.SHOULD_NOD, 1);
        // The number of nods editor appears only while nodding is on.
        if (getFormModel().doesNod()) {
            appendFieldEditor(PointingSetup.NUMBER_OF_NODS, 1);
            MSA_SLITLET slitlet = getFormModel().getSlitSetup().getSlitlet();
            // A slitlet larger than 1 gives the plural; a null slitlet or size 1 gives "exposure".
            String exposureString = (slitlet != null && slitlet.size() > 1) ? "exposures" : "exposure";
            append(new JLabel(String.format("<html><font color=#404040>%s per configuration.", exposureString)), -1000);
        } else {
            // Without nodding there is a single exposure per configuration
            appendExplanatoryText("1 exposure per configuration.", -1000);
        }

        /*******************************************************************
        The content of the section is dynamic. If "fixed dithers" is true, the dither
        pattern table and its related options are appended below.
        *******************************************************************/
        appendFieldLabel(PointingSetup.FIXED_DITHERS);
        appendFieldEditor(PointingSetup.FIXED_DITHERS, 1);
        // The explanatory text is appended even when empty, so the row always gets this cell.
        appendExplanatoryText((getFormModel().isFixedDither()) ? "Short dithers recommended" : "", -1000);

        if (getFormModel().isFixedDither()) {
            // Use the table editor to get the pattern of the dithers.
            appendDitherOffsetsTable();
            nextLine();
            // The offset of 2 applies only to the two rows below. It is reset to 0 before the next
            // line so that later rows start at the first column.
            setLeadingColumnOffset(2);
            appendCheckboxWithLabel(PointingSetup.PARTIALLY_COMPLETED_SOURCES, 3);
            appendEditorAndLabel(PointingSetup.MINIMUM_DITHER_POINTS, 1);
            setLeadingColumnOffset(0);
            nextLine();
        }
        // If no fixed dither offsets, these options do not apply
    }

    /********************************
     * Create a table editor of the dither offsets (in numbers of shutters).
     *****************************/
    private void appendDitherOffsetsTable() {
        // Every ShutterOffsetTde child of the form model is a table row.
        DocumentElementColumnModel columnModel = DocumentElementColumnModel.makeDocumentElementColumnModel(
                new DocumentElementColumnModel.SpecialColumn[]{DocumentElementColumnModel.SpecialColumn.ROW_NUMBER},
                new String[]{
                    ShutterOffsetTde.DISPERSION,
                    ShutterOffsetTde.CROSS_DISPERSION
                });

        // Create table model
        DocumentElementRowModel tableModel = new DocumentElementRowModel(getFormModel(), ShutterOffsetTde.class, columnModel);
        tableModel.setTableAllowsEditing(true);

        // Initialize table view
        DocumentElementJTable table = new DocumentElementJTable(tableModel);

        // Create the table controls (add, remove and ordering buttons)
        DocumentElementTableControls tableControls = new DocumentElementTableControls(table, getFormModel().fDitherOffsetCreationAction, FormFactory.getContext());
        tableControls.setTablePreferredSize(60, 100);
        tableControls.setShowRemoveButton(true);
        tableControls.setShowOrderingButtons(true);
        tableControls.setShowDuplicateButton(false);

        nextLine();
        appendFieldLabel("Pattern");
        append(tableControls, 7);
        nextLine();
        // The empty label fills the label column, so the count text lines up under the table.
        append(new JLabel());
        // The singular is used for any size up to 1. For example, 3 offsets give "3
        // configurations", and 0 offsets give "0 configuration".
        appendExplanatoryText(String.format("%s %s per target set.",
                getFormModel().getFixedDitherOffsets().size(), (getFormModel().getFixedDitherOffsets().size() > 1) ? "configurations" : "configuration"), -1000);


    }

    @Override
    protected boolean shouldRebuildForm() {
        PointingSetup formModel = getFormModel();
        if (formModel != null) {
            // Results are discarded; these reads make changes to nodding, the slitlet, fixed dithers,
            // partial sources or the offset list trigger a rebuild.
            formModel.doesNod();
            formModel.getSlitSetup().getSlitlet();
            formModel.isFixedDither();
            formModel.isPartiallyCompletedSources();
            formModel.getFixedDitherOffsets();
            return true;
        } else {
            return false;
        }
    }
}
