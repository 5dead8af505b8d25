/* Stand-in for the maker's tina framework: a table model whose rows are a parent's children of one class, kept live. */
package edu.belsavel.tina.form.table;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.tina.form.FormScope;
import edu.belsavel.tina.form.SwingUpdater;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.Severity;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.Action;
import javax.swing.table.AbstractTableModel;

/**
 * Rows are parent.getChildren(rowClass). A constraint reads rows and cells and hands the snapshot to the event thread,
 * firing a data change when the rows changed, else rows-updated when cells did.
 */
public class DocumentElementRowModel<T extends TinaDocumentElement> extends AbstractTableModel {

    private static final int PRIORITY = 100;

    private final TinaDocumentElement fParent;
    private final Class<T> fRowClass;
    private final DocumentElementColumnModel fColumnModel;
    private final SwingUpdater fUpdater = new SwingUpdater(null);
    private volatile boolean fTableAllowsEditing;
    private volatile Snapshot<T> fSnapshot = new Snapshot<>(List.of(), List.of());
    /** The rows the table shows, set once the table has been told: constraints that read the table follow it. */
    private final CosiObject<List<T>> fShownRows = new CosiObject<>(List.of());

    record Cell(Object value, String text, boolean editable, Severity severity, String diagnostics) {
    }

    private record Snapshot<T>(List<T> rows, List<List<Cell>> cells) {
    }

    public DocumentElementRowModel(TinaDocumentElement parent, Class<T> rowClass, DocumentElementColumnModel columnModel) {
        fParent = Objects.requireNonNull(parent);
        fRowClass = rowClass;
        fColumnModel = columnModel;
        FormScope.track(Cosi.createConstraint(PRIORITY, this::read));
    }

    private void read() {
        List<T> rows = fParent.getChildren(fRowClass);
        List<List<Cell>> cells = new ArrayList<>();
        for (int r = 0; r < rows.size(); r++) {
            List<Cell> row = new ArrayList<>();
            for (int c = 0; c < fColumnModel.getModelColumnCount(); c++) {
                row.add(readCell(fColumnModel.getDocumentElementColumn(c), rows.get(r), r));
            }
            cells.add(row);
        }
        Snapshot<T> snapshot = new Snapshot<>(List.copyOf(rows), cells);
        fUpdater.update(() -> show(snapshot));
    }

    private static Cell readCell(DocumentElementColumn column, TinaDocumentElement element, int row) {
        TinaField field = column.fieldOf(element);
        Severity worst = null;
        StringBuilder tip = new StringBuilder();
        if (field != null) {
            for (Diagnostic d : field.getDiagnosticSet()) {
                worst = worst == null || d.getSeverity().compareTo(worst) > 0 ? d.getSeverity() : worst;
                tip.append(tip.length() == 0 ? "" : "; ").append(d.getText());
            }
        }
        return new Cell(column.readValue(element, row), column.readText(element, row),
                field != null && field.isEditable(), worst, tip.length() == 0 ? null : tip.toString());
    }

    private void show(Snapshot<T> snapshot) {
        Snapshot<T> old = fSnapshot;
        fSnapshot = snapshot;
        if (!old.rows().equals(snapshot.rows())) {
            fireTableDataChanged();
        } else if (!old.cells().equals(snapshot.cells()) && !snapshot.rows().isEmpty()) {
            fireTableRowsUpdated(0, snapshot.rows().size() - 1);
        }
        fShownRows.set(snapshot.rows());
    }

    void trackShownRows() {
        fShownRows.get();
    }

    void attach(Component view) {
        fUpdater.setComponent(view);
    }

    public TinaDocumentElement getParent() {
        return fParent;
    }

    public Class<T> getRowClass() {
        return fRowClass;
    }

    public DocumentElementColumnModel getColumnModel() {
        return fColumnModel;
    }

    public void setTableAllowsEditing(boolean allowsEditing) {
        fTableAllowsEditing = allowsEditing;
    }

    public List<T> getElements() {
        return fSnapshot.rows();
    }

    public T getElementAt(int row) {
        return fSnapshot.rows().get(row);
    }

    public int indexOf(TinaDocumentElement element) {
        List<T> rows = fSnapshot.rows();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == element) {
                return i;
            }
        }
        return -1;
    }

    Cell getCell(int row, int column) {
        return fSnapshot.cells().get(row).get(column);
    }

    @Override
    public int getRowCount() {
        return fSnapshot.rows().size();
    }

    @Override
    public int getColumnCount() {
        return fColumnModel.getModelColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return String.valueOf(fColumnModel.getDocumentElementColumn(column).getHeaderValue());
    }

    @Override
    public Object getValueAt(int row, int column) {
        DocumentElementColumn col = fColumnModel.getDocumentElementColumn(column);
        if (col instanceof ActionColumn) {
            Action action = ((ActionColumn<?>) col).actionFor(getElementAt(row));
            return action == null ? null : action.getValue(Action.NAME);
        }
        return getCell(row, column).value();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return fTableAllowsEditing && fColumnModel.getDocumentElementColumn(column) instanceof DocumentElementColumn.FieldColumn
                && getCell(row, column).editable();
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        TinaField field = fColumnModel.getDocumentElementColumn(column).fieldOf(getElementAt(row));
        if (field != null && field.isEditable()) {
            field.setValueFromString(value == null ? null : value.toString());
        }
    }
}
