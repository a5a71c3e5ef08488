package com.dratetro.dms.utils;

import java.util.UUID;

/**
* Identifies a connection to the broker; a new ConnectionID carries a fresh unique ID.
*/
public class ConnectionID extends DMSBase
{
	public String iID;

	public ConnectionID()
	{
		this( UUID.randomUUID().toString() );
	}

	public ConnectionID( String id )
	{
		iID = id;
	}

	public String getID()
	{
		return( iID );
	}

	public boolean equals( Object other )
	{
		return( other instanceof ConnectionID && iID != null && iID.equals( ( ( ConnectionID )other ).iID ) );
	}

	public int hashCode()
	{
		return( iID == null ? 0 : iID.hashCode() );
	}

	public String toString()
	{
		return( iID );
	}
}
