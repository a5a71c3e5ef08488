/*
 * A single-method callback carrying a ListDataEvent. TMServerStatusComboBoxModel rebuilds its list
 * on it.
 */
package com.dratetro.workgroup.tm.datamodel;

import javax.swing.event.ListDataEvent;

public interface TMServerStatusListDataListener {
	public void notify(ListDataEvent e);
}
