package com.dratetro.inews.nsml;

/**
 * An exception thrown to indicate the loaded NSML file does not conform to the expected NSML Schema.
 */
public class InvalidSchemaException
extends Exception
{
	/**
	 * Fixed serial version id. Changing it makes previously serialized instances incompatible.
	 */
	private static final long serialVersionUID = 724231119087998607L;
	
	/**
	 * Constructs an InvalidSchemaException with the specified detail message and cause.
	 * @param message The detail message (a copy of this message will be saved for later retrieval by the getMessage() method).
	 * @param cause The cause (the cause is saved for later retrieval by the getCause() method). A null value is permitted, and indicates that the cause is nonexistent or unknown.
	 */
	public InvalidSchemaException(String message, Exception cause)
	{
		// The cause may be null.
		super(message, cause);
	}	
}
