package com.dratetro.inews;

/**
 * The search result class returned by the searchForStories method contained
 * in the {@link Queue} class.
 * 
 */
public class QueueSearchResult {

	/**
	 * Package-private, so code in this package can read these fields directly.
	 */
	Story mResult = null;
	QueueSearchResultStatus mStatus = null;

	/**
	 * This enumeration defines states for a search result.
	 */
	public enum QueueSearchResultStatus {FOUND, NOTFOUND_NOTEND, NOTFOUND_END}

	/**
	 * Creates a search result indicating whether or not the search was
	 * successful or not. If it was successful, it will contain a reference
	 * to the result story. If the search failed, it will be null.
	 * 
	 * @param aResult the resultant story of a search
	 * @param aStatus whether or not the search was finished successfully
	 */
	public QueueSearchResult(Story aResult, QueueSearchResultStatus aStatus) {
		// Status is required. A null result is allowed, and the result is not checked against the
		// status.
		if(aStatus == null) {
			throw new IllegalArgumentException("Cannot pass null status into new SearchResult.");
		}

		this.mResult = aResult;
		this.mStatus = aStatus;
	}

	/**
	 * Get the result of the search. If it was successful, it will be a valid Story that was
	 * found in the specified search direction.
	 * 
	 * @return a Story reference if the story was found. If the story was not found, this method
	 * returns null.
	 */
	public Story getSearchResult() {
		// Null whenever the search did not find a story.
		return this.mResult;
	}

	/**
	 * The search result will contain a status that reflects the details of the result. The
	 * status can be determined from the enum {@link QueueSearchResultStatus}.
	 * 
	 * @return the status of the result
	 * @see {@link QueueSearchResultStatus}
	 */
	public QueueSearchResultStatus getSearchResultStatus() {
		return this.mStatus;
	}
}
