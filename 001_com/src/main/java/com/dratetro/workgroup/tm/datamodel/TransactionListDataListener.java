package com.dratetro.workgroup.tm.datamodel;

/**
 * The <i>TransactionListDataListener</i> interface defines the event interface that is
 * used to receive notification of events from a <i>TransactionListDataModel</i> object.
 * 
 */
public interface TransactionListDataListener {	
	
	/**
	 * Notification of a list data event.  The event type will provide more information about
	 * the type of notification, as well as beginning and ending indexes when necessary.
	 * <p>
	 * Listeners will typically use this notification to indicate that the values of the list
	 * have changed, instead of individually marking indexes as changed.
	 * @param e the TransactionListDataEvent.
	 */
	public void notify(TransactionListDataEvent e);

}
