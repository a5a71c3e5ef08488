package com.dratetro.dms.utils;

/**
* The parameters (or results) of one job.
*/
public class JobParameterList extends ParameterList
{
	public JobID iJobID;

	public JobParameterList()
	{
	}

	public JobParameterList( JobID jobID )
	{
		iJobID = jobID;
	}

	public JobID getJobID()
	{
		return( iJobID );
	}

	public void setJobID( JobID jobID )
	{
		iJobID = jobID;
	}

	/**
	 * A list with no parameters set matches on its other fields alone (a search for the list
	 * of a job, provider or service).
	 */
	public int compareTo( DMSBase matchThis )
	{
		if ( matchThis instanceof ParameterList && ( ( ParameterList )matchThis ).size() == 0 )
			return( matchFields( matchThis ) );
		return( super.compareTo( matchThis ) == 0 ? matchFields( matchThis ) : -1 );
	}
}
