package com.dratetro.dms.utils;

/**
* The progress a provider reports for a job: a status name (e.g. "Warning"), a detail text and
* the percentage done.
*/
public class JobStatus extends DMSBase
{
	public String iStatusName;
	public String iStatusDetail;
	public double iPercentDone;

	public JobStatus()
	{
	}

	public double getPercentDone()
	{
		return( iPercentDone );
	}

	public String getStatusName()
	{
		return( iStatusName );
	}

	public String getStatusDetail()
	{
		return( iStatusDetail );
	}

	public String toString()
	{
		return( iStatusName + " " + iPercentDone + "% " + iStatusDetail );
	}
}
