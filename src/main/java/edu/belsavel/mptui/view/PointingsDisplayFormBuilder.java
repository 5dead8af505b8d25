/*
 * Shows a model's exposures in a read-only, sortable table and keeps the table's row selection in
 * step with the model's selected exposures. appendExposuresTable builds the column model, a row
 * model over the ExposureTde children, the table and its sorter, then stores the table in fTable.
 * A selection listener copies the table's rows into the model, and the ensureSelection constraint
 * copies the model's selection back into the table or selects the first row. Three inner column
 * classes add per-row buttons that show an exposure's configuration, send its target set to
 * Aladin, or export its shutter configuration as a CSV file.
 */
package edu.belsavel.mptui.view;

import com.google.common.collect.ImmutableList;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.libmpt.io.configuration.ConfigurationIO;
import edu.belsavel.mptui.model.ExposureTde;
import edu.belsavel.mptui.model.PointingsDisplay;
import edu.belsavel.mptui.view.shutters.ConfigurationWindowManager;
import edu.belsavel.tina.controller.TinaFileChooser;
import edu.belsavel.tina.form.TinaFormBuilder;
import edu.belsavel.tina.form.table.ActionColumn;
import edu.belsavel.tina.form.table.DocumentElementColumn;
import edu.belsavel.tina.form.table.DocumentElementColumnModel;
import edu.belsavel.tina.form.table.DocumentElementJTable;
import edu.belsavel.tina.form.table.DocumentElementRowModel;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.fields.TinaCosiStringField;
import edu.belsavel.utilities.FileExtensionFilter;
import edu.belsavel.utilities.FilePath;
import edu.belsavel.utilities.StringUtils;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class PointingsDisplayFormBuilder extends TinaFormBuilder<PointingsDisplay> {

    /**
     * Empty until the first table is built, and ensureSelection does nothing while it holds null.
     */
    private final CosiObject<DocumentElementJTable> fTable = new CosiObject<>();
    /**
     * Shared between appendExposuresTable, which creates it, and the table's tableChanged
     * override, which marks columns as unsortable again.
     */
    private TableRowSorter<? extends TableModel> fRowSorter;

    public PointingsDisplayFormBuilder() {
        Cosi.completeInitialization(this, PointingsDisplayFormBuilder.class);
    }

    @Override
    protected void appendEditors() {
        appendExposuresTable();
        nextLine();
    }

    protected void appendExposuresTable() {
        // The columns are a row-number column, the three action columns and ten ExposureTde
        // fields. The indices used below for classes, widths and sortability are positions in this
        // combined model.
        DocumentElementColumnModel columnModel = DocumentElementColumnModel.makeDocumentElementColumnModel(
                new DocumentElementColumnModel.SpecialColumn[]{DocumentElementColumnModel.SpecialColumn.ROW_NUMBER},
                new DocumentElementColumn[]{new ShowColumn(), new SendToAladinColumn(), new ExportColumn()},
                new String[]{
                    ExposureTde.PLAN_NUMBER,
                    ExposureTde.EXP_NAME,
                    ExposureTde.RA,
                    ExposureTde.DEC,
                    ExposureTde.RAHMS,
                    ExposureTde.DECDMS,
                    ExposureTde.APA,
                    ExposureTde.GRATING_FILTER,
                    ExposureTde.TARGET_SET_SIZE,
                    ExposureTde.TOTAL_WEIGHT
                });

        // Create table model
        DocumentElementRowModel tableModel = new DocumentElementRowModel<ExposureTde>(getFormModel(), ExposureTde.class, columnModel) {
            @Override
            public Class getColumnClass(int column) {
                // The row sorter picks its comparator from the class reported here, so listing a
                // column in these cases changes how it sorts. Every other column reports the
                // string field class.
                switch (column) {
                    // These columns are reported as integers
                    case 0:
                    case 1:
                    case 7:
                    case 9:
                    case 10:
                        return Integer.class;

                    // All remaining columns are string fields
                    default:
                        return TinaCosiStringField.class;
                }
            }
        };
        tableModel.setTableAllowsEditing(false);

        // Initialize table view
        DocumentElementJTable table = new DocumentElementJTable(tableModel) {
            @Override
            public void tableChanged(TableModelEvent e) {
                // A structure change resets the sorter's per-column settings, so the unsortable
                // flags are applied again after the base handling. fRowSorter is still null when
                // the table's own constructor installs the model and fires the first event.
                super.tableChanged(e);
                // Reapply the unsortable columns whenever the table changes
                if (fRowSorter != null) {
                    setUnsortableColumns();
                }
            }
        };

        // A height of 32 leaves room for the two-line HTML column titles, such as the Send to
        // Aladin header.
        table.getTableHeader().setPreferredSize(new Dimension(0, 32));
        columnModel.getColumn(1).setPreferredWidth(45);
        columnModel.getColumn(2).setPreferredWidth(50);
        columnModel.getColumn(3).setPreferredWidth(100);
        columnModel.getColumn(4).setPreferredWidth(100);
        columnModel.getColumn(5).setPreferredWidth(100);
        columnModel.getColumn(6).setPreferredWidth(100);
        columnModel.getColumn(8).setPreferredWidth(100);
        columnModel.getColumn(9).setPreferredWidth(70);
        columnModel.getColumn(10).setPreferredWidth(60);

        table.setRowSelectionAllowed(true);
        table.getTableHeader().setReorderingAllowed(false);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // The sorter gets its unsortable columns before it is installed on the table.
        fRowSorter = new TableRowSorter<>(table.getModel());
        setUnsortableColumns();
        table.setRowSorter(fRowSorter);

        // Pass the rows selected in the table on to the model as the selected exposures.
        table.getSelectionModel().addListSelectionListener((ListSelectionEvent e) -> {
            // Intermediate events are skipped, including those made inside ensureSelection while
            // the selection is marked as adjusting. Only the final event updates the model.
            if (e.getValueIsAdjusting()) {
                return;
            }

            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            if (lsm.isSelectionEmpty()) {
                getFormModel().setSelectedExposures(ImmutableList.of());
            } else {
                List<ExposureTde> selected = new ArrayList<>();
                List<ExposureTde> allExposures = getFormModel().getChildren(ExposureTde.class);
                // With no children there is nothing to look up, and the model receives an empty
                // list.
                if (!allExposures.isEmpty()) {
                    // Selected rows are view indices, so they are mapped through the sorter to
                    // model indices, which then index the child list. For example, with three rows
                    // sorted in reverse, view row 0 maps to model row 2, the third exposure. This
                    // relies on the child list having the same order as the row model.
                    for (int selectedRowIndex : table.getSelectedRows()) {
                        int rowIndex = table.convertRowIndexToModel(selectedRowIndex);
                        selected.add(allExposures.get(rowIndex));
                    }
                }
                getFormModel().setSelectedExposures(selected);
            }
        });

        // Add the table to a scroll pane
        JScrollPane scrollableTable = new JScrollPane(table);
        scrollableTable.setPreferredSize(new Dimension(600, 160));

        append(scrollableTable, -1000);
        nextLine();

        // Stored last, once the table is fully wired, and from then on ensureSelection works on
        // it.
        fTable.set(table);
    }

    private void setUnsortableColumns() {
        // Columns 5 and 6 of the combined model stay unsortable even after a structure change,
        // because tableChanged calls this again.
        fRowSorter.setSortable(5, false);
        fRowSorter.setSortable(6, false);
    }

    @Override
    protected boolean shouldRebuildForm() {
        PointingsDisplay formModel = getFormModel();
        // Any present model asks for a rebuild, and only a null model keeps the current form.
        if (formModel != null) {
            return true;
        } else {
            return false;
        }
    }

    @CosiConstraint(priority = 40)
    private void ensureSelection() {
        // There is nothing to reconcile until both the model and a built table exist.
        if (getFormModel() == null || fTable.get() == null) {
            return;
        }
        DocumentElementJTable table = fTable.get();
        try {
            // Marking the selection as adjusting makes the listener ignore clearSelection and each
            // addition. Resetting the flag in the finally block sends one final event, and the
            // listener then writes the resulting table selection back to the model.
            table.getSelectionModel().setValueIsAdjusting(true);

            List<ExposureTde> selected = getFormModel().getSelectedExposures();
            // A non-empty model selection replaces the table's selection. Otherwise, if rows exist
            // and none is selected, the first row is selected, and the final event passes that row
            // to the model.
            if (!selected.isEmpty()) {
                table.clearSelection();
                selected.forEach(table::addElementToSelection);
            } else if ((table.getSelectedRowCount() == 0) && (table.getRowCount() > 0)) {
                table.setRowSelectionInterval(0, 0);
            }
        } finally {
            table.getSelectionModel().setValueIsAdjusting(false);
        }
    }

    /**
     * Gives each row a button in a fixed column 70 units wide. The HTML title spans two lines.
     */
    public class SendToAladinColumn extends ActionColumn<TinaDocumentElement> {

        public SendToAladinColumn() {
            super("<html>Send to<br> Aladin");
            int width = 70;
            setMinWidth(width);
            setMaxWidth(width);
            setPreferredWidth(width);
        }

        @Override
        protected Action getAction(TinaDocumentElement tde) {
            return new SendToAladinAction(tde);
        }

        private class SendToAladinAction extends AbstractAction {

            private final ExposureTde fElementToGetActionFor;

            private SendToAladinAction(TinaDocumentElement aElementToGetActionFor) {
                super("Send");
                // Rows must hold ExposureTde elements, and the cast is made once, when the action
                // is created for its row.
                fElementToGetActionFor = (ExposureTde) aElementToGetActionFor;
                Cosi.completeInitialization(this, SendToAladinAction.class);
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // Sends the exposure's Aladin label and target set to the context's action
                // provider.
                getFormModel().getContext().getActionProvider().viewSources(fElementToGetActionFor.getAladinLabel(), fElementToGetActionFor.getExposure().getTargetSet());
            }
        }

    }

    /**
     * Uses the same fixed 70-unit width as the Aladin column, with a new action created for each
     * row element.
     */
    public class ShowColumn extends ActionColumn<TinaDocumentElement> {

        public ShowColumn() {
            super("Show");
            int width = 70;
            setMinWidth(width);
            setMaxWidth(width);
            setPreferredWidth(width);
        }

        @Override
        protected Action getAction(TinaDocumentElement tde) {
            return new ShowAction(tde);
        }

        private class ShowAction extends AbstractAction {

            private final ExposureTde fElementToGetActionFor;

            private ShowAction(TinaDocumentElement aElementToGetActionFor) {
                super("Show");
                fElementToGetActionFor = (ExposureTde) aElementToGetActionFor;
                Cosi.completeInitialization(this, ShowAction.class);
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens a view window for the row's plan, configuration and exposure through the
                // shared window manager.
                ConfigurationWindowManager.getInstance().showViewWindow(getFormModel().getContext(), fElementToGetActionFor.getPlan(), fElementToGetActionFor.getExposure().getConfig(), fElementToGetActionFor.getExposure());

            }
        }

    }

    /**
     * Typed on ExposureTde, so its action receives the element without a cast. Its fixed width is
     * 80.
     */
    public class ExportColumn extends ActionColumn<ExposureTde> {

        public ExportColumn() {
            super("<html>Export<br>Config");
            int width = 80;
            setMinWidth(width);
            setMaxWidth(width);
            setPreferredWidth(width);
        }

        @Override
        protected Action getAction(ExposureTde tde) {
            return new ExportAction(tde);
        }

        private class ExportAction extends AbstractAction {

            private final ExposureTde fExposureTde;

            private ExportAction(ExposureTde aExposureTde) {
                super("Export");
                fExposureTde = aExposureTde;
            }

            @Override
            public void actionPerformed(ActionEvent e) {

                // Writes only when the user approves the save dialog. FileOutputStream replaces
                // the contents of an existing file, try-with-resources closes the stream, and
                // write failures are logged rather than thrown.
                getFileToWrite().ifPresent((fileToWrite) -> {
                    try (final FileOutputStream out = new FileOutputStream(fileToWrite)) {
                        ConfigurationIO.exportConfigurationCsv(fExposureTde.getExposure().getConfig().getShutterConfig(), out, MsaInstrumentModel.getInstance());
                    } catch (IOException ioe) {
                        MessageLogger.getInstance().writeError(this, "Error writing configuration csv file.", true);
                    }
                });

            }

            Optional<File> getFileToWrite() {

                // The chooser is static, so its directory and suggested file are set again on
                // every export.
                TinaFileChooser.setCurrentDirectory(FilePath.getOutputDirectory());
                String planPartialFileName = fExposureTde.getPlanNumber() + fExposureTde.getExposure().getName();
                String proposalID = getFormModel().getContext().getActionProvider().getProposalID();
                // The name is the proposal ID plus a dot when an ID exists, then "p", then the
                // plan number and exposure name joined together, then ".csv". With ID 1234 the
                // name starts "1234.p", and without an ID it starts "p".
                String fileName = String.format("%sp%s.csv", StringUtils.isNullOrEmpty(proposalID) ? "" : proposalID + ".", planPartialFileName);
                TinaFileChooser.setSelectedFile(new File(fileName));

                int result = TinaFileChooser.showSaveDialog(new FileExtensionFilter[0], "Export Configuration " + fileName);
                // Cancelling or closing the dialog gives an empty Optional, so nothing is written.
                return Optional.ofNullable((result == JFileChooser.APPROVE_OPTION) ? TinaFileChooser.getSelectedFile() : null);
            }
        }

    }

}
