/*
 * Declares the broker's job calls for both sides of the queue: clients submit, control and query
 * jobs and collect results, while providers list, accept and answer requests. Every method takes
 * the caller's ConnectionID first and returns a DMSResult status, so outputs such as a new JobID
 * come back through the objects passed in.
 */
package com.dratetro.dms.broker;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.JobStuffList;
import com.dratetro.dms.utils.NotifyInfo;
import java.util.HashMap;
import java.util.Vector;

/**
 * Job submission and control, and the provider side of the job queue.
 * Implemented by Broker.
 */
public interface IJobs
{
	DMSResult SubmitJob( ConnectionID id, String sService, JobInfo info, JobParameterList param, JobID jobID);
	/**
	 * Takes a profile by name and a JobStuffList of job entries; childJobIDs is a Vector of JobID
	 * next to the single batchID.
	 */
	DMSResult SubmitBatch( ConnectionID id, String sProfileName, JobStuffList infos, NotifyInfo notify, Vector<JobID> childJobIDs, JobID batchID);
	DMSResult AllocateJob( ConnectionID id, String sService, JobInfo info, int nSubJobs, JobID jobID);
	DMSResult AddToJobInfo(ConnectionID id, JobID jobID, JobInfo info);
	DMSResult AddJobParameters( ConnectionID id, JobID jobId, JobParameterList param);
	DMSResult KickOffJob(ConnectionID id, JobID jobId);
	DMSResult GetJobInfo(ConnectionID id, JobID jid, JobInfo ji);
	DMSResult SetJobInfo(ConnectionID id, JobID jid, JobInfo ji);
	DMSResult GetJobsInfo(ConnectionID id, Vector<String> jids, HashMap<String, JobInfo> jis);
	DMSResult GetJobParams(ConnectionID id, JobID jid, JobParameterList jpl);
	DMSResult SetJobParams(ConnectionID id, JobID jid, JobParameterList jpl);
	DMSResult GetJobResults(ConnectionID id, JobID jid, JobParameterList results);
	DMSResult ListRequests(ConnectionID connID, Vector<JobID> requests);
	/**
	 * Same as the overload above, with an extra sLimit passed as a string rather than a number.
	 */
	DMSResult ListRequests(ConnectionID connID, Vector<JobID> requests, String sLimit);
	DMSResult AcceptRequests(ConnectionID id, JobID jobID, JobInfo jobInfo, JobParameterList jobParameterList);
	DMSResult SubmitResults(ConnectionID id, JobID jobID, JobInfo updateData, JobParameterList jobParameterList);
	DMSResult ListResults(ConnectionID connectionID, Vector<JobID> jobIDs);
	DMSResult AcceptResults(ConnectionID connectionID, JobID jobID, JobInfo res, JobParameterList jobParameterList);
	DMSResult ListJobStates(ConnectionID connectionID, Vector<String> jobIDs, HashMap<String, String> jobStates);
	DMSResult ListJobs(ConnectionID connectionID, JobInfo searchParameters, Vector<JobID> JobsListed);
	DMSResult ListJobsInfo(ConnectionID connectionID, JobInfo searchParameters, Vector<JobInfo> jobsInfoFound);
	/**
	 * Unlike ListJobsInfo, it also takes a job state and a min and max range, all as strings, and
	 * fills a second String vector, resultTotRec, beside the JobInfo list.
	 */
	DMSResult ListJobsInfoSmall(ConnectionID connectionID, JobInfo searchParameters, String sz_jobState, String sz_rangeMin, String sz_rangeMax, Vector<String> resultTotRec, Vector<JobInfo> jobsInfoFound);
	DMSResult CancelJob(ConnectionID connectionID, JobID jobID);
	/**
	 * The bulk calls take job IDs as strings and give one DMSResult per job in the results map,
	 * beside the overall status they return.
	 */
	DMSResult CancelJobs(ConnectionID connectionID, Vector<String> jobIDs, HashMap<String, DMSResult> results);
	DMSResult RestartJob(ConnectionID connectionID, JobID jobID);
	DMSResult PauseJob(ConnectionID connectionID, JobID jobID);
	DMSResult ResumeJob(ConnectionID connectionID, JobID jobID);
	DMSResult DeleteJob(ConnectionID connectionID, JobID jobID);
	DMSResult DeleteJobs(ConnectionID connectionID, Vector<String> JobIDs, HashMap<String, DMSResult> results);
	DMSResult PurgeJobs(ConnectionID connectionID, String user, String service, int purgeMaskParameter);
}
