package com.dratetro.workgroup.tm.datamodel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * The <i>TransactionListModelAdapter</i> class adapts a <i>TransactionListDataModel</i> object instance   
 * to a <i>ListModel</i> object instance.  This allows list data models to be used in Swing components.
 * <p>
 * The adapter class is also responsible for translating transaction list data events to 
 * list model events.  This allows the <i>TransactionListModelAdapter</i> class to be used on
 * Swing components.
 * 
 */
public class TransactionListModelAdapter implements ListModel, TransactionListDataListener {
	
	/**
	 * These are the Swing listeners registered on this adapter, kept apart from the adapter's own
	 * registration on the model.
	 */
	private List mListModelListeners = new ArrayList();
	private TransactionListDataModel mModel;
	
	/**
	 * Constructs a adapter object based on the specified transaction list data model.
	 * @param model the model to adapt to a list model.
	 */
	public TransactionListModelAdapter(TransactionListDataModel model) {
		// No copy is kept: size and elements are read from the model on every call, so they always
		// match its current contents.
		mModel = model;
		
		mModel.addTransactionListDataListener(this);
	}

	/**
	 * Adds the list data listener to this model.
	 * @param l the data listener to add.
	 */
	public void addListDataListener(ListDataListener l) {
		mListModelListeners.add(l);
	}

	/**
	 * Returns the transaction status object from the underlying model at the specified index. 
	 * @param index the index to lookup in the underlying model.
	 */
	public Object getElementAt(int index) {
		return mModel.getTransaction(index);
	}

	/**
	 * Returns the number of transactions in the underlying transaction list data model.
	 * @return the number transactions in the underlying model.
	 */
	public int getSize() {
		return mModel.size();
	}

	/**
	 * Removes the specified list data listener from this model.
	 * @param l the listener to remove.
	 */
	public void removeListDataListener(ListDataListener l) {
		mListModelListeners.remove(l);
	}

	/**
	 * Receives a transaction list data event, translates and fires a ListModel event.
	 */
	public void notify(TransactionListDataEvent e) {
		ListDataEvent lde = null;
		switch (e.getEventType()) {
			case TransactionListDataEvent.TRANSACTIONS_CHANGED:
				// Begin and end pass through unchanged, and ListDataEvent treats both as inclusive
				// indexes.
				lde = new ListDataEvent(this,ListDataEvent.CONTENTS_CHANGED,e.getBeginIdx(),e.getEndIdx());
				{
					Iterator i = mListModelListeners.iterator();
					while (i.hasNext()) {
						((ListDataListener) i.next()).contentsChanged(lde);		
					}
				}
				break;
			case TransactionListDataEvent.TRANSACTIONS_ADDED:
				// Listeners may read the new rows back through getElementAt, so the model must
				// already hold them when it sends this event.
				lde = new ListDataEvent(this,ListDataEvent.INTERVAL_ADDED,e.getBeginIdx(),e.getEndIdx());
				{
					Iterator i = mListModelListeners.iterator();
					while (i.hasNext()) {
						((ListDataListener) i.next()).intervalAdded(lde);		
					}
				}
				break;
			case TransactionListDataEvent.TRANSACTIONS_REMOVED:
				// The removed range refers to indexes as they were before the removal, and those
				// rows are already gone from the model.
				lde = new ListDataEvent(this,ListDataEvent.INTERVAL_REMOVED,e.getBeginIdx(),e.getEndIdx());
				{
					Iterator i = mListModelListeners.iterator();
					while (i.hasNext()) {
						((ListDataListener) i.next()).intervalRemoved(lde);		
					}
				}
				break;
			// Unknown event types are dropped without notifying any listener.
			default:
				break;
		
		}
	}
	

}
