/*
 * Maps between a sorted table view and a job list model. View rows go through the superclass's
 * modelIndex before the job is read, and a job is located with the model's getKey and then mapped
 * to a view row.
 */
package com.dratetro.dms.admin_ui.datamodel;

import com.dratetro.dms.admin_ui.net.UIJobDisplayInfo;
import com.dratetro.workgroup.common.ui.datamodel.ListBackedTableModel;
import com.dratetro.workgroup.common.ui.swing.TableSorter;

import javax.swing.table.TableModel;

public class JobTableSorter extends TableSorter implements ListBackedTableModel {

    private JobListDataModel jobModel = null;

    public JobTableSorter(TableModel model, JobListDataModel jobModel) {
        super(model);
        this.jobModel = jobModel;
    }

    public Object getObjectAtRow(int row) {
        return jobModel.getItem(super.modelIndex(row));
    }

    public int getRowForObject(Object obj) {
        UIJobDisplayInfo info = (UIJobDisplayInfo)obj;
        int idx = jobModel.getKey(info);
        // A -1 from getKey is returned as is, without going through viewIndex.
        return (idx != -1) ? super.viewIndex(idx) : -1;
    }

}
