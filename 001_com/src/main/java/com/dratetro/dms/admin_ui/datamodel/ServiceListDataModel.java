package com.dratetro.dms.admin_ui.datamodel;

import com.dratetro.dms.utils.ServiceInfo;

/**
 * The services the admin UI shows, by index from 0 to size() - 1; getIndexOfItem is -1 for a name
 * not in the model.
 */
public interface ServiceListDataModel {

	public ServiceInfo getItem(int index);
	public int getIndexOfItem(String serviceName);
	public int size();
	public void addListDataListener(UIListDataListener l);
	public void removeListDataListener(UIListDataListener l);
}
