package com.dratetro.inews;

/**
 * Indicates that the user lacks the rights for the requested operation.
 */
public class UnauthorizedException extends INewsException {

	private static final long serialVersionUID = 20259943118418L;

	public UnauthorizedException() {
		super();
	}

	public UnauthorizedException(String message) {
		super(message);
	}

	public UnauthorizedException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnauthorizedException(Throwable cause) {
		super(cause);
	}

}
