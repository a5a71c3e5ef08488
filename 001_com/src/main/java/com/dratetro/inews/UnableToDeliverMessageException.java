package com.dratetro.inews;

/**
 * Indicates that a message was unable to be delivered.
 */
public class UnableToDeliverMessageException extends INewsException {

	private static final long serialVersionUID = -2025629003236646601L;

	public UnableToDeliverMessageException(String message) {
		super(message);
	}

	public UnableToDeliverMessageException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnableToDeliverMessageException(Throwable cause) {
		super(cause);
	}

}
