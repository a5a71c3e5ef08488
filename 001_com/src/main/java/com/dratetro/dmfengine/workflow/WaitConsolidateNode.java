/*
 * Waits for the shared transcode/consolidate service to finish a consolidate job by re-checking
 * its status on each call to executeSlice, which returns false while the job is still running.
 * Each progress check writes the service's percent-complete into this job's JobStatus record and
 * saves it to the repository. There are three failure cases: a null service status, an ERROR
 * status, or a missing JobStatus. In each one, the node first tries to delete the staged AAF copy
 * and drop its entry from the out-flow parameters, then throws. Which exception it throws depends
 * on the activity's consolidate profile. Once the service reports DONE, the node marks itself
 * executed and clears the AAF entry.
 */
package com.dratetro.dmfengine.workflow;

import com.dratetro.dmfengine.IJob;
import com.dratetro.dmfengine.JobStatus;
import com.dratetro.dmfengine.JobStatusFactory;
import com.dratetro.dmfengine.appdata.profile.Activity;
import com.dratetro.dmfengine.services.mediaservice.IMediaService;
import com.dratetro.dmfengine.services.mediaservice.IMediaServiceJobInfo;
import com.dratetro.dmfengine.util.WorkflowUtils;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/*! Manages waiting for consolidate operation completion */
@XmlRootElement(name = "waitConsolidateNode")
@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "waitConsolidateNode")
public class WaitConsolidateNode extends BaseWorkflowNode {

    private final static Logger logger = Logger.getLogger(WaitConsolidateNode.class.getName());

    /**
     * Optional XML element. executeSlice reads it to decide whether failures raise
     * ConsolidateFailedInContranscodeException instead of a plain runtime exception.
     */
    @XmlElement(name = "activity", required = false)
    private Activity activity = null;

    /**
     * returns only the pct complete from the consolidate service, no help from
     * current state etc...
     *
     * @return the progress of current operation.
     */
    public int getPercentComplete() {

        // The executed flag is only set once the service reports DONE, so this returns 0 for every
        // slice before completion.
        if (!this.wasExecuted()) {
            return 0;
        }
        // The service stores the percentage as a Double, and the cast truncates it, so 73.9 is
        // reported as 73.
        return (int) ((Double) getWorkflow().getTranscodeConsolidateService().getStatus().getValue(IMediaServiceJobInfo.JOB_PERCENT_COMPLETED)).longValue();
    }

    /**
     * Default c'tor.
     */
    public WaitConsolidateNode() {
    }

    /*!
     Constructor.
    
     @param workflow workflow associated with the node.
     */
    public WaitConsolidateNode(IWorkflow workflow) {
        super(workflow);
    }

    /**
     * Constructs the node for an operation group and activity.
     *
     * @param workflow
     * @param operationGroupID
     * @param activity
     */
    public WaitConsolidateNode(IWorkflow workflow, UUID operationGroupID, Activity activity) {
        super(workflow, operationGroupID);

        this.activity = activity;
    }

    /**
     * returns the sequence id of the job status, the caller must pass
     * getJobStatus().getJobId() value
     */
    protected synchronized int createAssociatedJobStatus(UUID jobId) {

        // Synchronized on this node. It reuses the stored status for the workflow's job, or builds
        // a new one, and returns that status's sequence ID.
        JobStatus jobStatus = getJobStatus();

        // This is only checked when assertions are enabled; otherwise the passed ID plays no part
        // in the result.
        assert (jobId == jobStatus.getJobId());

        return jobStatus.getJobSeqID();
    }

    protected JobStatus getJobStatus() {

        // The lookup is keyed by the workflow's job ID. A new status built below is not saved
        // here; executeSlice saves it after filling in progress.
        JobStatus jobStatus = getWorkflow().getJobStatusRepository().GetByJobId(getWorkflow().getJobInfo().getId());

        if (jobStatus == null) {
            jobStatus = JobStatusFactory.createStatus(getWorkflow().getJobInfo().getId(), getWorkflow().getJobInfo().getGroupID().toString());
            // The priority is held as a string and parsed, so a non-numeric value throws
            // NumberFormatException.
            jobStatus.setPriorityLevel(Integer.parseInt(getWorkflow().getJobInfo().getPriority()));
            jobStatus.setCurrentState(getWorkflow().getCurrentState());
        }

        return jobStatus;
    }

    @Override
    public boolean executeSlice() {

        // The name is only used for logging; it falls back to the UNC path of the out-flow
        // parameters when there is no job info.
        String pathClipName = null != getJobInfo() ? getJobInfo().getFullPathClipName() : this.outFlowParameters.getUncPath();
        logger.log(Level.INFO, "calling WaitConsolidateNode.executeSlice() for \"{0}\"", pathClipName);

        boolean isConTranscode = false;
        // The consolidate-to-transcode fallback applies only when the output detail and its
        // consolidate profile both exist and the profile asks for transcoding on failure.
        if (activity.getOutputDetail() != null && activity.getOutputDetail().getOutputConsolidateVideoProfile() != null
                && activity.getOutputDetail().getOutputConsolidateVideoProfile().isPerformTranscodeIfConsolidateFails()) {
            isConTranscode = true;
        }

        // get the consolidate service status, our job is to wait till it's finished
        IMediaServiceJobInfo serviceJobInfo = getWorkflow().getTranscodeConsolidateService().getStatus();
        // A null status means the service gave no answer, which the message below attributes to
        // the service not running.
        if (serviceJobInfo == null) {
            try {
                // The cleanup is wrapped in a catch-all so that any error while removing the
                // staged file cannot hide the failure being reported.
                String aaf = inFlowParameters.getAvidAAF(getOperationGroupID());
                if (null != aaf && !aaf.isEmpty()) {
                    Path aafPath = Paths.get(aaf);
                    // Only the file name of the recorded AAF path is kept and placed under the
                    // staging directory for the originating job, e.g. a/b/clip.aaf with
                    // originating ID U becomes <stage dir>/U/clip.aaf.
                    Path parent = Paths.get(WorkflowUtils.stageAvidDirectoryPath + File.separator + getWorkflow().getJobInfo().getOriginatingID().toString());
                    Path p = parent.resolve(aafPath.getFileName());
                    undoStagedAAF(p.toString());
                    outFlowParameters.removeAvidAAF(getOperationGroupID());
                }
            } catch (Exception e) {
            }
            String ErrMsg = "Null IMediaServiceJobInfo returned from TranscodeConsolidate service. It'd likely the service is not running. Please restart Avid Background Services";
            logger.log(Level.SEVERE, ErrMsg);

            // The caller can tell a consolidate failure that should lead to a transcode apart from
            // an ordinary failure by the exception type.
            if (isConTranscode) {
                throw new ConsolidateFailedInContranscodeException(ErrMsg);
            } else {
                throw new NullPointerException(ErrMsg);
            }
        }

        IMediaService.STATUS consolidateJobStatus = serviceJobInfo.getJobStatus();
        // An ERROR status follows the same cleanup as a null status, but the service's own job
        // message becomes the exception text.
        if (IMediaService.STATUS.ERROR == consolidateJobStatus) {
            try {
                String aaf = inFlowParameters.getAvidAAF(getOperationGroupID());
                if (null != aaf && !aaf.isEmpty()) {
                    Path aafPath = Paths.get(aaf);
                    Path parent = Paths.get(WorkflowUtils.stageAvidDirectoryPath + File.separator + getWorkflow().getJobInfo().getOriginatingID().toString());
                    Path p = parent.resolve(aafPath.getFileName());
                    undoStagedAAF(p.toString());
                    outFlowParameters.removeAvidAAF(getOperationGroupID());
                }
            } catch (Exception e) {
            }
            String ErrMsg = serviceJobInfo.getJobMessage();
            if (isConTranscode) {
                throw new ConsolidateFailedInContranscodeException(ErrMsg);
            } else {
                throw new RuntimeException(ErrMsg);
            }
        }

        // update our Job Status...
        JobStatus jobStatus = getJobStatus();
        if (jobStatus == null) {
            try {
                String aaf = inFlowParameters.getAvidAAF(getOperationGroupID());
                if (null != aaf && !aaf.isEmpty()) {
                    Path aafPath = Paths.get(aaf);
                    Path parent = Paths.get(WorkflowUtils.stageAvidDirectoryPath + File.separator + getWorkflow().getJobInfo().getOriginatingID().toString());
                    Path p = parent.resolve(aafPath.getFileName());
                    undoStagedAAF(p.toString());
                    outFlowParameters.removeAvidAAF(getOperationGroupID());
                }
            } catch (Exception e) {
            }
            String ErrMsg = "Can't obtain valid JobStatus for current job due to unexpected errors.";
            if (isConTranscode) {
                throw new ConsolidateFailedInContranscodeException(ErrMsg);
            } else {
                throw new RuntimeException(ErrMsg);
            }
        }
        // The stage work completed is set to the truncated service percentage, so the stored value
        // ranges from 0 to 100 rather than being a count of work units.
        jobStatus.setAmountOfStageWorkCompleted(((Double) serviceJobInfo.getValue(IMediaServiceJobInfo.JOB_PERCENT_COMPLETED)).longValue());
        jobStatus.setLastUpdateTime(0);
        // Saving on every slice keeps the repository's progress current even while the job is
        // still pending.
        getWorkflow().getJobStatusRepository().Save(jobStatus);

        logger.log(Level.INFO,
                "   {0} - {1}: {2}/{3} ({4}%)",
                new Object[]{jobStatus.getJobSeqID(), jobStatus.getCurrentStateName(), jobStatus.getAmountOfStageWorkCompleted(), jobStatus.getAmountOfStageWorkToBeCompleted(), jobStatus.getPercentComplete()});

        // Any status other than DONE or ERROR counts as still running. The workflow may update the
        // job from the service info, and the node reports unfinished.
        if (IMediaService.STATUS.DONE != consolidateJobStatus) {
            // we're still working. let's keep it cool and let's update the job status
            if (!getWorkflow().updateJobIfNeeded(serviceJobInfo)) {
                logger.log(Level.INFO, "waiting for update info to current consolidate job from TranscodeConsolidate service");
            }

            // return false to signal that we're still going strong
            return false;
        }

        // let's close up shop...
        this.setExecuted(true);
        // On success the AAF entry is removed from the out-flow parameters, but the staged file
        // itself is left in place.
        this.outFlowParameters.removeAvidAAF(getOperationGroupID());

        return true;
    }

    public IJob.State getCurrentState() {

        return IJob.State.WAIT_CONSOLIDATE;
    }

    @Override
    public int getPctMultiplier() {

        return 10;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Deletes a staged file, retrying while it may be held open, and then unregisters it from the
     * output file manager. If the parent folder is missing, it only logs and returns.
     */
    public void undoStagedAAF(String fullPathFile) {
        File f = new File(fullPathFile);
        File parent = f.getParentFile();

        if (!parent.exists()) {
            logger.log(Level.SEVERE, "Can't remove file \"{0}\", the folder containing it is missing", fullPathFile);
            return;
        }

        if (f.exists()) {
            // The delete is attempted at most 10 times with a 5-second sleep after each failure,
            // so a file that stays locked costs about 50 seconds. An interrupt stops the retries
            // early and restores the interrupt flag.
            int nRetries = 10;
            //  retry the removal, waiting 5 seconds between attempts, in case the file is still in use
            for (int i = 0; i < nRetries && !f.delete(); i++) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // This runs whether or not the delete succeeded, so the file is unregistered even if
            // it is still on disk.
            WorkflowUtils.getOutputFileManager().removeOutputFile(f.toPath());
            logger.log(Level.INFO, "Remove staged file \"{0}\"", fullPathFile);
        }
    }
}
