/*
 * Builds message endpoints through two factories that set the type code: a user recipient carries
 * only a name, and a provider recipient also carries a service.
 */
package com.dratetro.dms.utils;

/**
* The sender or receiver of a message: a user (type 0) or a provider of a service (type 1).
*/
public class Recipient extends DMSBase
{
	public Integer iType;
	public String iName;
	public String iService;

	public Recipient()
	{
	}

	public static Recipient createUserRecipient( String user )
	{
		Recipient r = new Recipient();
		r.iType = Integer.valueOf( 0 );
		r.iName = user;
		return( r );
	}

	public static Recipient createProviderRecipient( String service, String provider )
	{
		Recipient r = new Recipient();
		r.iType = Integer.valueOf( 1 );
		r.iName = provider;
		r.iService = service;
		return( r );
	}

	public int getType()
	{
		// An unset type reads as -1, which is neither user (0) nor provider (1).
		return( iType == null ? -1 : iType.intValue() );
	}

	public String getName()
	{
		return( iName );
	}

	public String getService()
	{
		return( iService );
	}

	public String toString()
	{
		// A provider prints as service/name; a user or an unset type prints the name alone.
		return( iType != null && iType.intValue() == 1 ? iService + "/" + iName : iName );
	}
}
