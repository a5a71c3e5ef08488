/*
 * Creates JobStatus records, each given a process-wide sequence number.
 */
package com.dratetro.dmfengine;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Creates job status objects
 *
 */
public class JobStatusFactory {

    private static final AtomicLong playbackJobCounter = new AtomicLong();

    /**
     * Counts from 1: the first call returns 1, the next 2, across all threads.
     */
    static int nextCounter() {
        return (int) playbackJobCounter.getAndIncrement() + 1;
    }

    public static JobStatus createStatus(UUID jobID, String groupID) {
        JobStatus jobStatus = new JobStatus(jobID, JobStatusFactory.nextCounter(), groupID);
        IJob.State defaultState = IJob.State.UNASSIGNED;
        return jobStatus;
    }
}
