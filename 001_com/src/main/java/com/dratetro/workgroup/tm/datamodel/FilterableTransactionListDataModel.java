package com.dratetro.workgroup.tm.datamodel;

import com.dratetro.workgroup.tm.TransactionStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Class FilterableTransactionListDataModel is a filtered
 * view of TransactionListDataModel.  It can apply filters
 * based on a TransactionStatus field
 * 
 */
public class FilterableTransactionListDataModel
		implements TransactionListDataModel, TransactionListDataListener {

	/**
	 * The filtered view is rebuilt in full from mSource on every filter change and every source
	 * event.
	 */
	private List mListeners;
	private TransactionListDataModel mSource;
	/**
	 * Maps a source index to its filtered index, or -1 if that row is hidden. Its length always
	 * equals the source size.
	 */
	private int[] rawToFilteredMap;
	/**
	 * Maps a filtered index to its source index. Its length is the number of visible rows.
	 */
	private int[] filteredToRawMap;
	private List <String>userFilters ;
	private List <String>typeFilters ;
	private List <String>sourceFilters ;
	private List <String>destFilters ;
	private List <String>statusFilters ;
	private List <String>tmserverFilters ;
	
	private String attributeFilter;
	private boolean attributeFilterExists;

	/**
	 * Construct a new FilterableTransactionListDataModel
	 */
	public FilterableTransactionListDataModel(TransactionListDataModel source) {
		userFilters = new LinkedList<String>();
		typeFilters = new LinkedList<String>();
		sourceFilters = new LinkedList<String>();
        destFilters = new LinkedList<String>();
        statusFilters = new LinkedList<String>();
        tmserverFilters = new LinkedList<String>();
		mListeners = new ArrayList();
		attributeFilter = null;
		// Has an effect only once attributeFilter is non-null. True keeps rows whose attribute
		// contains the substring.
		attributeFilterExists = true;

		mSource = source;
		mSource.addTransactionListDataListener(this);

		refreshIndexMap();
	}

	/**
	 * Returns the index in the filtered view of the given transaction
	 * 
	 * @param t the transaction to look up
	 * @return the index in the filtered view or -1 if it is not in the view
	 */
	public int getIndexOfTransaction(TransactionStatus t) {
		int idx = mSource.getIndexOfTransaction(t);

		if (idx == -1) {
			return -1;
		}
		return rawToFilteredMap[idx];
	}

	/**
	 * Returns the filtered transaction corresponding to
	 * the given index
	 * 
	 * @param idx the filtered index to convert
	 * @return the transcation corresponding to that index
	 */
	public TransactionStatus getTransaction(int idx) {
		return mSource.getTransaction(filteredToRawMap[idx]);
	}

	/**
	 * Returns the number of elements in the filtered list
	 * 
	 * @return the number of elements in the filtered list
	 */
	public int size() {
		return filteredToRawMap.length;
	}

	/**
	 * Respond to events from the underlying model by recomputing
	 * the filtered view
	 * 
	 * @param e the event that describes the change to the underlying model
	 */
	public void notify(TransactionListDataEvent e) {
		// refreshIndexMap already notifies listeners, so each source event reaches them twice.
		refreshIndexMap();
		notifyListeners();
	}

	/**
	 * Add a listener for events in this model
	 * 
	 * @param l the listener to add
	 */
	public void addTransactionListDataListener(TransactionListDataListener l) {
		mListeners.add(l);
	}

	/**
	 * Remove a listener for events in this model
	 * 
	 * @param l the listener to remove
	 */
	public void removeTransactionListDataListener(TransactionListDataListener l) {
		mListeners.remove(l);
	}

	/**
	 * Check if a String matches an incoming filter list
	 * 
	 * @param srcString The string to search
	 * @param list The list to search for the specified string
	 * 
	 * @return TRUE if the srcString matches a filter string in the list
	 */
	private boolean matchesFilterIgnoreCase(String srcString, List list)
	{
		// An empty filter list, or a null field value, passes the row.
		if((srcString != null) && (list.size() > 0))
		{
			boolean bMatch = false;
			ListIterator it = list.listIterator();
			while(it.hasNext() && !bMatch)
			{
				String s = (String) it.next();
				// Matching is exact apart from case. Any one entry matches, so values within a
				// category are ORed, while categories are ANDed in refreshIndexMap.
				if(s.equalsIgnoreCase(srcString))
				{
					bMatch = true;
				}				
			}
			return bMatch;
		}
		return true;
	}
	
	/**
	 * Recompute the indices in the filtered view
	 */
	private void refreshIndexMap() {
		List filteredList = new ArrayList();

		for (int i = 0; i < mSource.size(); i++) {
			TransactionStatus t = mSource.getTransaction(i);
			if ( matchesFilterIgnoreCase(t.getUsername(), userFilters) && 
				 matchesFilterIgnoreCase(t.getTransactionType().toString(), typeFilters) &&
				 matchesFilterIgnoreCase(t.getSource(), sourceFilters) &&
				 matchesFilterIgnoreCase(t.getDestination(), destFilters) &&
				 matchesFilterIgnoreCase(t.getState().toString(), statusFilters) &&
				 matchesFilterIgnoreCase(t.getTmServerName(), tmserverFilters))
			{
				if (attributeFilter != null) {
					String attr = t.getAttribute();
					// A case-sensitive substring test. With contains true, rows lacking the
					// substring are dropped; with false, rows containing it are dropped.
					if (attributeFilterExists ? (attr == null || attr.indexOf(attributeFilter) == -1) : (attr != null && attr.indexOf(attributeFilter) != -1)) {
						continue;
					}
				}
				filteredList.add(t);
			}
		}

		rawToFilteredMap = new int[mSource.size()];
		filteredToRawMap = new int[filteredList.size()];

		for (int i = 0; i < rawToFilteredMap.length; i++) {
            // Every row starts as hidden. Only rows that pass the filters are overwritten below.
            rawToFilteredMap[i] = -1;
		}

		for (int i = 0; i < filteredList.size(); i++) {
			TransactionStatus t = (TransactionStatus) filteredList.get(i);
			// This relies on mSource returning the position at which each transaction was read
			// above.
			int rawidx = mSource.getIndexOfTransaction(t);
			rawToFilteredMap[rawidx] = i;
			filteredToRawMap[i] = rawidx;
		}

		notifyListeners();
	}

	/**
	 * Notify the listeners on this model that it has changed
	 */
	private void notifyListeners() {
		TransactionListDataEvent newEvent = new TransactionListDataEvent(
			1, 0, size() - 1);
		Iterator i = mListeners.iterator();
		while (i.hasNext()) {
			TransactionListDataListener l = (TransactionListDataListener) i.next();
			l.notify(newEvent);
		}
	}

	/**
	 * Set the current attribute filter
	 * 
	 * @param substring the substring that must either be present or absent to filter in the attribute
	 * @param contains if true filter out the rows that do not contain the substring, otherwise filter out 
	 * the rows that contain the substring
	 */
	public void setAttributeFilter(String substring, boolean contains) {
		attributeFilter = substring;
		attributeFilterExists = contains;
		refreshIndexMap();
	}
	
	/**
	 * Add a username filter 
	 * 
	 * @param username the username filter to add 
	 */
	public void addUsernameFilter(String username)
	{
		userFilters.add(username);
		refreshIndexMap();
	}
	
	/**
	 * Clear all username filters 
	 */
	public void clearUsernameFilter()
	{
		userFilters.clear();
		refreshIndexMap();
	}

	/**
	 * Add a TRANSACTION_TYPE filter 
	 * 
	 * @param type the TRANSACTION_TYPE filter to add 
	 */
	public void addTypeFilter(String type)
	{
		typeFilters.add(type);
		refreshIndexMap();
	}
	
	/**
	 * Clear all TRANSACTION_TYPE filters 
	 */
	public void clearTypeFilter()
	{
		typeFilters.clear();
		refreshIndexMap();
	}
	
	/**
	 * Add a source filter 
	 * 
	 * @param source the source filter to add 
	 */
	public void addSourceFilter(String source)
	{
		sourceFilters.add(source);
		refreshIndexMap();
	}
	
	/**
	 * Clear all source filters 
	 */
	public void clearSourceFilter()
	{
		sourceFilters.clear();
		refreshIndexMap();
	}
	
	/**
	 * Add a destination filter 
	 * 
	 * @param dest the destination filter to add 
	 */
	public void addDestFilter(String dest)
	{
		destFilters.add(dest);
		refreshIndexMap();
	}
	
	/**
	 * Clear all destination filters 
	 */
	public void clearDestFilter()
	{
		destFilters.clear();
		refreshIndexMap();
	}
	
	/**
	 * Add a status filter 
	 * 
	 * @param status the status filter to add 
	 */
	public void addStatusFilter(String status)
	{
		statusFilters.add(status);
		refreshIndexMap();
	}
	
	/**
	 * Clear all status filters 
	 */
	public void clearStatusFilter()
	{
		statusFilters.clear();
		refreshIndexMap();
	}
	
	/**
	 * Clear the attribute filter
	 */
	public void clearAttributeFilter() {
		attributeFilter = null;
		refreshIndexMap();
	}
	
	/**
	 * Add a tmServer filter 
	 * 
	 * @param tmserver the tmServer filter to add 
	 */
	public void addTmServerFilter(String tmserver)
	{
		tmserverFilters.add(tmserver);
		refreshIndexMap();
	}
	
	/**
	 * Clear all tmServer filters 
	 */
	public void clearTmServerFilter()
	{
		tmserverFilters.clear();
		refreshIndexMap();
	}

	/**
	 * Clear the attribute, status, destination, source, type and tmServer filters 
	 */
	public void clearAllFilters()
	{
		// Username filters are not cleared here.
		attributeFilter = null;
		statusFilters.clear();
		destFilters.clear();
		sourceFilters.clear();
		typeFilters.clear();
		tmserverFilters.clear();
		refreshIndexMap();
	}
}
