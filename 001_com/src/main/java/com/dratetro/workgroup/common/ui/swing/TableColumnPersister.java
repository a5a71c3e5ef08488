package com.dratetro.workgroup.common.ui.swing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;

/**
 * Keeps the column layout of a table in Preferences: which columns are shown, their order and
 * their widths. restore() applies the stored layout (columns never stored are shown when they are
 * in the default list); from then on every change of the column model is stored again.
 * <p>
 * Keys, each starting with the key prefix so that tables sharing a node stay apart:
 * "&lt;prefix&gt;order" (the shown identifiers in order, tab-separated),
 * "&lt;prefix&gt;visible.&lt;identifier&gt;" and "&lt;prefix&gt;width.&lt;identifier&gt;".
 */
public class TableColumnPersister implements TableColumnModelListener {

    private static final String SEPARATOR = "\t";

    private Preferences mPreferences;
    private HidableColumnModel mColumnModel;
    private List mDefaultVisible;
    private String mKeyPrefix;
    /** false until restore() ran, and while it runs */
    private boolean mSaving = false;

    public TableColumnPersister(Preferences preferences, JTable table, HidableColumnModel columnModel,
            List<String> defaultVisibleColumns, String keyPrefix) {
        mPreferences = preferences;
        mColumnModel = columnModel;
        mDefaultVisible = new ArrayList(defaultVisibleColumns);
        mKeyPrefix = keyPrefix == null ? "" : keyPrefix;
        mColumnModel.addColumnModelListener(this);
    }

    public TableColumnPersister(Preferences preferences, JTable table, HidableColumnModel columnModel,
            List<String> defaultVisibleColumns) {
        this(preferences, table, columnModel, defaultVisibleColumns, "");
    }

    private String visibleKey(String identifier) {
        return mKeyPrefix + "visible." + identifier;
    }

    private String widthKey(String identifier) {
        return mKeyPrefix + "width." + identifier;
    }

    /** Applies the stored visibility, order and widths, then keeps them stored. */
    public void restore() {
        mSaving = false;
        for (Iterator i = mColumnModel.getAllColumns().iterator(); i.hasNext();) {
            TableColumn column = (TableColumn) i.next();
            String id = column.getIdentifier().toString();
            mColumnModel.setColumnVisible(id, mPreferences.getBoolean(visibleKey(id), mDefaultVisible.contains(id)));
            int width = mPreferences.getInt(widthKey(id), -1);
            if (width > 0) {
                column.setPreferredWidth(width);
            }
        }
        String order = mPreferences.get(mKeyPrefix + "order", null);
        if (order != null) {
            int position = 0;
            String[] ids = order.split(SEPARATOR, -1);
            for (int i = 0; i < ids.length; i++) {
                int index = indexOf(ids[i]);
                if (index >= position) {
                    mColumnModel.moveColumn(index, position);
                    position++;
                }
            }
        }
        mSaving = true;
        save();
    }

    /** @return the shown index of the column with this identifier, or -1 */
    private int indexOf(String identifier) {
        for (int i = 0; i < mColumnModel.getColumnCount(); i++) {
            if (identifier.equals(mColumnModel.getColumn(i).getIdentifier().toString())) {
                return i;
            }
        }
        return -1;
    }

    private void save() {
        if (!mSaving) {
            return;
        }
        StringBuffer order = new StringBuffer();
        for (int i = 0; i < mColumnModel.getColumnCount(); i++) {
            if (i > 0) {
                order.append(SEPARATOR);
            }
            order.append(mColumnModel.getColumn(i).getIdentifier().toString());
        }
        mPreferences.put(mKeyPrefix + "order", order.toString());
        for (Iterator i = mColumnModel.getAllColumns().iterator(); i.hasNext();) {
            TableColumn column = (TableColumn) i.next();
            String id = column.getIdentifier().toString();
            mPreferences.putBoolean(visibleKey(id), mColumnModel.isColumnVisible(column));
            mPreferences.putInt(widthKey(id), column.getWidth());
        }
    }

    public void columnAdded(TableColumnModelEvent e) {
        save();
    }

    public void columnRemoved(TableColumnModelEvent e) {
        save();
    }

    public void columnMoved(TableColumnModelEvent e) {
        if (e.getFromIndex() != e.getToIndex()) {
            save();
        }
    }

    public void columnMarginChanged(ChangeEvent e) {
        save();
    }

    public void columnSelectionChanged(ListSelectionEvent e) {
    }
}
