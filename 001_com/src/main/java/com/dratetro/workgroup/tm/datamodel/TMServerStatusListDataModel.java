/*
 * An indexed view of server statuses with listener registration. The combo box model reads it from
 * 0 to size() minus one.
 */
package com.dratetro.workgroup.tm.datamodel;

import com.dratetro.workgroup.tm.TMServerStatus;

public interface TMServerStatusListDataModel {
	
	public TMServerStatus getServer(int idx);
	public int getIndexOfServer(TMServerStatus obj);
	public int size();
	public void addTMServerListDataListener(TMServerStatusListDataListener l);
	public void removeTMServerListDataListener(TMServerStatusListDataListener l);
}
