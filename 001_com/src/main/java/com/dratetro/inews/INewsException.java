package com.dratetro.inews;

/**
 * This should not be instantiated directly. It is used as a wrapper
 * for the different possible exceptions that can be thrown by the API.
 */
public abstract class INewsException extends Exception {

	private static final long serialVersionUID = 334258836509397646L;

	public INewsException() {
		super();
	}

	public INewsException(String message) {
		super(message);
	}

	public INewsException(String message, Throwable cause) {
		super(message, cause);
	}

	public INewsException(Throwable cause) {
		super(cause);
	}
}
