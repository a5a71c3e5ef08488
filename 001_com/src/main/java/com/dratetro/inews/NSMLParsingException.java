package com.dratetro.inews;

/**
 * This exception indicates that something went wrong during parsing
 * of NSML data.
 */
public class NSMLParsingException extends INewsException {

	private static final long serialVersionUID = -836790809749393278L;

	public NSMLParsingException(String message) {
		super(message);
	}

	
	public NSMLParsingException(String message, Throwable cause) {
		super(message, cause);
	}


	public NSMLParsingException(Throwable cause) {
		super(cause);
	}

}
