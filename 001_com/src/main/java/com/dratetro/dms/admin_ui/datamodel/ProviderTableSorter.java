/*
 * Maps between a sorted table view and a provider list model. View rows go through the
 * superclass's modelIndex before the provider is read. A provider is located by its provider name
 * in the model and then mapped to a view row with viewIndex.
 */
package com.dratetro.dms.admin_ui.datamodel;

import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.workgroup.common.ui.datamodel.ListBackedTableModel;
import com.dratetro.workgroup.common.ui.swing.TableSorter;

import javax.swing.table.TableModel;

public class ProviderTableSorter extends TableSorter implements ListBackedTableModel {

    private ProviderListDataModel providerModel = null;

    public ProviderTableSorter(TableModel model, ProviderListDataModel providerModel) {
        super(model);
        this.providerModel = providerModel;
    }

    public Object getObjectAtRow(int row) {
        return providerModel.getItem(super.modelIndex(row));
    }

    public int getRowForObject(Object obj) {
        ProviderInfo info = (ProviderInfo)obj;
        int idx = providerModel.getIndexOfItem(info.getProviderName());
        // A -1 from the name lookup is returned without translation.
        return (idx != -1) ? super.viewIndex(idx) : -1;
    }

}
