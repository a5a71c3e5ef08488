package com.dratetro.dms.utils;

import java.io.StringWriter;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.CompactWriter;

/**
* Writes a DMS record as XML (service definition files, AddServiceFromXMLString). The format:
* the root element is the record's class as "dms.ClassName", each element below it a data
* field by its name; XMLParser reads it back.
*/
public class XMLSerializer
{
	private final String iXML;

	public XMLSerializer( DMSBase object, boolean indent ) throws BadDMSXMLException
	{
		try
		{
			XStream xstream = createXStream();
			if ( indent )
			{
				iXML = xstream.toXML( object );
			}
			else
			{
				StringWriter writer = new StringWriter();
				xstream.marshal( object, new CompactWriter( writer ) );
				iXML = writer.toString();
			}
		}
		catch ( RuntimeException e )
		{
			throw new BadDMSXMLException( "Cannot write " + object + " as XML", e );
		}
	}

	public String toString()
	{
		return( iXML );
	}

	static XStream createXStream()
	{
		XStream xstream = new XStream();
		xstream.aliasPackage( "dms", "com.dratetro.dms.utils" );
		xstream.allowTypesByWildcard( new String[] { "com.dratetro.dms.utils.**" } );
		return( xstream );
	}
}
