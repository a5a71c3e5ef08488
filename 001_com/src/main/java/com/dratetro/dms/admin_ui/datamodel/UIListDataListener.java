package com.dratetro.dms.admin_ui.datamodel;

/**
 * Receives the changes of a list data model (jobs, providers, services, users).
 */
public interface UIListDataListener {

	/**
	 * The event tells whether items changed, were added or removed, and the range of indexes.
	 */
	public void notify(UIListDataEvent e);
}
