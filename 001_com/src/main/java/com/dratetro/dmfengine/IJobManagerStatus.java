/*
 * Read-only job counts: completed, active, submitted and queued.
 */
package com.dratetro.dmfengine;

public interface IJobManagerStatus
{

    public int getNumberOfCompletedJobs();

    public int getNumberOfActiveJobs();

    public int getNumberOfSubmittedJobs();

    public int getNumberOfQueuedJobs();
}
