package com.dratetro.dmfengine.services.mediaservice;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Media Services interface. 
 */
public interface IMediaService
{
	/**
	 * A job goes through several states, starting in limbo until it completes or fails along the way. Each state maps to an integer key and a display name.   
	 */
	public static enum STATUS
	{
		/**
		 * Declaration order differs from key order, so ordinal() and compareTo() do not follow the
		 * keys. Use toKey() for stored or compared values.
		 */
		DONE(3, "Completed"),
		ERROR(4, "Error"),
		HISTORY(1000, "History"),
		PROCESSING(2, "Processing"),
		CANCELLED(6, "Cancelled"),
		PENDING(1, "Pending"),
		PAUSED(5, "Paused"),
		LIMBO(0, "Limbo");

		/**
		 * Keyed by display name, because toString() returns it, so get("Completed") finds DONE
		 * while get("DONE") throws.
		 */
		private static final Map<String, STATUS> lookupByName = new HashMap<String, STATUS>();
		private static final Map<Integer, STATUS> lookupByKey = new HashMap<Integer, STATUS>();

		static {
			// Runs after every constant is built. Keys must stay unique, or a later constant
			// replaces an earlier one in lookupByKey.
			for (STATUS s : EnumSet.allOf(STATUS.class))
			{
				lookupByName.put(s.toString(), s);
				lookupByKey.put(s.toKey(), s);
			}
		}

		/**
		 * Looks up by display name, matching case exactly. An unknown or null name throws
		 * IllegalArgumentException.
		 */
		public static STATUS get(String code) {
		    STATUS s = lookupByName.get(code);
		    if (s == null)
		    	throw new IllegalArgumentException("Unknown Enum :" + code);
		    return s;
		}
		/**
		 * Looks up by numeric key, e.g. 3 gives DONE and 1000 gives HISTORY. An unlisted key such
		 * as 7 throws IllegalArgumentException.
		 */
		public static STATUS get(int key) {
			STATUS s = lookupByKey.get(key);
			if (s == null)
				throw new IllegalArgumentException("Unknown Enum code:" + key);
			return s;
		}

		private final String name;
		private final int key;

		private STATUS(int key, String name) {
			this.name = name;
			this.key = key;
		}

		/**
		 * Returns the display name, not the constant name, so name() and toString() differ, e.g.
		 * "Completed" for DONE.
		 */
		public String toString() {
			return this.name;
		}
		public int toKey() {
			return this.key;
		}
	}

	/**
	 * Service specific keys used to pass in parameters and receive job status information.
	 */
	public static final String JOB_PROVIDER_NAME = "Requested Provider";	// provider to be used for request
	/**
	 * IMediaServiceJobInfo.Priority uses this same string as its key name.
	 */
	public static final String JOB_PRIORITY = "Priority";					// job priority if queued

	/**
	 * Submit a request to the media services.
	 * @param info Job parameters needed to execute the job.
	 * @return job identification glob used to reference the job.
	 * @throws MediaServiceFailedException
	 */
	public abstract MediaServiceJobID submitJob(IMediaServiceJobInfo info) throws MediaServiceFailedException;
	
	
	/**
	 * Tell the media services to retry a job.
	 * @param jobId Job identification glob to retry.
	 * @return true on success
	 * @throws MediaServiceFailedException
	 */
	boolean retryJob(MediaServiceJobID jobId) throws MediaServiceFailedException;
	
	
	/**
	 * Sets the priority for a given running job.
	 * @param jobId Job identification glob to check.
	 * @param priority Positive integer representing a priority, higher values represent higher priorities (depends on plugin).
	 * @return true on success
	 * @throws MediaServiceFailedException
	 */
	public abstract boolean setPriority(MediaServiceJobID jobId, int priority) throws MediaServiceFailedException;
	
	/**
	 * Login to media services using the provided credentials. Note that it may not be supported by all media services.
	 * @param jobInfo Job parameters used to login.
	 * @return job status per processing lifetime of the specific requested service job.
	 * @throws MediaServiceFailedException
	 */
	public abstract int login(IMediaServiceJobInfo jobInfo) throws MediaServiceFailedException;
	
	
	/**
	 * Request a logout from the current user from media services.
	 * @return job status per processing lifetime of the specific requested service job.
	 * @throws MediaServiceFailedException
	 */
	public abstract int logout() throws MediaServiceFailedException;
	
	
	/**
	 * Internal status for a job.
	 * @param jobId Job identification glob to check.
	 * @return job status per processing lifetime of the specific requested service job.
	 * @throws MediaServiceFailedException
	 */
	public abstract IMediaService.STATUS checkStatus(MediaServiceJobID jobId) throws MediaServiceFailedException;
	
	
	/**
	 * Get information about a job previously submited with this media service.
	 * @param jobId Job identification glob to check.
	 * @return job information, null on error.
	 * @throws MediaServiceFailedException
	 */
	@Deprecated
	public abstract IMediaServiceJobInfo getJobInfo(MediaServiceJobID jobId) throws MediaServiceFailedException;
	/**
	 * Returns nothing; the job details are written into the caller-supplied outInfo.
	 */
	public abstract void getJobInfo2(MediaServiceJobID jobId, IMediaServiceJobInfo outInfo) throws MediaServiceFailedException;
	
	
	/**
	 * Delete all infos about a job previously submited.
	 * @param jobId Job identification glob to check.
	 * @return job status, true on success
	 * @throws MediaServiceFailedException
	 */
	public abstract boolean deleteJob(MediaServiceJobID jobId) throws MediaServiceFailedException;
	
	
	/**
	 * Cancel a job.
	 * @param jobId Job identification glob to check.
	 * @return job status, true if cancel is supported and accepted
	 * @throws MediaServiceFailedException
	 */
	public abstract boolean cancelJob(MediaServiceJobID jobId) throws MediaServiceFailedException;
	
	
	// parameter used for initial server login or a profile 
	public abstract void setParam(String p_Key, String p_Value);
	public abstract void setParameters(Map<String, String> m);
	public abstract void clearParameters();

	/**
	 * Returns a raw Map, so callers must cast its keys and values themselves.
	 */
	public abstract Map getProfileParameters(String profileName)throws Exception;
	public abstract String getProfileParameterValue(String profileName, String parameterName)throws Exception;
	

	/**
	 * A function that listens to service status and waits for the termination condition
	 * Because of the complexity of managing the termination condition a status filter is passed in. 
	 * Every time any status or progress for the job changes the filter gets called and a result 
	 * indicates whether to stop waiting, continue along or time out. 
	 * 
	 * @param jobID
	 * @param f filter looking for a condition on the job info view changes..
	 * @param timeoutSecs time to wait in seconds
	 */
	public abstract IMediaService.STATUS waitForStatus(MediaServiceJobID jobID, com.dratetro.dmfengine.services.mediaservice.IJobStatusFilter f, int timeoutSecs);

	
	public abstract boolean anyJobsActive();

	/** Names of the profiles the media services offer. */
	public abstract List<String> getProfileNames();

	public abstract void addListener(IJobStatusListener listener);

	public abstract void removeListener(IJobStatusListener listener);
}
