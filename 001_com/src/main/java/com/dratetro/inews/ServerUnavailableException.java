package com.dratetro.inews;

/**
 * Indicates that the newsroom server could not be reached or refused the connection.
 */
public class ServerUnavailableException extends INewsException {

	private static final long serialVersionUID = 29624868028205L;

	public ServerUnavailableException() {
		super();
	}

	public ServerUnavailableException(String message) {
		super(message);
	}

	public ServerUnavailableException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServerUnavailableException(Throwable cause) {
		super(cause);
	}

}
