package com.dratetro.inews;

/**
 * This exception gets thrown when a String is attempted to be converted into
 * a character set that is unsupported.
 */
public class CharsetUnsupportedException extends INewsException {

	private static final long serialVersionUID = 4645621065844810017L;

	public CharsetUnsupportedException() {
		super();
	}

	public CharsetUnsupportedException(String message) {
		super(message);
	}

	public CharsetUnsupportedException(String message, Throwable cause) {
		super(message, cause);
	}

	public CharsetUnsupportedException(Throwable cause) {
		super(cause);
	}

}
