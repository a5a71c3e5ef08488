/*
 * Presents the servers of a TMServerStatusListDataModel as a Swing combo box model. On every
 * notification from the source it rebuilds its own list of TMServerStatus values and keeps the
 * selection when an equal entry is still present. It then fires CONTENTS_CHANGED to its Swing
 * listeners. The selection is held as an index into that list, where -1 means none.
 */
package com.dratetro.workgroup.tm.datamodel;

import com.dratetro.workgroup.tm.TMServerStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class TMServerStatusComboBoxModel implements ComboBoxModel, TMServerStatusListDataListener {
	
	private TMServerStatusListDataModel mTmModel;
	private List mListListeners = new ArrayList();
	private List mValues = new ArrayList();
	private int selectedIndex = -1;
	
	public TMServerStatusComboBoxModel(TMServerStatusListDataModel tmServerList) {
		mTmModel = tmServerList;
		// Registering comes before the first refresh. No Swing listener exists yet, so that first
		// refresh notifies nobody.
		mTmModel.addTMServerListDataListener(this);
		refreshServerList();
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#addListDataListener(javax.swing.event.ListDataListener)
	 */
	public void addListDataListener(ListDataListener l) {
		mListListeners.add(l);
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	public Object getElementAt(int index) {
		return mValues.get(index);
	}

	/* (non-Javadoc)
	 * @see javax.swing.ComboBoxModel#getSelectedItem()
	 */
	public Object getSelectedItem() {
		if (selectedIndex == -1) {
			return null;
		}
		return mValues.get(selectedIndex);
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getSize()
	 */
	public int getSize() {
		return mValues.size();
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#removeListDataListener(javax.swing.event.ListDataListener)
	 */
	public void removeListDataListener(ListDataListener l) {
		mListListeners.remove(l);
	}
	

	/* (non-Javadoc)
	 * @see javax.swing.ComboBoxModel#setSelectedItem(java.lang.Object)
	 */
	public void setSelectedItem(Object anItem) {
		// indexOf gives -1 for an item not in the list, which clears the selection. The -1/-1
		// range marks a selection-only change, as Swing combo models do.
		selectedIndex = mValues.indexOf(anItem);
		Iterator i = mListListeners.iterator();
		while (i.hasNext()) {
			ListDataListener l = (ListDataListener) i.next();
			ListDataEvent lde  = new ListDataEvent(this,ListDataEvent.CONTENTS_CHANGED, -1, -1);
			l.contentsChanged(lde);		
		}
	}
	
	private void refreshServerList() {
		List newList = new ArrayList();
		for (int i = 0;i < mTmModel.size();i++) {
			TMServerStatus tms = new TMServerStatus(mTmModel.getServer(i));
			newList.add(tms);
		}
		
		TMServerStatus selectedValue = new TMServerStatus();
		if (selectedIndex != -1) {
			// This must be read before mValues is replaced, since selectedIndex points into the
			// old list.
			selectedValue = (TMServerStatus) mValues.get(selectedIndex);
		} 
		mValues = newList;
		// This relies on TMServerStatus equality. For example, if the selected server is now
		// third, selectedIndex becomes 2.
		if (mValues.contains(selectedValue)) {
			selectedIndex = mValues.indexOf(selectedValue);
		} else {
			selectedIndex = -1;
		}
		
		
		Iterator i = mListListeners.iterator();
		while (i.hasNext()) {
			ListDataListener l = (ListDataListener) i.next();
			// The event covers the whole new list: 0 to 2 for three servers, or -1 to -1 when the
			// list is empty.
			ListDataEvent lde  = new ListDataEvent(this,ListDataEvent.CONTENTS_CHANGED, mValues.isEmpty() ? -1 : 0, mValues.size() - 1);
			l.contentsChanged(lde);		
		}

	}

	/* (non-Javadoc)
	 * @see com.dratetro.workgroup.tm.datamodel.TMServerStatusListDataListener#notify(javax.swing.event.ListDataEvent)
	 */
	public void notify(ListDataEvent e) {
		// The event's contents are ignored, and each notification rebuilds the full list.
		refreshServerList();
	}


}
