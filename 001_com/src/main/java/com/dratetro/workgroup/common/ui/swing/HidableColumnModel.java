package com.dratetro.workgroup.common.ui.swing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * A column model whose columns can be hidden and shown again by identifier. getColumnCount and
 * getColumn cover the shown columns only; the model keeps the hidden ones to show them again.
 */
public class HidableColumnModel extends DefaultTableColumnModel {

    /** every column added, shown or hidden */
    private List mAllColumns = new ArrayList();

    public HidableColumnModel() {
    }

    public void addColumn(TableColumn column) {
        mAllColumns.add(column);
        super.addColumn(column);
    }

    public void removeColumn(TableColumn column) {
        mAllColumns.remove(column);
        super.removeColumn(column);
        if (tableColumns.isEmpty()) {
            mAllColumns.clear();
        }
    }

    /**
     * Shows or hides the column with this identifier (the column name unless set otherwise). A
     * column shown again is added at the end. Unknown identifiers are ignored.
     */
    public void setColumnVisible(String identifier, boolean visible) {
        for (Iterator i = mAllColumns.iterator(); i.hasNext();) {
            TableColumn column = (TableColumn) i.next();
            if (identifier.equals(column.getIdentifier())) {
                if (visible && !isColumnVisible(column)) {
                    super.addColumn(column);
                } else if (!visible && isColumnVisible(column)) {
                    super.removeColumn(column);
                }
            }
        }
    }

    /** @return true when the column is shown */
    public boolean isColumnVisible(TableColumn column) {
        return tableColumns.contains(column);
    }

    /** @return all columns, shown and hidden, in the order they were added */
    public List getAllColumns() {
        return new ArrayList(mAllColumns);
    }
}
