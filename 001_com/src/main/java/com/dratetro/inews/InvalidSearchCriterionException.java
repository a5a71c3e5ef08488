/*
 * Checked exception for a search criterion that a queue search rejects; each constructor passes
 * its arguments straight to the shared base exception.
 */
package com.dratetro.inews;

public class InvalidSearchCriterionException extends INewsException {

	private static final long serialVersionUID = -974137096952107533L;

	public InvalidSearchCriterionException(String aMessage) {
		super(aMessage);
	}

	public InvalidSearchCriterionException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}

	public InvalidSearchCriterionException(Throwable aCause) {
		super(aCause);
	}
}
