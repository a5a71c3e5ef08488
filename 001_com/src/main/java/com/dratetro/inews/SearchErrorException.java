package com.dratetro.inews;

/**
 * This exception gets thrown when an error occurs during a search.
 */
public class SearchErrorException extends INewsException {

	private static final long serialVersionUID = 4835148992971181708L;

	public SearchErrorException(String string) {
		super(string);
	}
}
