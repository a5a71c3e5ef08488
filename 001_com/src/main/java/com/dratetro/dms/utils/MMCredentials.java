package com.dratetro.dms.utils;

/**
* The media-management credentials a job carries in its "mmCredentials" parameter, written
* as "<hostname>host</hostname><userid>user</userid><password>password</password>". A part
* that is missing reads as null.
*/
public class MMCredentials
{
	private final String iHost;
	private final String iUser;
	private final String iPassword;

	public MMCredentials( String xml )
	{
		iHost = element( xml, "hostname" );
		iUser = element( xml, "userid" );
		iPassword = element( xml, "password" );
	}

	private static String element( String xml, String name )
	{
		if ( xml == null )
			return( null );
		int start = xml.indexOf( "<" + name + ">" );
		int end = xml.indexOf( "</" + name + ">" );
		if ( start < 0 || end < start )
			return( null );
		return( xml.substring( start + name.length() + 2, end ) );
	}

	public String getMMHost()
	{
		return( iHost );
	}

	public String getMMUser()
	{
		return( iUser );
	}

	public String getMMPassword()
	{
		return( iPassword );
	}
}
