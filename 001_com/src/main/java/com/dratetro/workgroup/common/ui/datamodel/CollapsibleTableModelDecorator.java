package com.dratetro.workgroup.common.ui.datamodel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Shows the rows of a base model in groups. The RowGrouper decides which base rows belong
 * together; a group of one row is shown as that row, a larger group as one composite row whose
 * values the DerivedValueCalculator derives from the group. An expanded composite row is followed
 * by its child rows, the base rows of the group.
 * <p>
 * Column 0 is an extra column with the empty name "" that holds the expand/collapse widget (see
 * CollapsibleRowWidgetCellEditor); base column c is shown at column c + 1.
 */
public class CollapsibleTableModelDecorator extends AbstractTableModel implements TableModelListener {

    /**
     * Groups the rows of a table model.
     */
    public interface RowGrouper {
        /**
         * @return a List of RowGroupInfo, in the order the groups are shown; every row of the model
         *         should be in exactly one group
         */
        List getGroupedRowIndexes(TableModel model);
    }

    /**
     * Computes the value a composite row shows in a column.
     */
    public interface DerivedValueCalculator {
        /**
         * @param model the base model
         * @param rowIndexesInGroup the base-row indexes (Integer) of the group
         * @param rowIndex the row of the decorator that shows the group
         * @param colIndex the base column
         */
        Object calculateDerivedValue(TableModel model, List rowIndexesInGroup, int rowIndex, int colIndex);
    }

    /**
     * One group: a key that identifies it across regroupings, and the base-row indexes in it.
     */
    public static class RowGroupInfo {
        private Object mKey;
        private List mRowIndexes = new ArrayList();

        public RowGroupInfo(Object key) {
            mKey = key;
        }

        public void addRowIndex(int rowIndex) {
            mRowIndexes.add(Integer.valueOf(rowIndex));
        }

        public Object getKey() {
            return mKey;
        }

        public List getRowIndexes() {
            return mRowIndexes;
        }
    }

    /** A shown row: a group, and the position of the child in it (-1 for the group's own row). */
    private static class ShownRow {
        final RowGroupInfo group;
        final int child;

        ShownRow(RowGroupInfo group, int child) {
            this.group = group;
            this.child = child;
        }
    }

    private TableModel mBase;
    private RowGrouper mGrouper;
    private DerivedValueCalculator mCalculator;
    private List mRows = new ArrayList();
    /** Keys of the expanded groups; kept by key so the state survives regrouping. */
    private Set mExpandedKeys = new HashSet();

    public CollapsibleTableModelDecorator(TableModel base, RowGrouper grouper, DerivedValueCalculator calculator) {
        mBase = base;
        mGrouper = grouper;
        mCalculator = calculator;
        regroup();
        mBase.addTableModelListener(this);
    }

    private void regroup() {
        List rows = new ArrayList();
        Set keys = new HashSet();
        for (Iterator i = mGrouper.getGroupedRowIndexes(mBase).iterator(); i.hasNext();) {
            RowGroupInfo group = (RowGroupInfo) i.next();
            if (group.getRowIndexes().isEmpty()) {
                continue;
            }
            keys.add(group.getKey());
            rows.add(new ShownRow(group, -1));
            if (group.getRowIndexes().size() > 1 && mExpandedKeys.contains(group.getKey())) {
                for (int c = 0; c < group.getRowIndexes().size(); c++) {
                    rows.add(new ShownRow(group, c));
                }
            }
        }
        // groups that are gone forget their state
        mExpandedKeys.retainAll(keys);
        mRows = rows;
    }

    public void tableChanged(TableModelEvent e) {
        regroup();
        fireTableDataChanged();
    }

    private ShownRow shownRow(int row) {
        return (ShownRow) mRows.get(row);
    }

    public int getRowCount() {
        return mRows.size();
    }

    public int getColumnCount() {
        return mBase.getColumnCount() + 1;
    }

    public String getColumnName(int column) {
        return column == 0 ? "" : mBase.getColumnName(column - 1);
    }

    public Class getColumnClass(int column) {
        return column == 0 ? Object.class : mBase.getColumnClass(column - 1);
    }

    /** Only the widget cell of a composite row takes clicks (to expand or collapse it). */
    public boolean isCellEditable(int row, int column) {
        return column == 0 && isCompositeRow(row);
    }

    public Object getValueAt(int row, int column) {
        if (column == 0) {
            return null;
        }
        ShownRow r = shownRow(row);
        List indexes = r.group.getRowIndexes();
        if (r.child >= 0) {
            return mBase.getValueAt(((Integer) indexes.get(r.child)).intValue(), column - 1);
        }
        if (indexes.size() == 1) {
            return mBase.getValueAt(((Integer) indexes.get(0)).intValue(), column - 1);
        }
        return mCalculator.calculateDerivedValue(mBase, indexes, row, column - 1);
    }

    /** @return the value of the base model, by base row and base column */
    public Object getBaseModelValueAt(int baseRow, int baseColumn) {
        return mBase.getValueAt(baseRow, baseColumn);
    }

    /** @return true for the row of a group of more than one base row */
    public boolean isCompositeRow(int row) {
        ShownRow r = shownRow(row);
        return r.child < 0 && r.group.getRowIndexes().size() > 1;
    }

    /** @return true for a row shown under its expanded composite row */
    public boolean isChildRow(int row) {
        return shownRow(row).child >= 0;
    }

    /** @return the base-row indexes (Integer) of the group the row shows */
    public List getChildRows(int row) {
        return new ArrayList(shownRow(row).group.getRowIndexes());
    }

    /** @return true when the row is a composite row whose children are shown */
    public boolean isExpanded(int row) {
        return isCompositeRow(row) && mExpandedKeys.contains(shownRow(row).group.getKey());
    }

    /** Expands a collapsed composite row or collapses an expanded one. */
    public void toggleExpanded(int row) {
        if (!isCompositeRow(row)) {
            return;
        }
        Object key = shownRow(row).group.getKey();
        if (!mExpandedKeys.remove(key)) {
            mExpandedKeys.add(key);
        }
        regroup();
        fireTableDataChanged();
    }
}
