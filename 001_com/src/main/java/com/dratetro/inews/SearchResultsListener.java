package com.dratetro.inews;

import java.util.List;

/**
 * Listens for the results of a search. 
 */
public interface SearchResultsListener {
	/**
	 * Enum values for the differing search results. These indicate whether
	 * or not a search was finished due to user initiation or whether or not 
	 * it was allowed to finish accordingly. 
	 */
	public enum SearchStatus {
		/**
		 * DONE means the search ended on its own; ABORTED means it was cancelled.
		 */
		DONE, ABORTED
	};

	/**
	 * Gets called when a search has completed.
	 *  
	 * @param zeroToManyResults a list of search results, 0 to many in length
	 * @param searchStatusFlag whether or not the search completed due to a user aborting, or whether
	 * it finished on its own accord
	 */
	public void searchComplete(List<SearchResult> zeroToManyResults, SearchStatus searchStatusFlag);
}
