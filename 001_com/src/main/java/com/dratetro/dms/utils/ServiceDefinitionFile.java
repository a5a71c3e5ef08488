package com.dratetro.dms.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

public class ServiceDefinitionFile
{
	static final boolean debug = false;

	/**
	* Creates a ServiceDefinition object based on a service definition file
	*
	* @param file         file with a service definition in it
	*/
	public static ServiceDefinition ReadFile( File file )
	{
		ServiceDefinition result = null;
		BufferedReader  inputStream = null;

		try
		{
			if ( null == file )
			{
				System.err.println( "ServiceDefFile filename is invalid" );
				return( result );
			}
			if ( false == file.exists() )
			{
				System.err.println( "ServiceDefFile does not exist" );
				return( result );
			}
			inputStream = new BufferedReader ( new FileReader ( file ) );
			String      currentLine = "";
			String      fileData = "";
			// Each line is trimmed and joined without separators, so line breaks vanish and text
			// split across lines is glued together.
			while ( null != ( currentLine = inputStream.readLine() ) )
			{
				fileData += currentLine.trim();
			}
			// Returns null if the file is missing, cannot be read, or parses to something other
			// than a ServiceDefinition.
			Object object = StringToObject( fileData );
			if ( object instanceof ServiceDefinition )
			{
				result = ( ServiceDefinition )object;
			}
		}
		catch ( IOException ioE )
		{
			System.out.println( ioE );
			ioE.printStackTrace();
		}
		// Runs after the catch, so the reader is closed on both the success and the IOException
		// paths.
		if ( inputStream != null )
		{
			try
			{
				inputStream.close();
				inputStream = null;
			}
			catch ( IOException ioE )
			{
				;
			}
		}

		return( result );
	}

	static public boolean WriteFile( File file, ServiceDefinition sd, boolean indent )
	{
		boolean success = false;

		String fileData = ObjectToString( sd, indent );

		if ( fileData != null )
		{
			// The existing file is deleted before writing, so a failed write leaves no file and
			// returns false.
			if ( file.exists() )
				file.delete();

			try
			{
				PrintStream outputStream = new PrintStream ( new FileOutputStream( file ) );
				outputStream.print( fileData );
				outputStream.close();
				success = !outputStream.checkError();
				if ( !success )
					file.delete();
			}
			catch ( IOException ioE )
			{
			}

		}

		return( success );
	}

	/**
	* Serializes a DMSBase or DMSBase derived object into xml
	*
	* @param object         any object derived from DMSBase or a DMSBase object itself
	*/
	static synchronized public String ObjectToString( DMSBase object, boolean indent )
	{
		String      result = null;

		try
		{
			XMLSerializer x = new XMLSerializer( object, indent );

			result = x.toString();
		}
		catch ( BadDMSXMLException e )
		{
			result = null;
		}

		return( result );
	}

	/**
	* De-Serializes xml into the correct DMSBase derived object
	*
	* @param s              xml string to de-serialize into, most likely, a ServiceDefition
	*/
	static synchronized public DMSBase StringToObject( String s )
	{
		DMSBase object = null;

		try
		{
			XMLParser x = new XMLParser( s );
			object = x.getObject();
		}
		catch ( BadDMSXMLException e )
		{
			e.printStackTrace();
			object = null;
		}

		return( object );
	}

}
