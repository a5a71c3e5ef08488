package com.dratetro.inews;

/**
 * Indicates that the connection to the newsroom server was lost or the server's reply could not be used.
 */
public class SessionLostException extends INewsException {

	private static final long serialVersionUID = 17473918666812L;

	public SessionLostException() {
		super();
	}

	public SessionLostException(String message) {
		super(message);
	}

	public SessionLostException(String message, Throwable cause) {
		super(message, cause);
	}

	public SessionLostException(Throwable cause) {
		super(cause);
	}

}
