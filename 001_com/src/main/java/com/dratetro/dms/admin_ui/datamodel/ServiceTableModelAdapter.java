/*
 * Exposes a service list model as a read-only Swing table with four columns: name, version,
 * manufacturer and description. It registers itself on the list model and reads each cell from the
 * model by row index when asked. It converts each list event into a TableModelEvent for its table
 * listeners.
 */
package com.dratetro.dms.admin_ui.datamodel;

import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.workgroup.common.localization.LocalizationHelper;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class ServiceTableModelAdapter implements TableModel, UIListDataListener {

    private List<TableModelListener> listeners = new ArrayList<TableModelListener>();
    private ServiceListDataModel serviceModel;

    public ServiceTableModelAdapter(ServiceListDataModel serviceModel) {
        this.serviceModel = serviceModel;
        this.serviceModel.addListDataListener(this);
    }

    public void notify(UIListDataEvent event) {
        TableModelEvent tme = null;
        // Added and removed ranges carry over as INSERT and DELETE events over all columns.
        // ITEMS_CHANGED becomes the single-argument event, which tells listeners that all rows may
        // have changed, including their count.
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
     * All four columns are text; any index outside 0 to 3 throws IndexOutOfBoundsException.
     */
    public Class getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0: return String.class;
            case 1: return String.class;
            case 2: return String.class;
            case 3: return String.class;
            default: throw new IndexOutOfBoundsException();
        }
    }

    public int getColumnCount() {
        return 4;
    }

    /**
     * Headers are localized, in the column order getValueAt uses.
     */
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0: return LocalizationHelper.getString("Name");
            case 1: return LocalizationHelper.getString("Version");
            case 2: return LocalizationHelper.getString("Manufacturer");
            case 3: return LocalizationHelper.getString("Description");
            default: throw new IndexOutOfBoundsException();
        }
    }

    public int getRowCount() {
        return serviceModel.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // The row index is a position in the list model; sorted views translate their rows first,
        // as ServiceTableSorter does.
        ServiceInfo svcInfo = serviceModel.getItem(rowIndex);
        switch (columnIndex) {
            // Shows the UI name, the same value the service list sorts by.
            case 0: return svcInfo.getUIName();
            case 1: return svcInfo.getVersion();
            case 2: return svcInfo.getManufacturer();
            case 3: return svcInfo.getUIDescription();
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
     * Edits are ignored because isCellEditable rejects every cell.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // noop
    }

}
