package com.dratetro.dms.admin_ui.datamodel;

import com.dratetro.dms.utils.ProviderInfo;

/**
 * The providers the admin UI shows, by index from 0 to size() - 1; getIndexOfItem is -1 for a name
 * not in the model.
 */
public interface ProviderListDataModel {

	public ProviderInfo getItem(int index);
	public int getIndexOfItem(String providerName);
	public int size();
	public void addListDataListener(UIListDataListener l);
	public void removeListDataListener(UIListDataListener l);
}
