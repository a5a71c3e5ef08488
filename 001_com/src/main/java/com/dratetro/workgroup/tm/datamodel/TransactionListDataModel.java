/*
 * An indexed view of transaction statuses with listener registration. The list and table adapters
 * read rows by index and translate its events.
 */
package com.dratetro.workgroup.tm.datamodel;

import com.dratetro.workgroup.tm.TransactionStatus;

public interface TransactionListDataModel {
	
	public TransactionStatus getTransaction(int idx);
	public int getIndexOfTransaction(TransactionStatus obj);
	public int size();
	public void addTransactionListDataListener(TransactionListDataListener l);
	public void removeTransactionListDataListener(TransactionListDataListener l);

}
