/* Stand-in for the maker's tina framework: the column model of a document element table. */
package edu.belsavel.tina.form.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.DefaultTableColumnModel;

/** Columns in fixed model order: the special columns, one per named field, then the action columns. */
public class DocumentElementColumnModel extends DefaultTableColumnModel {

    public enum SpecialColumn {
        ROW_NUMBER
    }

    private final List<DocumentElementColumn> fColumns;

    private DocumentElementColumnModel(List<DocumentElementColumn> columns) {
        fColumns = Collections.unmodifiableList(columns);
        for (int i = 0; i < columns.size(); i++) {
            columns.get(i).setModelIndex(i);
            addColumn(columns.get(i));
        }
    }

    public static DocumentElementColumnModel makeDocumentElementColumnModel(SpecialColumn[] special, String[] fieldNames) {
        return makeDocumentElementColumnModel(special, new DocumentElementColumn[0], fieldNames);
    }

    public static DocumentElementColumnModel makeDocumentElementColumnModel(SpecialColumn[] special,
                                                                           DocumentElementColumn[] actions,
                                                                           String[] fieldNames) {
        List<DocumentElementColumn> columns = new ArrayList<>();
        for (SpecialColumn column : special) {
            if (column == SpecialColumn.ROW_NUMBER) {
                columns.add(new DocumentElementColumn.RowNumberColumn());
            }
        }
        for (String name : fieldNames) {
            columns.add(new DocumentElementColumn.FieldColumn(name));
        }
        Collections.addAll(columns, actions);
        return new DocumentElementColumnModel(columns);
    }

    public DocumentElementColumn getDocumentElementColumn(int modelIndex) {
        return fColumns.get(modelIndex);
    }

    public int getModelColumnCount() {
        return fColumns.size();
    }
}
