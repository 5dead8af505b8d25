/* Stand-in for the maker's tina framework: a JTable over a DocumentElementRowModel. */
package edu.belsavel.tina.form.table;

import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.utilities.diagnostics.Severity;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/** Field cells show the field's text (numbers right, red/orange by diagnostic, diagnostics as tooltip); a click on an action cell runs it. */
public class DocumentElementJTable extends JTable {

    private final DocumentElementRowModel<?> fRowModel;

    public DocumentElementJTable(DocumentElementRowModel<?> rowModel) {
        super(rowModel, rowModel.getColumnModel());
        fRowModel = rowModel;
        rowModel.attach(this);
        boolean hasActions = false;
        for (int i = 0; i < rowModel.getColumnModel().getModelColumnCount(); i++) {
            DocumentElementColumn column = rowModel.getColumnModel().getDocumentElementColumn(i);
            hasActions |= column instanceof ActionColumn;
            if (!(column instanceof ActionColumn) && column.getCellRenderer() == null) {
                column.setCellRenderer(new CellRenderer());
            }
            if (column instanceof DocumentElementColumn.FieldColumn && column.getCellEditor() == null) {
                column.setCellEditor(new TextCellEditor());
            }
        }
        if (hasActions) {
            setRowHeight(Math.max(getRowHeight(), 24));
        }
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    runActionAt(rowAtPoint(e.getPoint()), columnAtPoint(e.getPoint()));
                }
            }
        });
    }

    /** Tracked, so a constraint that reads the rows or their selection runs again once new rows are shown. */
    @Override
    public int getRowCount() {
        if (fRowModel != null) {
            fRowModel.trackShownRows();
        }
        return super.getRowCount();
    }

    @Override
    public int getSelectedRowCount() {
        getRowCount();
        return super.getSelectedRowCount();
    }

    public DocumentElementRowModel<?> getRowModel() {
        return fRowModel;
    }

    private void runActionAt(int viewRow, int viewColumn) {
        if (viewRow < 0 || viewColumn < 0) {
            return;
        }
        TableColumn column = getColumnModel().getColumn(viewColumn);
        if (column instanceof ActionColumn) {
            TinaDocumentElement element = fRowModel.getElementAt(convertRowIndexToModel(viewRow));
            Action action = ((ActionColumn<?>) column).actionFor(element);
            if (action != null && action.isEnabled()) {
                action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                        String.valueOf(action.getValue(Action.NAME))));
            }
        }
    }

    public void addElementToSelection(TinaDocumentElement element) {
        int modelRow = fRowModel.indexOf(element);
        int viewRow = modelRow < 0 ? -1 : convertRowIndexToView(modelRow);
        if (viewRow >= 0) {
            addRowSelectionInterval(viewRow, viewRow);
        }
    }

    public List<TinaDocumentElement> getSelectedElements() {
        List<TinaDocumentElement> selected = new ArrayList<>();
        for (int viewRow : getSelectedRows()) {
            int modelRow = convertRowIndexToModel(viewRow);
            if (modelRow >= 0 && modelRow < fRowModel.getRowCount()) {
                selected.add(fRowModel.getElementAt(modelRow));
            }
        }
        return selected;
    }

    private static final class CellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus,
                                                       int row, int column) {
            DocumentElementRowModel.Cell cell = null;
            if (table instanceof DocumentElementJTable) {
                int modelRow = table.convertRowIndexToModel(row);
                int modelColumn = table.convertColumnIndexToModel(column);
                DocumentElementRowModel<?> model = ((DocumentElementJTable) table).getRowModel();
                if (modelRow >= 0 && modelRow < model.getRowCount()) {
                    cell = model.getCell(modelRow, modelColumn);
                }
            }
            super.getTableCellRendererComponent(table, cell == null ? value : cell.text(), selected, focus, row, column);
            setHorizontalAlignment(value instanceof Number ? SwingConstants.RIGHT : SwingConstants.LEFT);
            Severity severity = cell == null ? null : cell.severity();
            if (severity == Severity.ERROR) {
                setForeground(new Color(0xCC, 0x00, 0x00));
            } else if (severity == Severity.WARNING) {
                setForeground(new Color(0xE0, 0x80, 0x00));
            } else {
                setForeground(selected ? table.getSelectionForeground() : table.getForeground());
            }
            setToolTipText(cell == null ? null : cell.diagnostics());
            return this;
        }
    }

    /** Edits the cell's text, not its value's toString (a formatted number stays as shown). */
    private static final class TextCellEditor extends DefaultCellEditor {
        TextCellEditor() {
            super(new JTextField());
            setClickCountToStart(2);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column) {
            Object text = value;
            if (table instanceof DocumentElementJTable) {
                text = ((DocumentElementJTable) table).getRowModel()
                        .getCell(table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column)).text();
            }
            return super.getTableCellEditorComponent(table, text, selected, row, column);
        }
    }
}
