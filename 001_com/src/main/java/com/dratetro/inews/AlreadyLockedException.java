/*
 * Signals a lock held by another user; each of its four constructors only passes message and cause
 * on to INewsException.
 */
package com.dratetro.inews;

/**
 * Indicates that the story is locked by another user.
 */
public class AlreadyLockedException extends INewsException {

	private static final long serialVersionUID = 18095326346587L;

	public AlreadyLockedException() {
		super();
	}

	public AlreadyLockedException(String message) {
		super(message);
	}

	public AlreadyLockedException(String message, Throwable cause) {
		super(message, cause);
	}

	public AlreadyLockedException(Throwable cause) {
		super(cause);
	}

}
