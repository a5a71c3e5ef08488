package com.dratetro.inews;

/**
 * Indicates that the newsroom server refused the user name or password.
 */
public class AuthenticationException extends INewsException {

	private static final long serialVersionUID = 21141751661340L;

	public AuthenticationException() {
		super();
	}

	public AuthenticationException(String message) {
		super(message);
	}

	public AuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthenticationException(Throwable cause) {
		super(cause);
	}

}
