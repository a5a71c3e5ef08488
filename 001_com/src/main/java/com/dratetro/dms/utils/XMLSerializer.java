package com.dratetro.dms.utils;

import java.io.StringWriter;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;
import com.thoughtworks.xstream.converters.reflection.SunUnsafeReflectionProvider;
import com.thoughtworks.xstream.io.xml.CompactWriter;

/**
* Writes a DMS record as XML (service definition files, AddServiceFromXMLString). The format:
* the root element is the record's class as "dms.ClassName", each element below it a data
* field by its name; XMLParser reads it back, into records made by their own constructors, so a
* field whose element is left out keeps the value its class gives it.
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
		XStream xstream = new XStream( new RecordReflectionProvider() );
		xstream.aliasPackage( "dms", "com.dratetro.dms.utils" );
		xstream.allowTypesByWildcard( new String[] { "com.dratetro.dms.utils.**" } );
		return( xstream );
	}

	/**
	* Makes each record with its no-argument constructor, so its field initialisers apply; a type
	* without one (ParameterType, SimpleInteger) is made as XStream's default provider makes it.
	*/
	private static class RecordReflectionProvider extends PureJavaReflectionProvider
	{
		private final SunUnsafeReflectionProvider iWithoutConstructor = new SunUnsafeReflectionProvider();

		public Object newInstance( Class type )
		{
			try
			{
				type.getDeclaredConstructor();
			}
			catch ( NoSuchMethodException e )
			{
				return( iWithoutConstructor.newInstance( type ) );
			}
			return( super.newInstance( type ) );
		}
	}
}
