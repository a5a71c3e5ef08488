package com.dratetro.inews;

/**
 * Indicates that the newsroom server does not support this client's version.
 */
public class UnsupportedVersionException extends INewsException {

	private static final long serialVersionUID = 2974863597699L;

	public UnsupportedVersionException() {
		super();
	}

	public UnsupportedVersionException(String message) {
		super(message);
	}

	public UnsupportedVersionException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnsupportedVersionException(Throwable cause) {
		super(cause);
	}

}
