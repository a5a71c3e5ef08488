package com.dratetro.dmfengine;

import java.util.Date;
import java.util.UUID;

/**
 * Stores the status of a job as Job object is processed
 *
 */
public class JobStatus implements Cloneable {

    /**
     * A new ID is made per instance, but clone copies it. The repository keys on this ID, so
     * saving a copy replaces the same entry.
     */
    protected final UUID ID = UUID.randomUUID();
    protected final int jobSeqID;
    protected final UUID jobId;
    protected String groupId;
    protected Date startTime;
    protected Date endTime;
    protected String errorMessage;
    protected int version; // incremented on each save to the repository
    protected String currentStateName;
    /**
     * Nothing in this class changes the stage total, so setCompleted sets the work done to 100
     * unless a subclass alters it.
     */
    protected long amountOfStageWorkToBeCompleted = 100;
    protected long amountOfStageWorkCompleted = 0;
    protected int priorityLevel = 50;
    protected long lastUpdateTime = 0;
    private IJob.State currentState;
    private int percentComplete;
    private boolean filter = false;

    /**
     * Construct a JobStatus object and initialize time
     *
     * @param parentJobId
     * @param humanReadablePlaybackId
     * @param groupId
     */
    public JobStatus(UUID parentJobId, int humanReadablePlaybackId, String groupId) {
        this.jobId = parentJobId;
        this.jobSeqID = humanReadablePlaybackId;
        this.groupId = groupId;
        // setCurrentState resets stage progress only when the state changes. Since the current
        // state starts as null, UNASSIGNED always counts as a change here.
        started();
        this.setCurrentState(IJob.State.UNASSIGNED);
    }

    /**
     * @return ID of this JobStatus object
     */
    public UUID getID() {
        return this.ID;
    }

    /**
     * @return the stage of this JobStatus object
     */
    public IJob.State getCurrentState() {
        return currentState;
    }

    /**
     * @return the JobId of this JobStatus object (ID of job parent)
     */
    public UUID getJobId() {
        return this.jobId;
    }

    /**
     * @return the humanReadablePlaybackId of this JobStatus object
     */
    public int getJobSeqID() {
        return this.jobSeqID;
    }

    /**
     * @return the current state name
     */
    public String getCurrentStateName() {
        return currentStateName;
    }

    /**
     * @return the playback group ID
     */
    public String getGroupId() {
        return this.groupId;
    }

    /**
     * @return the start time of this JobStatus object
     */
    public java.util.Date getStartTime() {
        return this.startTime;
    }

    /**
     * Initialize time and error message
     */
    protected void started() {
        this.startTime = new java.util.Date();
        this.endTime = null;
        this.errorMessage = "";
        this.currentStateName = "";
    }

    /**
     * @return the end time of this JobStatus object
     */
    public java.util.Date getEndTime() {
        return this.endTime;
    }

    /**
     * Return the error message of this JobStatus object
     *
     * @return the error message
     */
    public String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * Sets the message to the contents of the <code>ex.getMessage()</code> and
     * sets the job to completed.
     *
     * @param ex the exception which will be used to set the error message
     */
    public void setErrorMessage(Throwable ex) {
        this.errorMessage = ex.getMessage();
        // Falls back to toString when the exception has no message. Unlike the String overload,
        // this also marks the job completed.
        if (this.errorMessage == null) {
            this.errorMessage = ex.toString();
        }
        setCompleted();
    }

    /**
     * Set the error message
     *
     * @param errorMessage an error message
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Return the status of the job. This is not for the original input job,
     * which may be broken into several parallel "jobs".
     *
     * @return the percentComplete
     */
    public int getPercentComplete() {
        return percentComplete;
    }

    /**
     * Whether is job is completed or not.
     *
     * @return <code>true</code> if the job is completed, false otherwise
     */
    public boolean isCompleted() {
        // Only exactly 100 counts; percentComplete is not capped by setPercentComplete.
        return percentComplete == 100;
    }

    /**
     * Set the job to completed
     */
    public void setCompleted() {
        this.percentComplete = 100;
        this.amountOfStageWorkCompleted = this.amountOfStageWorkToBeCompleted;
        this.endTime = new java.util.Date();
    }

    /**
     * Set the stage of the JobStatus object; the stage progress is reset when
     * the state changes.
     *
     * @param state the stage value to set
     */
    public void setCurrentState(IJob.State state) {
        // Setting the same state again keeps progress. A changed state must not be null, since its
        // name is taken from it.
        if (this.currentState != state) // reset progress
        {
            this.amountOfStageWorkCompleted = 0; // assume 0
            this.currentState = state;
            this.currentStateName = state.toString();
        }
    }

    /**
     * Return the amount of job completed for this stage
     *
     * @return the amount of job completed
     */
    public long getAmountOfStageWorkCompleted() {
        return this.amountOfStageWorkCompleted;
    }

    /**
     * Set the amount of job completed
     *
     * @param v the amount of job completed
     */
    public void setAmountOfStageWorkCompleted(long v) {
        // The update time is always refreshed, but zero or negative amounts are ignored. Only a
        // state change resets progress to 0.
        this.lastUpdateTime = System.currentTimeMillis();
        if (v > 0) {
            this.amountOfStageWorkCompleted = v;
        }
    }

    /**
     * Return the amount of job to be completed for this stage
     *
     * @return the amount of job to be completed
     */
    public long getAmountOfStageWorkToBeCompleted() {
        return this.amountOfStageWorkToBeCompleted;
    }

    /**
     * @return the lastUpdateTime
     */
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * @param time the lastUpdateTime to set
     */
    public void setLastUpdateTime(long time) {
        this.lastUpdateTime = time;
    }

    /**
     * Returns a shallow copy of this object.
     */
    @Override
    public Object clone() {
        // The Date fields, ID and version are shared or copied as they are.
        try {
            JobStatus deepCopy = (JobStatus) super.clone();
            return deepCopy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }

    /**
     * @return the priorityLevel
     */
    public int getPriorityLevel() {
        return priorityLevel;
    }

    /**
     * @param priorityLevel the priorityLevel to set
     */
    public void setPriorityLevel(int priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    /**
     * @param percentComplete the percentComplete to set
     */
    public void setPercentComplete(int percentComplete) {
        this.percentComplete = percentComplete;
    }

    /**
     * @return the filter
     */
    public boolean isFilter() {
        return filter;
    }

    /**
     * @param filter the filter to set
     */
    public void setFilter(boolean filter) {
        this.filter = filter;
    }
}
