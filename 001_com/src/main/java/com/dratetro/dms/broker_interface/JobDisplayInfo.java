package com.dratetro.dms.broker_interface;

import com.dratetro.dms.utils.JobError;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobStatus;

import java.text.DateFormat;
import java.util.Date;

/**
 * A job as the job list shows it: its state as one character and as a name, its percentage, and
 * the user-visible name of its service.
 */
public class JobDisplayInfo
{
	/** State characters (GetStateID) */
	public static final char PROCESSING = '0';
	public static final char COMPLETED = '1';
	public static final char PENDING = '2';
	public static final char ERROR = '3';
	public static final char PAUSED = '4';
	public static final char CANCELLED = '5';
	public static final char UNKNOWN = '6';

	public String jobid = null;
	public String jobname = null;
	public char state = UNKNOWN;
	/** The name of the state: Pending, Processing, Completed, Error, Paused, Cancelled, ... */
	public String stateInfo = null;
	public int pcomplete = 0;
	public String owner = null;
	public String batch = null;
	public String service = null;
	public String profileName = null;
	public Date starttime = null;
	public Date endtime = null;

	public JobDisplayInfo()
	{
	}

	public JobDisplayInfo(KnownServices services, JobInfo job)
	{
		jobid = job.getID() == null ? null : job.getID().toString();
		jobname = job.getName();
		state = GetStateID(job);
		stateInfo = job.getState() == JobInfo.kHistoryState ? (failed(job) ? "Error" : "Completed") : job.getStateName();
		JobStatus status = job.getJobStatus();
		pcomplete = status == null ? 0 : (int) status.getPercentDone();
		owner = job.getUser();
		batch = job.getBatchID() == null ? null : job.getBatchID().toString();
		service = services == null ? job.getService() : services.GetUIName(job.getService());
		profileName = job.getProfileName();
		starttime = job.getStartTime();
		endtime = job.getCompleteTime();
	}

	/**
	 * A job kept after its results were accepted (History) counts as completed, or as failed when
	 * it carries an error.
	 */
	private static boolean failed(JobInfo job)
	{
		JobError error = job.getJobError();
		return error != null && !error.equals("");
	}

	public static char GetStateID(JobInfo job)
	{
		switch (job.getState())
		{
			case 1: return PENDING;
			case 2: return PROCESSING;
			case 3: return COMPLETED;
			case 4: return ERROR;
			case 5: return PAUSED;
			case 6: return CANCELLED;
			case JobInfo.kHistoryState: return failed(job) ? ERROR : COMPLETED;
			default: return UNKNOWN;
		}
	}

	/**
	 * @return the date and time for the user, "" for none
	 */
	public String DateToString(Date date)
	{
		if (date == null)
			return "";
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(date);
	}

	public boolean IDEquals(JobDisplayInfo other)
	{
		return other != null && jobid != null && jobid.equals(other.jobid);
	}

	/**
	 * True when the other entry shows the same job with the same data.
	 */
	public boolean equals(JobDisplayInfo other)
	{
		return IDEquals(other)
			&& state == other.state
			&& pcomplete == other.pcomplete
			&& same(stateInfo, other.stateInfo)
			&& same(jobname, other.jobname)
			&& same(owner, other.owner)
			&& same(batch, other.batch)
			&& same(service, other.service)
			&& same(profileName, other.profileName)
			&& same(starttime, other.starttime)
			&& same(endtime, other.endtime);
	}

	private static boolean same(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}
}
