package com.dratetro.dms.admin_ui.datamodel;

import com.dratetro.dms.admin_ui.net.UIJobDisplayInfo;

import java.util.Set;
import java.util.TreeMap;

/**
 * The jobs the admin UI shows, keyed by an int; getKey is -1 for a job not in the model.
 */
public interface JobListDataModel {

	public UIJobDisplayInfo getItem(int key);
	public Set getEntrySet();
	public int getKey(UIJobDisplayInfo job);
	public TreeMap getMap();
	public int size();
	public void addListDataListener(UIListDataListener l);
	public void removeListDataListener(UIListDataListener l);
}
