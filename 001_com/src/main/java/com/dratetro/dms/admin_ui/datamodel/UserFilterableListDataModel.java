/*
 * Presents a filtered view of another user list model, showing only users whose user name equals
 * the set filter. Changes in the wrapped model, and each filter change, rebuild the view-to-model
 * index maps and notify this model's listeners that the whole list changed.
 */
package com.dratetro.dms.admin_ui.datamodel;

import com.dratetro.dms.utils.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserFilterableListDataModel implements
		UserListDataModel, UIListDataListener {
	private List<UIListDataListener> listeners = new ArrayList<UIListDataListener>();
	private UserListDataModel model;
	private String usernameFilter = null;
	private String nameFilter = null;
	private boolean filterEnabled = true;
	/**
	 * For each wrapped-model index, the view row showing it, or -1 when filtered out.
	 */
	private int[] viewIndexes;
	/**
	 * For each view row, the wrapped-model index it shows; its length is the view size.
	 */
	private int[] modelIndexes;

	public UserFilterableListDataModel(UserListDataModel model){
		this.model = model;
		this.model.addListDataListener(this);
		refilter();
	}
	public int getIndexOfItem(String userName) {
		int idx = model.getIndexOfItem(userName);
		if (-1 == idx)
			return -1;
		// A user the filter hides gives -1 here too, not just a name the wrapped model lacks.
		return viewIndexes[idx];
	}

	public UserInfo getItem(int idx) {
		return model.getItem(modelIndexes[idx]);
	}

	public int size() {
		return modelIndexes.length;
	}

	public void notify(UIListDataEvent event) {
		refilter();
		fireChanged();
	}

	@SuppressWarnings("unchecked")
	public void addListDataListener(UIListDataListener listener) {
		listeners.add(listener);
	}

	public void removeListDataListener(UIListDataListener listener) {
		listeners.remove(listener);
	}

	@SuppressWarnings("unchecked")
	private void refilter(){
		// With no filter every user passes; otherwise the match is exact and case-sensitive.
		List users = new ArrayList();
		for(int i=0; i < model.size(); i++){
			UserInfo user = model.getItem(i);
			if (null != usernameFilter )
				if (!user.getUserName().equals(usernameFilter))
					continue;
			users.add(user);
		}
		viewIndexes = new int[model.size()];
		modelIndexes = new int[users.size()];
		for(int i=0; i < viewIndexes.length; i++){
			viewIndexes[i] = -1;
		}
		for(int i=0; i < users.size(); i++){
			UserInfo user = (UserInfo)users.get(i);
			// Example: users a, b, c with filter b give viewIndexes -1, 0, -1 and modelIndexes 1.
			int idx = model.getIndexOfItem(user.getUserName());
			viewIndexes[idx] = i;
			modelIndexes[i] = idx;
		}
		fireChanged();
	}
	
	@SuppressWarnings("unchecked")
	private void fireChanged(){
		// event type 1: the whole list has changed
		UIListDataEvent event = new UIListDataEvent(1, 0, this.size()-1);
		Iterator i = listeners.iterator();
		while(i.hasNext()){
			UIListDataListener l = (UIListDataListener)i.next();
			l.notify(event);
		}
	}
	
	public void setUsernameFilter(String usernameFilter) {
		this.usernameFilter = usernameFilter;
		refilter();
	}
	public void clearUsernameFilter() {
		this.usernameFilter = null;
		refilter();
	}
	public void clearAllFilters(){
		clearUsernameFilter();
	}
}
