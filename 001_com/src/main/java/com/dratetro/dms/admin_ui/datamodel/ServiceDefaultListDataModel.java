/*
 * Holds the service list for the admin UI and notifies registered listeners with a whole-range
 * ITEMS_CHANGED event each time a new list is merged in. Positions, names and UI names are looked
 * up by linear scans of the current list.
 */
package com.dratetro.dms.admin_ui.datamodel;

import com.dratetro.dms.utils.ServiceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ServiceDefaultListDataModel implements ServiceListDataModel {

    private List<UIListDataListener> listeners = new ArrayList<UIListDataListener>();
    private List<ServiceInfo> services = new ArrayList<ServiceInfo>();
    private ServiceComparator<ServiceInfo> comparator = new ServiceComparator<ServiceInfo>();

    public ServiceDefaultListDataModel(List<ServiceInfo> serviceList) {
        // Stores the list as given, without sorting or notifying; ordering by UI name starts with
        // the first merge.
        services = serviceList;
    }

    public void mergeServiceList(List<ServiceInfo> serviceList) {
        // naive method -- just toss everything out, then fire...
        this.services = serviceList;
        // Sorts the caller's list in place, and that list then serves as the model's storage.
        Collections.sort(this.services, comparator);
        UIListDataEvent event = new UIListDataEvent(
                UIListDataEvent.ITEMS_CHANGED,
                0,
                size()-1);
        for (UIListDataListener l : listeners) {
            l.notify(event);
        }
    }

    public void addListDataListener(UIListDataListener listener) {
        listeners.add(listener);
    }

    public void removeListDataListener(UIListDataListener listener) {
        listeners.remove(listener);
    }

    /**
     * Matches getName ignoring case, while the sort uses getUIName; the first match wins.
     */
    public int getIndexOfItem(String key) {
        for (int i = 0; i < services.size(); i++) {
            if (services.get(i).getName().equalsIgnoreCase(key))
                return i;
        }
        return -1;
    }

    public ServiceInfo getItem(int index) {
        return services.get(index);
    }

    /**
     * Returns the first service whose UI name matches ignoring case, or null when none does.
     */
    public ServiceInfo getServiceByUIName(String name){
        ServiceInfo service = null;

        for (int i = 0; i < services.size(); i++) {
            ServiceInfo info = services.get(i);
            if (info.getUIName().equalsIgnoreCase(name)) {
                service = info;
                break;
            }
        }

        return service;
    }

    public int size() {
        return services.size();
    }

    private class ServiceComparator<T> implements Comparator<T> {
        public int compare(Object obj1, Object obj2) {
            ServiceInfo info1, info2;
            info1 = (ServiceInfo) obj1;
            info2 = (ServiceInfo) obj2;
            // The comparison is case-sensitive, so "Zeta" sorts before "alpha".
            return info1.getUIName().compareTo(info2.getUIName());
        }
    }

}
