package com.dratetro.workgroup.tm.datamodel;

import com.dratetro.workgroup.common.localization.LocalizationHelper;
import com.dratetro.workgroup.tm.TransactionStatus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * FilterComboBoxModel is a ComboBoxModel that retrieves its
 * elements from an underlying TransactionListDataModel.  Modifications
 * to the underlying list are propagated automatically to the UI.
 * 
 */
public class FilterComboBoxModel
		implements ComboBoxModel, TransactionListDataListener {

	private TransactionListDataModel mTxModel;
	private List mListListeners;
	private List mValues;
	private int selectedIndex;
	private Method mMethod;

	/**
	 * Create a new FilterComboBoxModel
	 * 
	 * @param transactionList the underlying TransactionListDataModel
	 * @param method the bean property of TransactionStatus from which the filter is created, such as username
	 */
	public FilterComboBoxModel(TransactionListDataModel transactionList, String method) {
		mListListeners = new ArrayList();
		mValues = new ArrayList();
		selectedIndex = -1;
		mMethod = null;

		mTxModel = transactionList;
		mTxModel.addTransactionListDataListener(this);

		try {
			// Turns a bean property into its getter name. For example, "username" becomes
			// "getUsername".
			method = "get" + method.substring(0, 1).toUpperCase() + method.substring(1,
				method.length());

			// Only a no-argument getter is accepted.
			mMethod = TransactionStatus.class.getMethod(method, null);
			if (!Modifier.isPublic(mMethod.getModifiers())) {
				throw new IllegalArgumentException(method +
					LocalizationHelper.getString(" is not a public bean property of TransactionStatus"));
			}
		}
		catch (NoSuchMethodException nsme) {
				throw new IllegalArgumentException(method +
					LocalizationHelper.getString(" is not a bean property of TransactionStatus"));
		}

		// Runs after the listener is registered, so the initial list is built from the current
		// model contents.
		extractValues();
	}

	/** 
	 * Add a ListDataListener for notification of changes to the combo box data
	 *
	 * @param l the listener
	 */
	public void addListDataListener(ListDataListener l) {
		mListListeners.add(l);
	}

	/** 
	 * Get the element at the specified index.
	 * 
	 * @param index the element index, counting from zero
	 * @return the element at that index
	 */
	public Object getElementAt(int index) {
		return mValues.get(index);
	}

	/**
	 * Get the currently selected item in the list
	 * 
	 *  @return the selected item or null if none is selected
	 */
	public Object getSelectedItem() {
		if (selectedIndex == -1) {
			return null;
		}
		return mValues.get(selectedIndex);
	}

	/**
	 * Get the number of elements in the combo box 
	 * 
	 * @return combo box size
	 */
	public int getSize() {
		return mValues.size();
	}

	/**
	 * Remove a ListDataListener from the combo box
	 * 
	 * @param l the listener to remove
	 */
	public void removeListDataListener(ListDataListener l) {
		mListListeners.remove(l);
	}

	/** 
	 * Set the selected item in the combo box
	 * 
	 * @param anItem the new item to select
	 */
	public void setSelectedItem(Object anItem) {
		// indexOf gives -1 for an item not in the list, including null, so an unknown item clears
		// the selection.
		selectedIndex = mValues.indexOf(anItem);

		Iterator i = mListListeners.iterator();
		while (i.hasNext()) {
			ListDataListener l = (ListDataListener) i.next();
			// Index -1 to -1 with CONTENTS_CHANGED is the Swing signal for a selection change.
			ListDataEvent lde = new ListDataEvent(this,
				ListDataEvent.CONTENTS_CHANGED, -1, -1);
			l.contentsChanged(lde);
		}
	}

	/**
	 * Extract the underlying values from which the filter list
	 * is drawn and fire notification that the data has changed
	 */
	private void extractValues() {
		List newList = new ArrayList();

		for (int i = 0; i < mTxModel.size(); i++) {
			TransactionStatus t = mTxModel.getTransaction(i);
			try {
				// Values are de-duplicated by their toString form. A transaction whose getter
				// throws is skipped.
				Object result = mMethod.invoke(t, null);
				if (result == null) {
					continue;
				}
				String value = result.toString();
				if (!newList.contains(value)) {
					newList.add(value);
				}
			}
   			catch (IllegalAccessException e) {
			}
			catch (InvocationTargetException ite) {
			}
		}

		// Both lists hold distinct values, so this equals a set comparison. Listeners are notified
		// only when the set of values changes.
		if (!mValues.containsAll(newList) || (mValues.size() != newList.size())) {
			String selectedValue;
			if (selectedIndex != -1) {
				// The selection is remembered by value so that it can be found again after the
				// re-sort.
				selectedValue = (String) mValues.get(selectedIndex);
			}
			else {
				selectedValue = "";
			}

			mValues = newList;
			// Natural String order, which is case-sensitive.
			Collections.sort(mValues);

			if (mValues.contains(selectedValue)) {
				selectedIndex = mValues.indexOf(selectedValue);
			}
			else {
				selectedIndex = -1;
			}

			Iterator i = mListListeners.iterator();
			while (i.hasNext()) {
				ListDataListener l = (ListDataListener) i.next();
				ListDataEvent lde = new ListDataEvent(this,
					ListDataEvent.CONTENTS_CHANGED, 0, mValues.size() + 1);
				l.contentsChanged(lde);
			}
		}		
	}

	/**
	 * Respond to changes in the underlying TransactionListDataModel
	 * 
	 * @param e the TransactionListDataEvent that describes the change
	 */
	public void notify(TransactionListDataEvent e) {
		extractValues();
	}
}
