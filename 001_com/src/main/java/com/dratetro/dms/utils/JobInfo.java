/*
 * Carries one job's record as public fields with plain getters and setters; only the state code
 * has logic around it. getState turns a missing state into 0, and both getStateName and testState
 * read through it. Both look up codes 0 to 6 by index in kStateNames and handle kHistoryState in
 * its own branch, so any other code reads as "Unknown" and matches no mask. Boxed fields let null
 * mean not set, and the int and boolean getters give 0 or false for null.
 */
package com.dratetro.dms.utils;

import java.util.Date;

/**
* A job the broker holds: who submitted it for which service, its state and times, and what
* the provider reported. States: 0 Limbo, 1 Pending, 2 Processing, 3 Completed, 4 Error,
* 5 Paused, 6 Cancelled, 1000 History.
*/
public class JobInfo extends DMSBase
{
	/**
	 * Indexed by state code, so these names must stay in code order 0 to 6; testState takes its
	 * bit positions from the same index.
	 */
	public static final String[] kStateNames = { "Limbo", "Pending", "Processing", "Completed", "Error", "Paused", "Cancelled" };

	/**
	 * Lies far past the end of kStateNames, so name and mask lookups each need a separate branch
	 * for it.
	 */
	public static final int kHistoryState = 1000;

	public JobID iID;
	public JobID iBatchID;
	public String iName;
	public String iService;
	public String iProfileName;
	public String iUser;
	public String iConsumer;
	public String iProvider;
	public String iPreferredProvider;
	public Integer iState;
	public Date iStateTime;
	public Date iSubmitTime;
	public Date iStartTime;
	public Date iCompleteTime;
	public Integer iPriority;
	public Boolean iIgnoreResults;
	public NotifyInfo iNotify;
	public JobStatus iStatus;
	public JobError iJobError;

	public JobInfo()
	{
	}

	/**
	 * The name of the job's state: kStateNames, or "History"; "Unknown" for any other state.
	 */
	public String getStateName()
	{
		int state = getState();
		// State 3 gives "Completed"; a negative state or 7 falls through to the checks below.
		if ( state >= 0 && state < kStateNames.length )
			return( kStateNames[state] );
		if ( state == kHistoryState )
			return( "History" );
		return( "Unknown" );
	}

	/**
	 * True when the mask has the bit of the job's state (1 << state); a History job matches
	 * bit 0x80 or 0x100.
	 */
	public boolean testState( int mask )
	{
		int state = getState();
		// State 2 (Processing) needs bit 1 << 2 = 0x4, so a mask of 0x6 matches Pending and
		// Processing jobs.
		if ( state >= 0 && state < kStateNames.length )
			return( ( mask & ( 1 << state ) ) != 0 );
		// An int shift by 1000 would wrap to 1 << 8, so History is matched against 0x80 and 0x100
		// explicitly; 0x80 is bit 7, one past the last named state.
		if ( state == kHistoryState )
			return( ( mask & 0x180 ) != 0 );
		return( false );
	}

	public JobID getID()
	{
		return( iID );
	}

	public void setID( JobID id )
	{
		iID = id;
	}

	public JobID getBatchID()
	{
		return( iBatchID );
	}

	public void setBatchID( JobID batchID )
	{
		iBatchID = batchID;
	}

	public String getName()
	{
		return( iName );
	}

	public void setName( String name )
	{
		iName = name;
	}

	public String getService()
	{
		return( iService );
	}

	public void setService( String service )
	{
		iService = service;
	}

	public String getProfileName()
	{
		return( iProfileName );
	}

	public void setProfileName( String profileName )
	{
		iProfileName = profileName;
	}

	public String getUser()
	{
		return( iUser );
	}

	public void setUser( String user )
	{
		iUser = user;
	}

	public String getConsumer()
	{
		return( iConsumer );
	}

	public void setConsumer( String consumer )
	{
		iConsumer = consumer;
	}

	public String getProvider()
	{
		return( iProvider );
	}

	public void setProvider( String provider )
	{
		iProvider = provider;
	}

	public String getPreferredProvider()
	{
		return( iPreferredProvider );
	}

	public void setPreferredProvider( String preferredProvider )
	{
		iPreferredProvider = preferredProvider;
	}

	/**
	 * The state; 0 (Limbo) while none is set.
	 */
	public int getState()
	{
		// getStateName and testState both go through here, so a job with no state is treated as
		// Limbo everywhere.
		return( iState == null ? 0 : iState.intValue() );
	}

	public void setState( int state )
	{
		iState = Integer.valueOf( state );
	}

	public Date getStateTime()
	{
		return( iStateTime );
	}

	public void setStateTime( Date stateTime )
	{
		iStateTime = stateTime;
	}

	public Date getSubmitTime()
	{
		return( iSubmitTime );
	}

	public void setSubmitTime( Date submitTime )
	{
		iSubmitTime = submitTime;
	}

	public Date getStartTime()
	{
		return( iStartTime );
	}

	public void setStartTime( Date startTime )
	{
		iStartTime = startTime;
	}

	public Date getCompleteTime()
	{
		return( iCompleteTime );
	}

	public void setCompleteTime( Date completeTime )
	{
		iCompleteTime = completeTime;
	}

	public int getPriority()
	{
		// A priority that was never set reads as 0.
		return( iPriority == null ? 0 : iPriority.intValue() );
	}

	public void setPriority( int priority )
	{
		iPriority = Integer.valueOf( priority );
	}

	public boolean getIgnoreResults()
	{
		return( iIgnoreResults != null && iIgnoreResults.booleanValue() );
	}

	public void setIgnoreResults( boolean ignoreResults )
	{
		iIgnoreResults = Boolean.valueOf( ignoreResults );
	}

	public NotifyInfo getNotify()
	{
		return( iNotify );
	}

	public void setNotify( NotifyInfo notify )
	{
		iNotify = notify;
	}

	public JobStatus getJobStatus()
	{
		return( iStatus );
	}

	public void setJobStatus( JobStatus status )
	{
		iStatus = status;
	}

	public JobError getJobError()
	{
		return( iJobError );
	}

	public void setJobError( JobError jobError )
	{
		iJobError = jobError;
	}

	public String toString()
	{
		// Uses getStateName, so an unset state prints as Limbo; unset ID, name or service print as
		// "null".
		return( "JobInfo[" + iID + ", " + iName + ", " + iService + ", " + getStateName() + "]" );
	}
}
