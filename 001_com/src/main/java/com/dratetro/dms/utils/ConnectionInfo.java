/*
 * A plain record of one broker connection, built on DMSBase, so copy, update and compareTo work by
 * reflection on its public iXxx fields, and a null field counts as not set. Callers fill a bare
 * instance through the setters. A ConnectionInfo with only some fields set, such as iID, can serve
 * as a search object that matches on those fields alone.
 */
package com.dratetro.dms.utils;

import java.util.Date;

/**
* Describes a connection to the broker. Type 0 is a provider, 1 a user, 2 the broker itself;
* a new ConnectionInfo has no type (-1) until one is set.
*/
public class ConnectionInfo extends DMSBase
{
	public ConnectionID iID;
	/**
	 * Boxed rather than int because DMSBase.matchFields skips primitive fields and treats null as
	 * unset; a set type therefore takes part in matching and update, and a null type is left out
	 * of both.
	 */
	public Integer iType;
	public String iUserName;
	public Password iPassword;
	public String iMachine;
	public String iMachineIP;
	public String iApplication;
	public String iProvider;
	public String iService;
	public Date iLastHeartbeat;

	public ConnectionInfo()
	{
	}

	public ConnectionID getID()
	{
		return( iID );
	}

	public void setID( ConnectionID id )
	{
		iID = id;
	}

	public int getType()
	{
		// Maps the unset (null) type to -1, so callers never unbox null.
		return( iType == null ? -1 : iType.intValue() );
	}

	public void setType( int type )
	{
		// Once set, the type cannot be cleared back to null through this class.
		iType = Integer.valueOf( type );
	}

	public String getUserName()
	{
		return( iUserName );
	}

	public void setUserName( String userName )
	{
		iUserName = userName;
	}

	public Password getPassword()
	{
		return( iPassword );
	}

	public void setPassword( Password password )
	{
		iPassword = password;
	}

	public String getMachine()
	{
		return( iMachine );
	}

	public void setMachine( String machine )
	{
		iMachine = machine;
	}

	public String getMachineIP()
	{
		return( iMachineIP );
	}

	public void setMachineIP( String machineIP )
	{
		iMachineIP = machineIP;
	}

	public String getApplication()
	{
		return( iApplication );
	}

	public void setApplication( String application )
	{
		iApplication = application;
	}

	public String getProvider()
	{
		return( iProvider );
	}

	public void setProvider( String provider )
	{
		iProvider = provider;
	}

	public String getService()
	{
		return( iService );
	}

	public void setService( String service )
	{
		iService = service;
	}

	public Date getLastHeartbeat()
	{
		return( iLastHeartbeat );
	}

	public void setLastHeartbeat( Date lastHeartbeat )
	{
		iLastHeartbeat = lastHeartbeat;
	}

	public String toString()
	{
		// Goes through getType, so an unset type prints as -1; unset string fields print as
		// "null".
		return( "ConnectionInfo[" + iID + ", type " + getType() + ", " + iUserName + ", " + iApplication + "@" + iMachine
				+ ", " + iService + "/" + iProvider + "]" );
	}
}
