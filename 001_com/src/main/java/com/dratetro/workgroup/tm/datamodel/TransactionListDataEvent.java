package com.dratetro.workgroup.tm.datamodel;

/**
 * The <i>TransactionListDataEvent</i> describes list data events which occur for a TransactionListDataModel object.
 * These events are of 3 types: TRANSACTIONS_CHANGED, TRANSACTIONS_ADDED, and TRANSACTIONS_REMOVED.
 * The TRANSACTIONS_CHANGED event indicates that any of the information in the transaction list has changed.
 * The TRANSACTIONS_ADDED event indicates that a transaction has been added to a list.  A starting index and ending
 * index can be retrieved to discover which transactions have been added.
 * The TRANSACTIONS_REMOVED event indicates that a transaction has been removed from a list.  A starting index and
 * ending index can be retrieved to discover which transactions have been removed.
 * 
 */
public class TransactionListDataEvent {
	
	/**
	 * Indicates transaction information has changed.
	 */
	public final static int TRANSACTIONS_CHANGED	= 1;
	
	/**
	 * Indicates a transaction has been added to the list model, which can be determine using a starting
	 * index and ending index.
	 */
	public final static int TRANSACTIONS_ADDED		= 2;
	
	/**
	 * Indicates a transaction has been removed from the list model, which can be determine using a starting
	 * index and ending index.
	 */
	public final static int TRANSACTIONS_REMOVED		= 3;
	
	/**
	 * The type is not checked against the three constants, and TransactionListModelAdapter fires
	 * nothing for any other value.
	 */
	private int mEventType;
	/**
	 * Begin and end are stored as given, and nothing orders them or checks them against the list
	 * size.
	 */
	private int mBegin;
	/**
	 * The adapters pass both indexes into Swing events, which treat them as inclusive: for one
	 * transaction added at row 4, begin and end are both 4.
	 */
	private int mEnd;
	
	/**
	 * Creates a new transaction list data event based on the specified event type and the specified starting idx
	 * and ending idx.
	 * 
	 * @param eventtype the type of event which has occurred.
	 * @param beginidx the starting index, if any.
	 * @param endidx the ending index, if any.
	 */
	public TransactionListDataEvent(int eventtype, int beginidx, int endidx) {
		mEventType = eventtype;
		mBegin = beginidx;
		mEnd = endidx;
	}
	
	/**
	 * Returns the type of event which has occurred.
	 * @return the event type.
	 */
	public int getEventType() {
		return mEventType;
	}
	
	/**
	 * Returns the starting index, if any.
	 * @return the start index.
	 */
	public int getBeginIdx() {
		return mBegin;
	}
	
	/**
	 * Returns the ending index, if any.
	 * @return the end index.
	 */
	public int getEndIdx() {
		return mEnd;
	}
}
