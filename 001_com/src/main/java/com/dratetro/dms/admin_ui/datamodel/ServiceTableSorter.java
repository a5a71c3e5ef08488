/*
 * Maps between a sorted table view and a service list model. View rows go through the superclass's
 * modelIndex before the service is read. A service is found by its getName value, ignoring case,
 * and then mapped to a view row, or -1 when it is absent.
 */
package com.dratetro.dms.admin_ui.datamodel;

import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.workgroup.common.ui.datamodel.ListBackedTableModel;
import com.dratetro.workgroup.common.ui.swing.TableSorter;

import javax.swing.table.TableModel;

public class ServiceTableSorter extends TableSorter implements ListBackedTableModel {

    private ServiceListDataModel serviceModel = null;

    public ServiceTableSorter(TableModel model, ServiceListDataModel serviceModel) {
        super(model);
        this.serviceModel = serviceModel;
    }

    public Object getObjectAtRow(int row) {
        return serviceModel.getItem(super.modelIndex(row));
    }

    public int getRowForObject(Object obj) {
        ServiceInfo info = (ServiceInfo)obj;
        int idx = serviceModel.getIndexOfItem(info.getName());
        return (idx != -1) ? super.viewIndex(idx) : -1;
    }

}
