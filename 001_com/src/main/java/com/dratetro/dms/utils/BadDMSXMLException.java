package com.dratetro.dms.utils;

/**
* Thrown when XML does not hold a DMS record, or a record cannot be written as XML.
*/
public class BadDMSXMLException extends Exception
{
	public BadDMSXMLException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
