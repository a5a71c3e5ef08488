/*
 * Waits for the shared transcode/consolidate service to finish a transcode job, one status check
 * per call to executeSlice. Each check saves the service's percent-complete into this job's
 * JobStatus. A null status or an ERROR status triggers deletion of the staged AAF copy and its
 * out-flow entry, and then an exception. The node marks itself executed after its first successful
 * progress update, not only at DONE. It returns false until the service reports DONE, then clears
 * the AAF entry and returns true.
 */
package com.dratetro.dmfengine.workflow;

import com.dratetro.dmfengine.IJob;
import com.dratetro.dmfengine.JobStatus;
import com.dratetro.dmfengine.JobStatusFactory;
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
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "waitTranscodeNode")
@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "waitTranscodeNode")
public class WaitTranscodeNode extends BaseWorkflowNode {

    private final static Logger logger = Logger.getLogger(WaitTranscodeNode.class.getName());

    public int getPercentComplete() {
        // The executed flag is set after the first successful progress update in executeSlice.
        // From then on this reads the live service percentage, truncated to an int.
        if (!this.wasExecuted()) {
            return 0;
        }
        return (int) ((Double) getWorkflow().getTranscodeConsolidateService().getStatus().getValue(IMediaServiceJobInfo.JOB_PERCENT_COMPLETED)).longValue();
    }

    /**
     * Default c'tor.
     */
    public WaitTranscodeNode() {
    }

    /*!
     Constructor.

     @param workflow workflow associated with the node.
     */
    public WaitTranscodeNode(IWorkflow workflow) {
        super(workflow);
    }

    /**
     * Constructs the node for an operation group.
     *
     * @param workflow
     * @param operationGroupID
     */
    public WaitTranscodeNode(IWorkflow workflow, UUID operationGroupID) {
        super(workflow, operationGroupID);
    }

    protected JobStatus getJobStatus() {
        
        // The status is looked up by the workflow's job ID. If none exists, a new one is built
        // with the parsed priority and the workflow's current state, and it is saved later by
        // executeSlice.
        JobStatus jobStatus = getWorkflow().getJobStatusRepository().GetByJobId(getWorkflow().getJobInfo().getId());

        if (jobStatus == null) {
            jobStatus = JobStatusFactory.createStatus(getWorkflow().getJobInfo().getId(), getWorkflow().getJobInfo().getGroupID().toString());
            jobStatus.setPriorityLevel(Integer.parseInt(getWorkflow().getJobInfo().getPriority()));
            jobStatus.setCurrentState(getWorkflow().getCurrentState());
        }

        return jobStatus;
    }
    
    @Override
    public boolean executeSlice() {

        String pathClipName = null != getJobInfo() ? getJobInfo().getFullPathClipName() : this.outFlowParameters.getUncPath();
        logger.log(Level.INFO, "calling WaitTranscodeNode.executeSlice() for \"{0}\"", pathClipName);

        // get the transcode service status, our job is to wait till it's finished
        IMediaServiceJobInfo serviceJobInfo = getWorkflow().getTranscodeConsolidateService().getStatus();
        // A missing service status means there is nothing to track. The staged AAF cleanup below
        // swallows its own errors so that the NullPointerException is still thrown.
        if (serviceJobInfo == null) {
            try {
                String aaf = inFlowParameters.getAvidAAF(getOperationGroupID());
                if (null != aaf && !aaf.isEmpty()) {
                    Path aafPath = Paths.get(aaf);
                    // The staged copy lives under the staging directory in a folder named after
                    // the originating job ID, and it keeps only the file name of the recorded AAF
                    // path.
                    Path parent = Paths.get(WorkflowUtils.stageAvidDirectoryPath + File.separator + getWorkflow().getJobInfo().getOriginatingID().toString());
                    Path p = parent.resolve(aafPath.getFileName());
                    undoStagedAAF(p.toString());
                    outFlowParameters.removeAvidAAF(getOperationGroupID());
                }
            } catch (Exception e) {
            }
            logger.log(Level.SEVERE, "Null IMediaServiceJobInfo returned from TranscodeConsolidate service. It'd likely the service is not running. Please restart Avid Background Service");
            throw new NullPointerException("Null IMediaServiceJobInfo returned from TranscodeConsolidate service. It'd likely the service is not running. Please restart Avid Background Service");
        }

        IMediaService.STATUS consolidateJobStatus = serviceJobInfo.getJobStatus();
        // An ERROR status runs the same cleanup and then surfaces the service's job message as a
        // RuntimeException.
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
            throw new RuntimeException(serviceJobInfo.getJobMessage());
        }

        // update our Job Status...
        JobStatus jobStatus = getJobStatus();

        if (jobStatus == null) {
            throw new NullPointerException("Can't obtain valid JobStatus for current job due to unexpected errors.");
        }

        // The stage work completed holds the truncated service percentage, for example 58.6 is
        // stored as 58.
        jobStatus.setAmountOfStageWorkCompleted(((Double) serviceJobInfo.getValue(IMediaServiceJobInfo.JOB_PERCENT_COMPLETED)).longValue());
        jobStatus.setLastUpdateTime(0);
        getWorkflow().getJobStatusRepository().Save(jobStatus);

        logger.log(Level.INFO
                , "   {0} - {1}: {2}/{3} ({4}%)"
                , new Object[]{jobStatus.getJobSeqID(), jobStatus.getCurrentStateName(), jobStatus.getAmountOfStageWorkCompleted(), jobStatus.getAmountOfStageWorkToBeCompleted(), jobStatus.getPercentComplete()});

        // Setting the flag before the DONE check lets getPercentComplete report progress while the
        // transcode is still running.
        this.setExecuted(true);

        // Any status other than DONE counts as in progress. The workflow gets a chance to update
        // the job from the service info before the node reports unfinished.
        if (IMediaService.STATUS.DONE != consolidateJobStatus) {
            // we're still working. let's keep it cool and let's update the job status
            if (!getWorkflow().updateJobIfNeeded(serviceJobInfo)) {
                logger.log(Level.INFO, "waiting for update info to current transcode job from TranscodeConsolidate service");
            }

            // return false to signal that we're still going strong
            return false;
        }

        // On DONE, only the out-flow AAF entry is removed; the staged file itself is not deleted
        // on success.
        this.outFlowParameters.removeAvidAAF(getOperationGroupID());
        return true;
    }

    @Override
    public IJob.State getCurrentState() {

        return IJob.State.WAIT_TRANSCODE;
    }

    @Override
    public int getPctMultiplier() {

        return 10;
    }

    /**
     * The staged file is removed only if its parent folder exists. Deletion is retried up to 10
     * times with 5-second sleeps, and the file is then unregistered from the output file manager
     * even if the delete never succeeded.
     */
    public void undoStagedAAF(String fullPathFile) {
        File f = new File(fullPathFile);
        File parent = f.getParentFile();

        if (!parent.exists()) {
            logger.log(Level.SEVERE, "Can't remove file \"{0}\", the folder containing it is missing", fullPathFile);
            return;
        }

        if (f.exists()) {
            int nRetries = 10;
            //  retry the removal, waiting 5 seconds between attempts, in case the file is still in use
            for (int i = 0; i < nRetries && !f.delete(); i++) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ex) {
                    // Restores the interrupt flag and abandons further delete attempts, falling
                    // through to the unregister step.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            WorkflowUtils.getOutputFileManager().removeOutputFile(f.toPath());
            logger.log(Level.INFO, "Remove staged file \"{0}\"", fullPathFile);
        }
    }
}
