/*
 * Parses the text once, in the constructor, and keeps the resulting record; getObject hands back
 * that same instance on every call.
 */
package com.dratetro.dms.utils;

/**
* Reads a DMS record from the XML that XMLSerializer writes.
*/
public class XMLParser
{
	private final DMSBase iObject;

	public XMLParser( String xml ) throws BadDMSXMLException
	{
		Object object;
		try
		{
			object = XMLSerializer.createXStream().fromXML( xml );
		}
		catch ( RuntimeException e )
		{
			// Any runtime failure inside XStream is rethrown as BadDMSXMLException, with the cause
			// kept.
			throw new BadDMSXMLException( "Not a DMS record: " + e.getMessage(), e );
		}
		// Well-formed XML of a non-DMS type, or null, is rejected as well; the message names the
		// class found.
		if ( !( object instanceof DMSBase ) )
			throw new BadDMSXMLException( "Not a DMS record: " + ( object == null ? null : object.getClass().getName() ), null );
		iObject = ( DMSBase )object;
	}

	public DMSBase getObject()
	{
		return( iObject );
	}
}
