package com.dratetro.dmfengine.services.mediaservice;

/** 
 * This is a class that is used to encpsulate the DMS Batch and Jpb  
 * identification for media services that use the AvidJobManager DMS 
 * infrastructure.
 */
public class MediaServiceJobID
{
	private String batchID;
	private String jobID;
	
	/**
	 * Pair of strings identifying a job.
	 * @param batchID Batch identification string must not be null
	 * @param jobID Running job identification string must not be null
	 * @throws IllegalArgumentException
	 */
	public MediaServiceJobID(String batchID, String jobID) throws IllegalArgumentException
	{
		// Rejecting nulls here lets equals call batchID.equals and jobID.equals without null
		// checks.
		if(null == batchID || null == jobID)
		{
			throw new IllegalArgumentException();
		}
		this.batchID = batchID;
		this.jobID = jobID;
	}

	/**
	 * Two ids are equal only when both the batch id and the job id match.
	 */
	public boolean equals(Object obj)
	{
		if(obj instanceof MediaServiceJobID &&
		   batchID.equals(((MediaServiceJobID)obj).batchID) &&
		   jobID.equals(((MediaServiceJobID)obj).jobID))
		{
			return true;
		}
		return false;
	}

	public int hashCode()
	{
		return 31 * batchID.hashCode() + jobID.hashCode();
	}

	public String toString()
	{
		// Keeps the leading space, e.g. batch "b1" and job "j7" give " DMSID=b1:j7".
		return " DMSID=" + batchID + ":" + jobID;
	}

	
	public String getBatchID() {
		return batchID;
	}

	
	public String getJobID() {
		return jobID;
	}
	

}
