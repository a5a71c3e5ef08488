package com.dratetro.dms.upgrade;

/**
 * A service version string that does not follow the major.minor.micro[.qualifier] form.
 */
public class IllegalVersionException extends Exception {
	private static final long serialVersionUID = 1L;

	public IllegalVersionException(String message) {
		super(message);
	}

	public IllegalVersionException(String message, Throwable cause) {
		super(message, cause);
	}
}
