/* Stand-in for the maker's tina framework: a column of a document element table. */
package edu.belsavel.tina.form.table;

import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaField;

import javax.swing.table.TableColumn;

/** Reads its cells from row elements, inside the row model's CoSI constraint (so reads are tracked). */
public abstract class DocumentElementColumn extends TableColumn {

    protected DocumentElementColumn(Object header) {
        setHeaderValue(header);
    }

    abstract Object readValue(TinaDocumentElement element, int row);

    String readText(TinaDocumentElement element, int row) {
        Object value = readValue(element, row);
        return value == null ? "" : String.valueOf(value);
    }

    TinaField fieldOf(TinaDocumentElement element) {
        return null;
    }

    static final class RowNumberColumn extends DocumentElementColumn {
        RowNumberColumn() {
            super("#");
            setPreferredWidth(30);
            setMaxWidth(50);
        }

        @Override
        Object readValue(TinaDocumentElement element, int row) {
            return row + 1;
        }
    }

    static final class FieldColumn extends DocumentElementColumn {
        private final String fFieldName;

        FieldColumn(String fieldName) {
            super(fieldName);
            fFieldName = fieldName;
        }

        @Override
        TinaField fieldOf(TinaDocumentElement element) {
            return element.getTinaField(fFieldName);
        }

        @Override
        Object readValue(TinaDocumentElement element, int row) {
            TinaField field = fieldOf(element);
            return field == null ? null : field.getValue();
        }

        @Override
        String readText(TinaDocumentElement element, int row) {
            TinaField field = fieldOf(element);
            return field == null ? "" : field.getValueAsString();
        }
    }
}
