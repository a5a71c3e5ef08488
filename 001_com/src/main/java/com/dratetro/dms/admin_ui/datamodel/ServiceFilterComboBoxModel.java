/*
 * Keeps a combo box list of service UI names in step with a service list model. On construction
 * and on each model event, it removes names that are gone, inserts missing ones, and selects the
 * first entry if nothing is selected.
 */
package com.dratetro.dms.admin_ui.datamodel;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class ServiceFilterComboBoxModel extends DefaultComboBoxModel implements UIListDataListener {

    private ServiceListDataModel serviceModel;

    public ServiceFilterComboBoxModel(ServiceListDataModel serviceModel) {
        super();

        this.serviceModel = serviceModel;
        this.serviceModel.addListDataListener(this);

        refreshItems();
    }

    private void refreshItems() {
        //
        //  take apart the current set of combo box items
        //
        Vector toBeRemovedVec = new Vector();
        String svcName;

        for (int origIndex = 0; origIndex < getSize(); origIndex++){
            svcName = (String) getElementAt(origIndex);

            boolean toBeRemoved = true;
            for (int i = 0; i < serviceModel.size(); i++) {
                if (svcName.compareTo(serviceModel.getItem(i).getUIName()) == 0) {
                    toBeRemoved = false;
                    break;
                }
            }

            if(toBeRemoved) {
                toBeRemovedVec.add(svcName);
            }
        }

        for (int index = 0; index < toBeRemovedVec.size(); index++) {
            Object element = toBeRemovedVec.elementAt(index);
            if (element != null){
                removeElement(element);
            }
        }

        //
        //  put the current set of combo box items together
        //
        for (int index = 0; index < serviceModel.size(); index ++) {
            svcName = serviceModel.getItem(index).getUIName();

            if (getIndexOf(svcName) < 0) {
                // A missing name goes in at its source position: with source [A, B, C] and combo
                // [A, C], B is inserted at index 1.
                insertElementAt(svcName, index);
            }
        }

        if (getSelectedItem() == null && getSize() > 0){
            setSelectedItem(getElementAt(0));
        }
    }

    public void notify(UIListDataEvent event) {
        refreshItems();
    }

}
