/*
 * Runs one job as a sequence of workflow slices and mirrors its progress into a JobStatus record
 * held in a status repository. The constructor builds a SimpleWorkflowImpl around a transcode
 * service instance and then creates the status record, which getJobStatus also recreates on demand
 * unless the job is dead. A scheduler calls execSlice repeatedly; each slice first acts on the
 * volatile retry, cancel and dead flags set by other threads, then enforces the state's timeout
 * and wait, then advances the workflow. Failures become the ERROR state, and the finally block of
 * execSlice writes state changes back to the repository.
 */
package com.dratetro.dmfengine;

import com.dratetro.dmfengine.appdata.JobInfo;
import com.dratetro.dmfengine.services.IExternalService;
import com.dratetro.dmfengine.services.MixDownServiceJobInfo;
import com.dratetro.dmfengine.services.mediaservice.IMediaService;
import com.dratetro.dmfengine.services.mediaservice.IMediaServiceJobInfo;
import com.dratetro.dmfengine.services.mediaservice.MediaServiceFactory;
import com.dratetro.dmfengine.util.IResourceManager;
import com.dratetro.dmfengine.util.STPUtil;
import com.dratetro.dmfengine.workflow.IWorkflow;
import com.dratetro.dmfengine.workflow.SimpleWorkflowImpl;
import com.dratetro.dmfservice.IServiceProperties;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JobImpl implements IJob, ICancelable, IRetryable, IRemovable {
    protected static final Logger s_Logger = Logger.getLogger(JobImpl.class.getPackage().getName());

    protected JobInfo jobInfo;
    protected State state;
    /**
     * Zero means timing for the current state has not begun; handleTimeOut sets it on the first
     * slice after a state change.
     */
    protected long currentStateStartTime = 0;
    protected int deliveryErrorRetry = 1;
    /**
     * Wall-clock milliseconds taken at construction unless overwritten through setJobQueuedTime.
     */
    protected long queuedTime = 0l;

    protected IJobStatusRepository statusRepository;
    protected IExternalService      transcodeConsolidateService;
    protected IWorkflow             workflow = null;
    /**
     * The three flags are written by cancel, retry and dead from other threads and read at the
     * start of the next slice, hence volatile.
     */
    protected volatile boolean cancelled = false;
    protected volatile boolean retry = false;
    protected volatile boolean dead = false;
    protected List<String> errors;

    protected IResourceManager resource;

    protected int jobSeqID;

    protected STPUtil.WorkingFile currentWorkingFile = new STPUtil.WorkingFile();

    protected IServiceProperties properties;

    @AssistedInject
    public JobImpl(@Assisted JobInfo jobInfo, IJobStatusRepository statusRepository, IExternalService externalService) {

        this.queuedTime = System.currentTimeMillis();
        this.jobInfo = JobInfo.makeUnique(jobInfo);

        this.state = State.UNASSIGNED;

        // A manual job is its own originator
        if (jobInfo.getKind().equals("manual")) {
            // The originating ID is set on the JobInfo passed in; a non-manual job without one
            // gets a random UUID so later code never sees null.
            jobInfo.setOriginatingID(jobInfo.getId());
        } else if (jobInfo.getOriginatingID() == null) {
            s_Logger.log(Level.WARNING, "Job {0} has no originating ID, using a random ID", new Object[] {jobInfo.getId()});
            jobInfo.setOriginatingID(UUID.randomUUID());
        }

        this.statusRepository = statusRepository;
        assert statusRepository != null;
        this.transcodeConsolidateService = externalService.newInstance(MediaServiceFactory.ServiceID.Transcode.toString());

        // Needs this.jobInfo and transcodeConsolidateService already assigned, since the workflow
        // is built from both.
        this.workflow = CreateWorkflowFromJobInfo();

        // Creates status record in database, this must be last.
        this.jobSeqID = createAssociatedJobStatus(this.jobInfo.getId());
    }

    public int getJobSeqID() {
        return jobSeqID;
    }

    public long getJobQueuedTime() {
        return queuedTime;
    }

    public void setJobQueuedTime(long newNumber) {
        this.queuedTime = newNumber;
    }

    /**
     * Properties arrive by setter injection after the constructor, so this must run only after
     * injection or the service receives null.
     */
    protected void verifyInput(JobInfo inJobInfo) throws UnknownHostException {
        s_Logger.log(Level.FINE, "Calling JobImpl::verifyInput for:{0}", new Object[] {jobSeqID});
        STPUtil.checkNotNull(inJobInfo.getProfileID(), "Source Reference");
        transcodeConsolidateService.setProperties(this.properties);
    }

    /**
     * A workflow error is turned into an exception so that execSlice records ERROR. Otherwise the
     * job state follows the workflow's: a finished workflow is COMPLETED unless it was cancelled.
     */
    protected void doExecSlice() throws Exception {
        // Retry or cancel requests, the state timeout and the state wait all run before the
        // workflow slice, so a timeout throws before any work is done in that slice.
        handleRetryAndCancelRequests();
        boolean done = workflow.executeSlice();
        if (workflow.isError()) {
            throw new IllegalStateException(workflow.getErrorMessage());
        } else if (done && !workflow.getCurrentState().equals(State.CANCELLED)) {
            setCompleted();
        } else {
            State nextState = workflow.getCurrentState();
            if (nextState != this.state) {
                transitionToNextState(nextState);
            }
        }
    }

    protected void transitionToNextState(State desiredNextState) {
        this.currentStateStartTime = 0l;
        this.state = desiredNextState;
    }

    public void execSlice() {
        try {
            doExecSlice();
        } catch (Throwable ex) {
            s_Logger.log(Level.SEVERE, "Exception while calling doExecSlice: {0}", ex.getMessage());

            // A dead job's state and record are left untouched; the finally block still runs but
            // getJobStatus will not recreate a deleted record.
            if (dead) {
                return;
            }

            // The pre-error state is captured before overwriting so the formatted message can name
            // the state the job failed in.
            IJob.State currentState = getState();
            this.state = State.ERROR;
            JobStatus jobStatus = getJobStatus();
            if (jobStatus == null) return;
            String formattedErrorMessage = STPUtil.formatErrorMessage(ex, currentState, resource);
            jobStatus.setErrorMessage(formattedErrorMessage);
            jobStatus.setCompleted();
            saveJobStatusAndLogStateTransition(jobStatus);
        } finally {
            JobStatus jobStatus = getJobStatus();
            if (jobStatus != null) {
                // Percent is set on the record object every slice; this block writes it to the
                // repository only when the state also changed.
                jobStatus.setPercentComplete(workflow.getPercentComplete());
            }
            if (jobStatus != null && jobStatus.getCurrentState() != this.state) {
                jobStatus.setCurrentState(this.state);
                saveJobStatusAndLogStateTransition(jobStatus);
            }
        }
    }

    protected void handleSubmittedJob() {
        this.state = State.STARTED;
    }

    protected void handleUnassignedJob() {
        assert false;
    }

    protected void handleUnknownJobState() {
        assert false;
        this.state = State.ERROR;
    }

    /**
     * Writes the current job state (CANCELLED when reached through handleRetryAndCancelRequests)
     * and marks the record completed.
     */
    protected void setCancelledJobStatusToCompleted() {
        JobStatus jobStatus = statusRepository.GetByJobId(getJobInfo().getId());
        assert jobStatus != null;
        IJob.State currentState = getState();
        if (currentState != null) {
            jobStatus.setCurrentState(currentState);
        }
        jobStatus.setCompleted();
        saveJobStatusAndLogStateTransition(jobStatus);
    }

    public JobInfo getJobInfo() {
        return jobInfo;
    }

    /**
     * Relies on getJobStatus creating and saving a record when the repository has none, then
     * returns the sequence ID the repository assigned.
     */
    protected synchronized int createAssociatedJobStatus(UUID jobId) {
        JobStatus jobStatus = getJobStatus();
        assert jobId == jobStatus.getJobId();
        return jobStatus.getJobSeqID();
    }

    public synchronized State getState() {
        return this.state;
    }

    public synchronized void setState(State state) {
        this.state = state;
    }

    protected void setCompleted() {
        this.state = State.COMPLETED;
        JobStatus jobStatus = getJobStatus();
        if (jobStatus == null) return;
        s_Logger.log(Level.FINE, "Job set to COMPLETED: {0}", new Object[] { jobSeqID });
        jobStatus.setCurrentState(this.state);
        jobStatus.setCompleted();
        saveJobStatusAndLogStateTransition(jobStatus);
    }

    /**
     * Lazily recreates a missing record with the group, priority and current state; once dead is
     * set it only looks up and may return null, which every caller checks. A non-numeric priority
     * string throws NumberFormatException here.
     */
    protected JobStatus getJobStatus() {
        JobStatus jobStatus = statusRepository.GetByJobId(jobInfo.getId());
        if (jobStatus == null && ! dead) {
            jobStatus = JobStatusFactory.createStatus(jobInfo.getId(), jobInfo.getGroupID().toString());
            jobStatus.setPriorityLevel(Integer.parseInt(jobInfo.getPriority()));
            jobStatus.setCurrentState(this.state);
            saveJobStatusAndLogStateTransition(jobStatus);
        }
        return jobStatus;
    }

    protected void saveJobStatusAndLogStateTransition(JobStatus jobStatus) {
        JobStatus oldStatus = statusRepository.GetByJobId(jobInfo.getId());
        // A transition is logged only when a previous record exists and its state name differs;
        // the first save of a new record is not logged.
        if (oldStatus != null && ! jobStatus.getCurrentStateName().equals(oldStatus.getCurrentStateName())) {
            s_Logger.log(Level.INFO, "         {0}: {1} ==> {2} {3}%", new Object[] { jobSeqID, oldStatus.getCurrentStateName(),
                    jobStatus.getCurrentStateName(),
                    jobStatus.getPercentComplete() });
        }
        statusRepository.Save(jobStatus);
    }

    /**
     * Only raises a flag; the actual cancellation happens on the next slice in
     * handleRetryAndCancelRequests, and it overrides a pending retry.
     */
    public void cancel() {
        this.cancelled = true;
        this.retry = false;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void releaseResources() {
        s_Logger.log(Level.INFO, ">>>>releaseResources for job:{0}", jobSeqID);
        // Only a job marked dead has its status record deleted; the working files are cleaned only
        // after successful completion.
        if (this.dead) {
            this.statusRepository.Delete(statusRepository.GetByJobId(jobInfo.getId()));
        }

        if(transcodeConsolidateService != null) {
            transcodeConsolidateService.cleanUp();
        }

        if(this.state == State.COMPLETED) {
            currentWorkingFile.cleanUp(properties);
        }
    }

    public void retry() {
        this.retry = true;
        this.cancelled = false;
    }

    /**
     * Setting dead before calling getJobStatus prevents that call from creating a new record, so
     * it merely fetches the existing one.
     */
    public void dead() {
        this.retry = false;
        this.cancelled = false;
        this.dead = true;
        JobStatus jobStatus = getJobStatus();
        if (jobStatus == null) return;

        Logger.getLogger(JobImpl.class.getName()).log(Level.INFO, "Removing job {0}", new Object[] {jobSeqID});
    }

    public boolean isCancelable() {
        // Based on the workflow's state, not the job's: cancelable in every state except COMPLETED
        // and ERROR.
        if (this.workflow.getCurrentState().equals(State.COMPLETED) || this.workflow.getCurrentState().equals(State.ERROR)){
            return false;
        } else {
            return true;
        }
    }

    public boolean isRetryable() {
        // Retry is allowed only when the workflow is CANCELLED or in ERROR.
        if (this.workflow.getCurrentState().equals(State.CANCELLED)) {
            return true;
        }
        else {
            if(!this.workflow.getCurrentState().equals(State.ERROR)){
                return false;
            } else {
                return true;
            }
        }
    }

    public boolean isRemovable() {
        // Unlike the two checks above, this one uses the job's own state: removable once
        // COMPLETED, ERROR or CANCELLED.
        if (this.getState().equals(State.COMPLETED) || this.getState().equals(State.ERROR) || this.getState().equals(State.CANCELLED)) {
            return true;
        } else {
            return false;
        }
    }

    protected void handleRetryAndCancelRequests() {

        // Priority order is dead, then retry, then cancel; retry and cancel return early, skipping
        // the timeout and wait checks for that slice.
        if (dead) {
            return;
        } else if (retry) {
            // The flag is cleared first so the restart happens once even if this slice later
            // fails.
            retry = false;
            this.state = State.STARTED;
            JobStatus jobStatus = getJobStatus();
            if (jobStatus == null) return;
            jobStatus.started();
            jobStatus.setCurrentState(this.state);
            saveJobStatusAndLogStateTransition(jobStatus);
            workflow.retry();
            s_Logger.log(Level.INFO, "Job {0}: {1} RETRYED", new Object[] {jobSeqID, jobInfo.getId().toString()});
            return;
        } else if (cancelled) {
            cancelAnyWaitingStates();
            // The state is set to CANCELLED before the workflow is cancelled and before the record
            // is saved, so the record stores CANCELLED.
            this.state = State.CANCELLED;
            workflow.cancel();
            setCancelledJobStatusToCompleted();
            cancelled = false;
            s_Logger.log(Level.INFO, "Job {0}: {1} CANCELLED", new Object[] {jobSeqID, jobInfo.getId().toString()});
            return;
        }

        handleTimeOut();
        handleWait();
    }

    void handleTimeOut() {
        // A non-positive timeout disables the check; transitionToNextState resets the start time,
        // so each state is timed afresh. Example: timeout 60000, start 1000, a slice at 61001
        // gives elapse 60001 and throws, which execSlice turns into ERROR.
        if (state.getTimeOut() > 0) {
            long now = System.currentTimeMillis();

            if (currentStateStartTime == 0) {
                currentStateStartTime = now;
            } else {
                long elapseTime = now - currentStateStartTime;
                if (elapseTime > state.getTimeOut()) {
                    s_Logger.log(Level.SEVERE, "{0} time out! StartTime:{1} TimeOut:{2} elapseTime:{3}",
                            new Object[]{state.toString(), currentStateStartTime, state.getTimeOut(), elapseTime});
                    throw new RuntimeException(state.toString() + " time out");
                }
            }
        }
    }

    void handleWait() {
        if (state.getWaitTime() > 0) {
            JobStatus jobStatus = getJobStatus();
            if (jobStatus == null) return;
            // With no recorded update the full wait is used; otherwise only the remainder.
            // Example: last update 10000, wait 5000, now 12000 gives 3000 ms of sleep on the
            // calling thread.
            long waitTime = (jobStatus.getLastUpdateTime() == 0) ? state.getWaitTime() :
                    (jobStatus.getLastUpdateTime() + state.getWaitTime() - System.currentTimeMillis());
            if (waitTime > 0) {
                try {
                    s_Logger.log(Level.FINE, "Entering state:{0} wait (ms):{1}", new Object[]{this.state, waitTime});
                    Thread.sleep(waitTime);
                } catch (InterruptedException ie) {
                    // keep the interrupt visible to the caller
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    void cancelAnyWaitingStates() {
        try {
            // The service is cancelled only once the job has moved past STARTED or UNASSIGNED; any
            // failure is logged and swallowed so cancellation continues.
            if (this.getState() != State.STARTED && this.getState() != State.UNASSIGNED) {
                s_Logger.log(Level.INFO, "Cancelling mixdown/deliver: {0}", jobSeqID);
                transcodeConsolidateService.cancel();
            }
        } catch (Throwable ex) {
            s_Logger.log(Level.INFO, "Cancelling waiting state: {0}", ex.getMessage());
        }
    }

    public int getPriorityLevel() {
        // Throws NumberFormatException if the stored priority string is not an integer.
        return Integer.parseInt(jobInfo.getPriority());
    }

    public void setPriorityLevel(int priority) {
        jobInfo.setPriority(String.valueOf(priority));
        // Only an existing record is updated; unlike getJobStatus this never creates one.
        JobStatus jobStatus = statusRepository.GetByJobId(jobInfo.getId());
        if (jobStatus != null) {
            jobStatus.setPriorityLevel(priority);
            statusRepository.Save(jobStatus);
        }
    }

    protected void checkOnMixdown() throws FileNotFoundException {
        s_Logger.log(Level.FINE, "Calling JobImpl::checkOnMixdown for:{0}", new Object[] {jobSeqID});
        IMediaServiceJobInfo mixDownJobInfo = 
                transcodeConsolidateService.getStatus();

        IMediaService.STATUS mixDownJobStatus = mixDownJobInfo.getJobStatus();
        // A service ERROR is thrown so execSlice records the job as ERROR with the service's
        // message.
        if(IMediaService.STATUS.ERROR == mixDownJobStatus) {
            throw new RuntimeException(mixDownJobInfo.getJobMessage());
        }

        JobStatus jobStatus = getJobStatus();
        if (jobStatus == null) return;

        // The service reports percent as a Double that is truncated, e.g. 42.7 becomes 42.
        jobStatus.setAmountOfStageWorkCompleted(((Double)mixDownJobInfo.getValue(IMediaServiceJobInfo.JOB_PERCENT_COMPLETED)).longValue());
        // Zero makes the next handleWait sleep the state's full wait time before polling again.
        jobStatus.setLastUpdateTime(0l);
        statusRepository.Save(jobStatus);

        s_Logger.log(Level.INFO, "   {0} - {1}: {2}/{3} ({4}%)", new Object[] {
                jobSeqID, jobStatus.getCurrentStateName(),
                jobStatus.getAmountOfStageWorkCompleted(),
                jobStatus.getAmountOfStageWorkToBeCompleted(),
                jobStatus.getPercentComplete() });

        if(IMediaService.STATUS.DONE == mixDownJobStatus) {
            // On DONE the service result names a file listing the produced AAF files; it is read
            // and closed before the listed paths are checked.
            File tcResultFile = new File((String) mixDownJobInfo.getValue(IMediaServiceJobInfo.JOB_RESULT));
            currentWorkingFile.setFile(tcResultFile);

            FileInputStream fis = new FileInputStream(tcResultFile);
            MixDownServiceJobInfo.AAFFileList result;
            try {
                result = MixDownServiceJobInfo.toMixDownAAFResultList(fis);
            } finally {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }

            s_Logger.log(Level.INFO, " start processing stream result {0}", tcResultFile.getAbsolutePath());

            ArrayList<File> transcodeOutputFiles = new ArrayList<>();

                    for (String resultPath : result.getAafFilePaths()) {
                        // Newlines are stripped from each listed path; a missing file aborts with
                        // FileNotFoundException, which fails the slice.
                        File aafResultFile = new File(resultPath.replace("\n", ""));

                        s_Logger.log(Level.INFO, " start processing aafResultFile {0}", aafResultFile);
                        if (!aafResultFile.exists()) {
                            throw new FileNotFoundException("Transcode result file not found:" + aafResultFile);
                        }
                        transcodeOutputFiles.add(aafResultFile);
                    }
                    // Replaces the working file set with the produced files so releaseResources
                    // cleans them after completion.
                    currentWorkingFile.setFiles(transcodeOutputFiles);
        }
        else {
            // While the service is still running, the job's priority is pushed to it if it
            // changed.
            updateJobIfNeeded(transcodeConsolidateService, mixDownJobInfo);
        }
    }

    private boolean updateJobIfNeeded(IExternalService service, IMediaServiceJobInfo info)
    {
        // Priorities are compared as strings; the service is only called when the job has a
        // non-empty priority that differs, and its boolean result is returned.
        String existingPriority = (String) info.getValue(IMediaServiceJobInfo.Priority);

        if(!STPUtil.isNullOrEmpty(jobInfo.getPriority()) &&
                !jobInfo.getPriority().equals(existingPriority)){
            s_Logger.log(Level.INFO, " start setting job with new priority:{0}", jobInfo.getPriority());
            return service.setPriority(Integer.parseInt(jobInfo.getPriority()));
        }
        return false;
    }

    protected void queuedService(IExternalService service, State desiredNextState) throws Exception {
        s_Logger.log(Level.FINE, "Calling JobImpl::queuedService for:{0}", jobSeqID);
        IMediaServiceJobInfo serviceJobInfo = 
                service.getStatus();

        IMediaService.STATUS serviceJobStatus = serviceJobInfo.getJobStatus();
        JobStatus jobStatus = getJobStatus();
        // Resetting the update time makes the next wait use the full wait time.
        if (jobStatus != null) jobStatus.setLastUpdateTime(0l);
        double percentCompleted = (Double) serviceJobInfo.getValue(IMediaServiceJobInfo.JOB_PERCENT_COMPLETED);

        // The job advances once the service reports any progress or any status other than
        // PROCESSING, so DONE and ERROR also advance it.
        if (percentCompleted > 0.0 || serviceJobStatus != IMediaService.STATUS.PROCESSING) {
            transitionToNextState(desiredNextState);
        } else {
            updateJobIfNeeded(service, serviceJobInfo);
        }
    }

    @Inject
    public void setResource(IResourceManager resource) {
        this.resource = resource;
    }

    @Inject
    void setProperties(IServiceProperties props) {
        this.properties = props;
    }

    /**
     * Gives the workflow the same service instance and repository the job uses, so both act on one
     * service job and one record.
     */
    private IWorkflow CreateWorkflowFromJobInfo() {

        SimpleWorkflowImpl resultWorkflow =
                new SimpleWorkflowImpl(this.jobInfo, transcodeConsolidateService);

        resultWorkflow.setStatusRepository(statusRepository);
        return resultWorkflow;
    }
}
