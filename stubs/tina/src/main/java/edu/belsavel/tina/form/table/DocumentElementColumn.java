/* Stand-in for the maker's tina framework: a column of a document element table. */
package edu.belsavel.tina.form.table;

import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaField;

import javax.swing.table.TableColumn;

/**
 * A table column that knows how to read its cell from a row element. The row model calls the
 * read methods inside its CoSI constraint, so what they read is tracked.
 */
public abstract class DocumentElementColumn extends TableColumn {

    protected DocumentElementColumn(Object header) {
        setHeaderValue(header);
    }

    /** The cell value of element, the row'th row (0-based). */
    abstract Object readValue(TinaDocumentElement element, int row);

    /** The cell text. */
    String readText(TinaDocumentElement element, int row) {
        Object value = readValue(element, row);
        return value == null ? "" : String.valueOf(value);
    }

    /** The field shown in this column, if it shows one. */
    TinaField fieldOf(TinaDocumentElement element) {
        return null;
    }

    /** The row number (1-based). */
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

    /** The value of the element's property of that name. */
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
