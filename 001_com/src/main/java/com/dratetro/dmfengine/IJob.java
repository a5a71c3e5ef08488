/*
 * Declares a job that runs in slices through execSlice and carries its JobInfo, a State, a queue
 * time, a sequence id and a priority, with cancel, retry and dead transitions and resource
 * release.
 */
package com.dratetro.dmfengine;

import com.dratetro.dmfengine.appdata.JobInfo;

public interface IJob  {

    void execSlice();

    JobInfo getJobInfo();

    /**
     * The private constructor limits states to the constants below, so states can be compared by
     * identity. Because each constant is one static instance, it is shared by every job.
     */
    public static class State {
        private final String name;
        /**
         * Not final: setWaitTime changes the delay for every job using that state, since the
         * instances are shared.
         */
        private long waitTime;
        /**
         * All constants shown pass 0 here.
         */
        private final long timeOut;
        private final int weight;

        /**
         * The three end states share weight 100, the highest. UNASSIGNED has 0 and SUBMITTED has
         * 1.
         */
        public static final State ERROR = new State("error",0,0,100);
        public static final State CANCELLED = new State("cancelled", 0,0,100);
        public static final State COMPLETED = new State("completed", 0, 0, 100);
        public static final State STAGE_AAF = new State("stage AMA AAF", 0, 0, 10);
        public static final State STAGE_AVID = new State("stage Avid AAF", 0, 0, 10);
        public static final State LINK_AMA = new State("link AMA", 0L, 0L, 10);
        public static final State LAUNCH_COPY_AMA = new State("launch copy AMA", 0, 0, 10);
        /**
         * Only WAIT_COPY_AMA (500) and the two in-progress wait states (5000) start with a nonzero
         * waitTime.
         */
        public static final State WAIT_COPY_AMA = new State("wait copy AMA", 500, 0, 10);
        public static final State PREPARE_TRANSCODE = new State("preparing for transcode", 0, 0, 30);
        public static final State WAIT_TRANSCODE = new State("transcode in-progress", 5000, 0, 10);
        public static final State LAUNCH_TRANSCODE = new State("launch transcode", 0, 0, 8);
        public static final State PREPARE_CONSOLIDATE = new State("preparing for consolidate", 0, 0, 30);
        public static final State WAIT_CONSOLIDATE = new State("consolidate in-progress", 5000, 0, 10);
        public static final State LAUNCH_CONSOLIDATE = new State("launch consolidate", 0, 0, 8);
        public static final State SPLIT_CLIPS = new State("split clips", 0, 0, 8);
        public static final State STARTED = new State("started", 0L, 0L, 2);
        public static final State SUBMITTED = new State("submitted", 0, 0, 1);
        public static final State UNASSIGNED = new State("unassigned", 0, 0, 0);

        /**
         * Arguments in order are the display name, the initial waitTime, the timeout and the
         * ordering weight.
         */
        private State(String name, long waitTime, long timeOut, int weight) {
            this.name = name;
            this.waitTime = waitTime;
            this.timeOut = timeOut;
            this.weight = weight;
        }

        // Ordering weight.
        public int getWeight() { return this.weight; }

        /**
         * The state name serves as the job's display text.
         */
        @Override
        public String toString() { return this.name; }

        // Effective throttle delay.
        public void setWaitTime(long wt) { this.waitTime = wt; }

        // Time allotted in this state.
        public long getTimeOut() { return this.timeOut; }

        // Effective throttle delay.
        public long getWaitTime() { return this.waitTime; }
    }

    /**
	 * Returns the current state of the job.
	 */
	public State getState();

    /**
     	 * Sets the State of the IJob.
     * @param state the new state
     */
	public void setState(State state);
	
	/**
	 * Get the time this job was queued for processing.
	 */
	public long getJobQueuedTime();
	
	/**
	 * Set the time this job was queued for processing.
	 */
	public void setJobQueuedTime(long time);

	public void cancel();
	
	public void retry();

	public void dead();

	public int getJobSeqID();
	
	public int getPriorityLevel();
	
	public void setPriorityLevel(int useServicePriority);
	
	public void releaseResources();

	public boolean isCancelled();

}
