/*
 * Holds the provider list shown in the admin UI, kept sorted by service name and then provider
 * name. Each time a new list is merged in, it tells registered listeners with a whole-range
 * ITEMS_CHANGED event. Lookups by position or provider name read the current list directly.
 */
package com.dratetro.dms.admin_ui.datamodel;

import com.dratetro.dms.utils.ProviderInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class ProviderDefaultListDataModel implements ProviderListDataModel {

    private List<UIListDataListener> listeners = new ArrayList<UIListDataListener>();
    /**
     * This empty list is replaced at once, because the constructor merges the list it is given.
     */
    private List<ProviderInfo> providers = new Vector<ProviderInfo>();
    private ProviderComparator<ProviderInfo> comparator = new ProviderComparator<ProviderInfo>();

    public ProviderDefaultListDataModel(List<ProviderInfo> providerList) {
        mergeProviderList(providerList);
    }

    public void mergeProviderList(List<ProviderInfo> providerList) {
        // The caller's list becomes the model's storage, and Collections.sort reorders it in
        // place, so the caller also sees the sorted order.
        this.providers = providerList;
        Collections.sort(this.providers, comparator);
        // For an empty list the range is 0 to -1.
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

    public int getIndexOfItem(String key) {
        for (int i = 0; i < providers.size(); i++) {
            // Matching ignores case and stops at the first hit, so names differing only in case
            // resolve to the lower index.
            if (providers.get(i).getProviderName().equalsIgnoreCase(key))
                return i;
        }
        return -1;
    }

    public ProviderInfo getItem(int index) {
        return providers.get(index);
    }

    public int size() {
        return providers.size();
    }
    
    private class ProviderComparator<T> implements Comparator<T> {
        public int compare(Object obj1, Object obj2) {
            ProviderInfo info1, info2;
            info1 = (ProviderInfo) obj1;
            info2 = (ProviderInfo) obj2;
            if (!info1.getServiceName().equals(info2.getServiceName())) {
                return info1.getServiceName().compareTo(info2.getServiceName());
            }
            return info1.getProviderName().compareTo(info2.getProviderName());
        }
    }

}
