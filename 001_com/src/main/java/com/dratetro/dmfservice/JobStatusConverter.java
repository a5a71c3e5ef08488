package com.dratetro.dmfservice;

import com.dratetro.dmfengine.JobStatus;

import java.util.Date;

/**
 * Static helper to convert IA Suites JobStatus object to a STP object
 *
 */
public class JobStatusConverter {

	static public STPJobStatus getSTPJobStatus(JobStatus status) {
		STPJobStatus stpstats = null;

		if (status != null) {
			stpstats = new STPJobStatus();
			stpstats.setId(status.getJobId());
			stpstats.setGroupId(status.getGroupId());

			// use name of state enum rather than the enum number itself
			stpstats.setState(status.getCurrentStateName());
			stpstats.setPercentComplete(status.getPercentComplete());
			stpstats.setComplete(status.isCompleted());
			stpstats.setError(status.getErrorMessage());
			stpstats.setPriority(status.getPriorityLevel());

			// jobstatus is not concerned with timezone, just pass the dates as
			// numeric offset from unix 0-time;
			// it also uses null for date when job hasn't set one yet, not empty
			// string
			Date d = status.getStartTime();
			String time = (d == null) ? "" : Long.toString(d.getTime());
			stpstats.setStartTime(time);

			d = status.getEndTime();
			time = (d == null) ? "" : Long.toString(d.getTime());
			stpstats.setEndTime(time);
		}

		return stpstats;
	}
}
