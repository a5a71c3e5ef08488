package com.dratetro.ummd;

/**
 * Thrown when the table's adapters may not be changed now.
 */
public class AdapterChangesDeniedException extends Exception {
	static final long serialVersionUID = 1L;

	public AdapterChangesDeniedException(String message) {
		super(message);
	}
}
