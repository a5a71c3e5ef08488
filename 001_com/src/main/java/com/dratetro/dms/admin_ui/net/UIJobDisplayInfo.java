/*
 * Carries one job's display data for the admin UI, adding priority, submit time, batch ID and a
 * warning flag to what the broker-side display record fills in from a JobInfo. Getters return raw
 * fields, epoch milliseconds or formatted strings, and adjust the shown state and job name.
 */
package com.dratetro.dms.admin_ui.net;

import com.dratetro.dms.admin_ui.ui.JobName;
import com.dratetro.dms.broker_interface.JobDisplayInfo;
import com.dratetro.dms.broker_interface.KnownServices;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobStatus;

import java.util.Date;

public class UIJobDisplayInfo extends JobDisplayInfo {

	/** 
	 * The priority of the job.
	 */
	public int mPriority = -1; // prio
	/** DateTime of job submit */
	public Date mSubmittime = null; // submit

	public static final String WARNING_STATE = "Warning";

	/**
	 * Set when the job's status name is Warning in any letter case; it only changes what getState
	 * reports.
	 */
	protected boolean warning = false;

	public UIJobDisplayInfo(){
		super();
	}

	public UIJobDisplayInfo(KnownServices services, JobInfo job){
		super(services, job);

		//fill ui specific members
		mPriority = job.getPriority();
		mSubmittime = job.getSubmitTime();
		// A job outside a batch (a batch's own record among them) has no batch ID.
		batch = job.getBatchID() == null ? null : job.getBatchID().toString();
		JobStatus jobStatus = job.getJobStatus();
		if(jobStatus != null)
			warning = WARNING_STATE.equalsIgnoreCase(jobStatus.getStatusName());
	}

	public long getSubmitTime() {
		// Needs a submit time; the no-argument constructor leaves it null.
		return mSubmittime.getTime();
	}

	public long getStartTime() {
		return starttime.getTime();
	}

	public long getEndTime() {
		return endtime.getTime();
	}

	public String getSubmitTimeString() {
		return this.DateToString( mSubmittime );
	}

	public String getStartTimeString() {
		return this.DateToString( starttime );
	}

	public String getEndTimeString() {
		return this.DateToString( endtime );
	}

	public Date getSubmitDate() {
		return mSubmittime;
	}

	public Date getStartDate() {
		return starttime;
	}

	public Date getEndDate() {
		return endtime;
	}

	public String getState(){
		// A completed job whose status is Warning is shown as Warning; any other state, such as a
		// warning on a running job, passes through unchanged.
		if(warning && stateInfo.equals("Completed"))
			return WARNING_STATE;
		return stateInfo;
	}

	public int getPercentComplete() {
		return pcomplete;
	}

	public String getPercentCompleteString() {
		return String.valueOf(pcomplete); 
	}

	public int getPriority() {
		return mPriority;
	}

	public String getPriorityString() {
		return String.valueOf(mPriority);
	}

	public String getJobID() {
		return jobid;
	}

	public String getProfileName() {
		return profileName;
	}

	public String getJobName() {
		String encodeService = "STP Encode";

		int encodeOffset = -1;
		if( service == null )
		{
			return jobname;
		}
		else if ( encodeService.length() > 0 )
		{
			// Any service name containing STP Encode makes the stored name go through JobName
			// before display; other services and a null service get the stored name as is.
			encodeOffset = service.indexOf( encodeService );
		}

		if (encodeOffset != -1 )
		{
			JobName joname = new JobName( jobname );
			return joname.getJobName();
		}
		else
		{
			return jobname;
		}
	}

	public String getService() {
		return service;
	}

	public String getBatch() {
		return batch;
	}

	public String getUser(){
		return owner;
	}
	public void setUser( String user ){
		owner = user;
	}
	
	public void setJobName(String name){
		jobname = name;
	}
}
