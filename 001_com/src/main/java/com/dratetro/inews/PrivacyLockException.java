package com.dratetro.inews;

/**
 * Indicates that the story is locked for privacy and cannot be modified.
 */
public class PrivacyLockException extends INewsException {

	private static final long serialVersionUID = 4648419814145876808L;

	public PrivacyLockException() {
		super();
	}

	public PrivacyLockException(String message) {
		super(message);
	}

	public PrivacyLockException(String message, Throwable cause) {
		super(message, cause);
	}

	public PrivacyLockException(Throwable cause) {
		super(cause);
	}

}
