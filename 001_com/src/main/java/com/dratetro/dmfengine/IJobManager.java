/*
 * Declares the job manager: jobs are added, removed, cancelled, retried and reprioritised by UUID,
 * and looked up as JobInfo or IJob. It has a start/halt lifecycle, a replaceable status
 * repository, the AMA host it uses and an activity summary. IoCContainer binds it to
 * JobManagerImpl, and JobHandler calls that class back after each slice.
 */
package com.dratetro.dmfengine;

import com.dratetro.dmfengine.appdata.ActivityStatus;
import com.dratetro.dmfengine.appdata.JobInfo;
import com.dratetro.dmfengine.natives.IAMAHost;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;

public interface IJobManager {
	
	public void addJob(JobInfo jobInfo) throws Exception;

    public boolean removeJob(UUID jobId, boolean dropInMapAlso);
    public boolean running();

    public void start();
    public void halt();

    public JobInfo getJob(UUID jobId);
    public Set<JobInfo> getJobInfos();
    public Set<JobInfo> getJobInfosByKind(String kind);
    
    public Set<UUID> getJobIDs();
    public Set<UUID> getJobIDsByKind(String kind);

    public IJobStatusRepository getStatusRepository();
    
    public boolean cancelJob(UUID jobID);
    public boolean changeJobPriority(UUID jobID, int newPriority);
    public boolean retryJob(UUID jobID);

    public Collection<IJob> getJobs();

    /** The jobs not yet completed, cancelled or failed. */
    public Collection<IJob> getActiveJobs();

    public IJob findJob(JobInfo jobInfo);

    public void setStatusRepository(IJobStatusRepository repository);

    public void activateSubmittedJobs();

    public IAMAHost getAmaHost();

    public ActivityStatus getActivityStatus(boolean forceUpdate);
}
