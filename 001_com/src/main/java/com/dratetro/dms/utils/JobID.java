package com.dratetro.dms.utils;

/**
* A job's ID. A new JobID is a decimal number unique within this process and across restarts
* (the current time in milliseconds, raised past the last one handed out).
*/
public class JobID extends DMSBase
{
	private static long sLastID = 0;

	public String iID;

	public JobID()
	{
		iID = Long.toString( nextID() );
	}

	public JobID( String id )
	{
		iID = id;
	}

	private static synchronized long nextID()
	{
		sLastID = Math.max( sLastID + 1, System.currentTimeMillis() );
		return( sLastID );
	}

	public int compareTo( JobID other )
	{
		return( iID.compareTo( other.iID ) );
	}

	public String toString()
	{
		return( iID );
	}
}
