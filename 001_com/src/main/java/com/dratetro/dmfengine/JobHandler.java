/*
 * Runnable that runs one slice of a job, then hands the job to JobManagerImpl.postExecHandler, in
 * that order.
 */
package com.dratetro.dmfengine;

public class JobHandler implements Runnable {

	private final IJob job;
	private final JobManagerImpl jobManager;

	public JobHandler(IJob job, JobManagerImpl jobManager) {
		this.job = job;
		this.jobManager = jobManager;
	}

	@Override
	public void run() {
		job.execSlice();

		jobManager.postExecHandler(job);
	}

}
