/*
 * Presents a filtered view of another provider list model through two index tables between source
 * positions and visible positions. It registers itself on the source. Each source change, and each
 * filter setter or clearer, rebuilds the tables and notifies its own listeners with a full-range
 * ITEMS_CHANGED event.
 */
package com.dratetro.dms.admin_ui.datamodel;

import com.dratetro.dms.utils.ProviderInfo;

import java.util.ArrayList;
import java.util.List;

public class ProviderFilterableListDataModel implements ProviderListDataModel, UIListDataListener {

    private List<UIListDataListener> listeners = new ArrayList<UIListDataListener>();
    private ProviderListDataModel sourceModel;
    /**
     * One entry per source item: its visible position, or -1 when it is filtered out.
     */
    private int[] sourceToFilteredIndex;
    /**
     * One entry per visible item: its source position. Its length is the value size() returns.
     */
    private int[] filteredToSourceIndex;
    private String serviceFilter = null;
    private String statusFilter = null;
    private String searchText = null;
    private String usernameFilter = null;
    private String anyFilter = null;
    private boolean enabled = true;

    public ProviderFilterableListDataModel(ProviderListDataModel sourceModel) {
        this.sourceModel = sourceModel;
        this.sourceModel.addListDataListener(this);
        rebuildFilter();
    }

    public int getIndexOfItem(String key) {
        int sourceIdx = sourceModel.getIndexOfItem(key);
        // A key that the source knows but the filter hides also yields -1, through the table.
        if (sourceIdx == -1)
            return -1;
        else
            return sourceToFilteredIndex[sourceIdx];
    }

    public ProviderInfo getItem(int index) {
        return sourceModel.getItem(filteredToSourceIndex[index]);
    }

    public int size() {
        return filteredToSourceIndex.length;
    }

    public void notify(UIListDataEvent event) {
        rebuildFilter();
        fireListChanged();
    }

    public void addListDataListener(UIListDataListener listener) {
        listeners.add(listener);
    }

    public void removeListDataListener(UIListDataListener listener) {
        listeners.remove(listener);
    }

    /**
     * Rebuilds the filtered model's index mappings based on current model
     * contents and filter settings.
     */
    private void rebuildFilter() {
        List<ProviderInfo> filteredItems = new ArrayList<ProviderInfo>();
        for (int idx = 0; idx < sourceModel.size(); idx++) {
            ProviderInfo info = sourceModel.getItem(idx);
            // The service filter must equal the provider's UI service name exactly.
            if (null != serviceFilter && !info.getUIServiceName().equals(serviceFilter)) {
                continue;
            }
            if (null != statusFilter) {
                // A non-null status other than "Connected" keeps only disconnected providers.
                boolean status = statusFilter.equals("Connected");
                if (info.getConnected() != status)
                    continue;
            }
            filteredItems.add(info);
        }

        // push positive filter mappings in lookup tables
        sourceToFilteredIndex = new int[sourceModel.size()];
        filteredToSourceIndex = new int[filteredItems.size()];

        for (int i = 0; i < sourceToFilteredIndex.length; i++) {
            sourceToFilteredIndex[i] = -1;
        }
        for (int i = 0; i < filteredItems.size(); i++) {
            ProviderInfo item = filteredItems.get(i);
            // The source position is found again by provider name through the source's
            // case-insensitive first-match lookup, so names equal ignoring case all map to the
            // first of them.
            int srcIdx = sourceModel.getIndexOfItem(item.getProviderName());
            sourceToFilteredIndex[srcIdx] = i;
            filteredToSourceIndex[i] = srcIdx;
        }
        
        fireListChanged();
    }

    private void fireListChanged() {
        // With nothing visible the range is 0 to -1.
        UIListDataEvent event = new UIListDataEvent(
                UIListDataEvent.ITEMS_CHANGED,
                0,
                size()-1);
        for (UIListDataListener l : listeners) {
            l.notify(event);
        }
    }

    public void setServiceFilter(String service) {
        this.serviceFilter = service;
        rebuildFilter();
    }

    public void clearServiceFilter() {
        this.serviceFilter = null;
        rebuildFilter();
    }

    public void setUsernameFilter(String username) {
        this.usernameFilter = username;
        rebuildFilter();
    }

    public void clearUsernameFilter() {
        this.usernameFilter = null;
        rebuildFilter();
    }

    public void setStatusFilter(String status) {
        this.statusFilter = status;
        rebuildFilter();
    }

    public void clearStatusFilter(String status) {
        this.statusFilter = null;
        rebuildFilter();
    }

    public void clearAllFilters() {
        searchText = serviceFilter = usernameFilter = statusFilter = anyFilter = null;
        rebuildFilter();
    }

}
