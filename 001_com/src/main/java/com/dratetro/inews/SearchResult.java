package com.dratetro.inews;

/**
 * A class that defines a single result of a search started through the Session.
 */
public class SearchResult {
	/**
	 * The full name of the queue where the story was found.
	 */
	private String mQueueFullName = "";
	/**
	 * The locator of the specific story. This combined with the queue full
	 * name identifies a story.
	 */
	private String mQueueLocator = "";

	/**
	 * Stored exactly as passed; null values are not rejected.
	 */
	public SearchResult(String aQueueFullName, String aQueueLocator) {
		this.mQueueFullName = aQueueFullName;
		this.mQueueLocator = aQueueLocator;
	}

	public String getQueueFullName() {
		return this.mQueueFullName;
	}

	/**
	 * Returns the story locator as text, not as a Locator object.
	 */
	public String getQueueLocator() {
		return this.mQueueLocator;
	}
}
