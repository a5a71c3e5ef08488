/*
 * Job manager that rejects a null JobInfo and otherwise hands the job to JobManagerImpl. The
 * exception is when addFakeJobs claims the job, and addFakeJobs returns false for every input, so
 * each job takes the normal path. addFakeJob would instead register a job directly in the
 * inherited jobs map and status repository, setting it to the state named by a string.
 */
package com.dratetro.mock.dmfengine;

import com.dratetro.dmfengine.IJob;
import com.dratetro.dmfengine.JobManagerImpl;
import com.dratetro.dmfengine.JobStatus;
import com.dratetro.dmfengine.appdata.JobInfo;

public class MockAutoJobMgrImpl extends JobManagerImpl {

    public MockAutoJobMgrImpl() {
        super();
    }

    @Override
    public void addJob(JobInfo jobInfo) throws Exception {
        // The null check runs before addFakeJobs, so neither path ever receives a null job.
        if (jobInfo == null) {
            throw new IllegalArgumentException("JobInfo is null");
        }

        if (!addFakeJobs(jobInfo)) {
            super.addJob(jobInfo);
        }
    }

    private boolean addFakeJobs(JobInfo jobInfo) {
        // fake jobs are currently disabled
        return false;
    }

    private void addFakeJob(JobInfo jobInfo, String status) {
        IJob job = jobFactory.createJob(jobInfo);
        // putIfAbsent keeps a job already registered under the same id. In that case the new job
        // object is not stored.
        jobs.putIfAbsent(jobInfo.getId(), job);

        JobStatus jobStatus = repository.GetByJobId(job.getJobInfo().getId());
        jobStatus.setErrorMessage("Fake job auto generated for testing");

        // The status string is matched against each state's toString. A string that matches none
        // leaves the job's state untouched and only saves the error message.
        if (IJob.State.COMPLETED.toString().equals(status)) {
            job.setState(IJob.State.COMPLETED);
            jobStatus.setCompleted();
            this.completeJob(job);
        } else if (IJob.State.CANCELLED.toString().equals(status)) {
            job.setState(IJob.State.CANCELLED);
            job.cancel();
        } else if (IJob.State.ERROR.toString().equals(status)) {
            job.setState(IJob.State.ERROR);
            jobStatus.setCompleted();
        }

        this.repository.Save(jobStatus);
    }
}
