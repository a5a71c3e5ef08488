package com.dratetro.inews.nsml;

/**
 * An exception thrown when NSML text cannot be parsed.
 */
public class ParserException
extends Exception
{
	private static final long serialVersionUID = 3310856240711538217L;
	
	/**
	 * Constructs a ParserException with the specified detail message and cause.
	 * @param message The detail message.
	 * @param cause The cause; may be null.
	 */
	public ParserException(String message, Exception cause)
	{
		super(message, cause);
	}	
}
