/* Stand-in for the maker's tina framework: a table column with one action button per row. */
package edu.belsavel.tina.form.table;

import edu.belsavel.tina.model.TinaDocumentElement;

import java.awt.Component;
import java.awt.Insets;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public abstract class ActionColumn<T extends TinaDocumentElement> extends DocumentElementColumn {

    private final Map<TinaDocumentElement, Action> fActions = new WeakHashMap<>();

    protected ActionColumn(String header) {
        super(header);
        setCellRenderer(new ButtonRenderer());
    }

    protected abstract Action getAction(T element);

    @SuppressWarnings("unchecked")
    synchronized Action actionFor(TinaDocumentElement element) {
        return fActions.computeIfAbsent(element, e -> getAction((T) e));
    }

    @Override
    Object readValue(TinaDocumentElement element, int row) {
        return null;
    }

    private final class ButtonRenderer extends JButton implements TableCellRenderer {
        private ButtonRenderer() {
            // Narrow margins, so the whole text fits its column.
            setMargin(new Insets(0, 2, 0, 2));
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus,
                                                       int row, int column) {
            Action action = null;
            if (table instanceof DocumentElementJTable) {
                DocumentElementRowModel<?> model = ((DocumentElementJTable) table).getRowModel();
                int modelRow = table.convertRowIndexToModel(row);
                if (modelRow >= 0 && modelRow < model.getRowCount()) {
                    action = actionFor(model.getElementAt(modelRow));
                }
            }
            setText(action == null ? String.valueOf(value) : String.valueOf(action.getValue(Action.NAME)));
            setEnabled(action != null && action.isEnabled());
            setToolTipText(action == null ? null : (String) action.getValue(Action.SHORT_DESCRIPTION));
            return this;
        }
    }
}
