package com.dratetro.workgroup.common.ui.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Shows the rows of a model sorted by one column. A click on a column of the table header sorts by
 * that column ascending, a second click on it descending. modelIndex and viewIndex translate rows
 * between this sorter (the view) and the wrapped model.
 * <p>
 * When the table shows the sorter through a model that adds columns in front (for example the
 * CollapsibleTableModelDecorator, which adds one), setColumnOffset(-1) maps the header's columns
 * onto the sorter's.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

    private TableModel mModel;
    /** view row to model row; null while unsorted or after the model changed */
    private int[] mViewToModel;
    private int[] mModelToView;
    private int mSortColumn = -1;
    private boolean mAscending = true;
    private int mColumnOffset = 0;
    private JTableHeader mTableHeader;

    private MouseAdapter mHeaderListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            TableColumnModel columns = mTableHeader.getColumnModel();
            int viewColumn = columns.getColumnIndexAtX(e.getX());
            if (viewColumn < 0) {
                return;
            }
            int column = columns.getColumn(viewColumn).getModelIndex() + mColumnOffset;
            if (column < 0 || column >= getColumnCount()) {
                return;
            }
            sortByColumn(column, column == mSortColumn ? !mAscending : true);
        }
    };

    public TableSorter(TableModel model) {
        mModel = model;
        mModel.addTableModelListener(this);
    }

    /** Sorts when a column of this header is clicked. */
    public void setTableHeader(JTableHeader tableHeader) {
        if (mTableHeader != null) {
            mTableHeader.removeMouseListener(mHeaderListener);
        }
        mTableHeader = tableHeader;
        if (mTableHeader != null) {
            mTableHeader.addMouseListener(mHeaderListener);
        }
    }

    /** @param offset added to a clicked header column's model index to get the sorter's column */
    public void setColumnOffset(int offset) {
        mColumnOffset = offset;
    }

    /** Sorts by a column of the model; -1 shows the model's order. */
    public void sortByColumn(int column, boolean ascending) {
        mSortColumn = column;
        mAscending = ascending;
        mViewToModel = null;
        mModelToView = null;
        fireTableDataChanged();
    }

    private int[] viewToModel() {
        if (mViewToModel == null) {
            int rows = mModel.getRowCount();
            List order = new ArrayList(rows);
            for (int i = 0; i < rows; i++) {
                order.add(Integer.valueOf(i));
            }
            if (mSortColumn >= 0 && mSortColumn < mModel.getColumnCount()) {
                Collections.sort(order, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        int c = compareValues(mModel.getValueAt(((Integer) o1).intValue(), mSortColumn),
                                mModel.getValueAt(((Integer) o2).intValue(), mSortColumn));
                        return mAscending ? c : -c;
                    }
                });
            }
            mViewToModel = new int[rows];
            mModelToView = new int[rows];
            for (int i = 0; i < rows; i++) {
                mViewToModel[i] = ((Integer) order.get(i)).intValue();
                mModelToView[mViewToModel[i]] = i;
            }
        }
        return mViewToModel;
    }

    /** Empty cells sort first; values of one Comparable class by compareTo, others by text. */
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    /** @return the model row shown at a row of this sorter */
    public int modelIndex(int viewIndex) {
        return viewToModel()[viewIndex];
    }

    /** @return the row of this sorter that shows a model row */
    public int viewIndex(int modelIndex) {
        viewToModel();
        return mModelToView[modelIndex];
    }

    public void tableChanged(TableModelEvent e) {
        mViewToModel = null;
        mModelToView = null;
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            fireTableStructureChanged();
        } else if (mSortColumn < 0) {
            // unsorted rows are the model's rows: pass the event on as it is
            fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
        } else {
            fireTableDataChanged();
        }
    }

    public int getRowCount() {
        return mModel.getRowCount();
    }

    public int getColumnCount() {
        return mModel.getColumnCount();
    }

    public String getColumnName(int column) {
        return mModel.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return mModel.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return mModel.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        return mModel.getValueAt(modelIndex(row), column);
    }

    public void setValueAt(Object value, int row, int column) {
        mModel.setValueAt(value, modelIndex(row), column);
    }
}
