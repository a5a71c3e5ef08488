/*
 * Exposes a provider list model as a read-only Swing table with six columns. It registers itself
 * on the list model and reads every cell live from the model by row index. It translates each list
 * event into a TableModelEvent for its own listeners, so tables and sorters built on it redraw
 * when the provider list changes.
 */
package com.dratetro.dms.admin_ui.datamodel;

import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.workgroup.common.localization.LocalizationHelper;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class ProviderTableModelAdapter implements TableModel, UIListDataListener {

    private List<TableModelListener> listeners = new ArrayList<TableModelListener>();
    private ProviderListDataModel providerModel;

    public ProviderTableModelAdapter(ProviderListDataModel providerModel) {
        this.providerModel = providerModel;
        this.providerModel.addListDataListener(this);
    }

    public void notify(UIListDataEvent event) {
        TableModelEvent tme = null;
        // Added and removed ranges become INSERT and DELETE events over the same inclusive rows
        // and all columns. ITEMS_CHANGED becomes the single-argument event, which tells listeners
        // that all rows changed, so lists that grow or shrink are covered.
        switch (event.getEventType()) {
            case UIListDataEvent.ITEMS_ADDED:
                tme = new TableModelEvent(this, event.getBeginIdx(), event.getEndIdx(), TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT);
                break;
            case UIListDataEvent.ITEMS_CHANGED:
                tme = new TableModelEvent(this);
                break;
            case UIListDataEvent.ITEMS_REMOVED:
                tme = new TableModelEvent(this, event.getBeginIdx(), event.getEndIdx(), TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE);
        }
        for (TableModelListener l : listeners) {
            l.tableChanged(tme);
        }
    }

    public void addTableModelListener(TableModelListener listener) {
        listeners.add(listener);
    }

    /**
     * All six columns hold text; any index outside 0 to 5 throws IndexOutOfBoundsException.
     */
    public Class getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0: return String.class;
            case 1: return String.class;
            case 2: return String.class;
            case 3: return String.class;
            case 4: return String.class;
            case 5: return String.class;
            default: throw new IndexOutOfBoundsException();
        }
    }

    public int getColumnCount() {
        return 6;
    }

    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            // Headers are localized from fixed keys, in the same column order getValueAt uses.
            case 0: return LocalizationHelper.getString("Provider");
            case 1: return LocalizationHelper.getString("Service");
            case 2: return LocalizationHelper.getString("Host");
            case 3: return LocalizationHelper.getString("Application");
            case 4: return LocalizationHelper.getString("IP");
            case 5: return LocalizationHelper.getString("Status");
            default: throw new IndexOutOfBoundsException();
        }
    }

    public int getRowCount() {
        return providerModel.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // The row index is a position in the list model; a sorted view translates its rows before
        // calling here, as ProviderTableSorter does.
        ProviderInfo info = providerModel.getItem(rowIndex);
        switch (columnIndex) {
            case 0: return info.getProviderName();
            case 1: return info.getUIServiceName();
            case 2: return info.getMachineName();
            case 3: return info.getApplicationName();
            case 4: return info.getMachineIP();
            // Derived from the connected flag and shown as the localized "Connected" or
            // "Disconnected" label.
            case 5: return (info.getConnected()) ?
                LocalizationHelper.getString("Connected") :
                LocalizationHelper.getString("Disconnected");
            default: throw new IndexOutOfBoundsException();
        }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public void removeTableModelListener(TableModelListener listener) {
        listeners.remove(listener);
    }

    /**
     * Edits are ignored because isCellEditable returns false for every cell.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // noop
    }

}
