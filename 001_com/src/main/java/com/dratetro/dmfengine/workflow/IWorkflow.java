package com.dratetro.dmfengine.workflow;

import com.dratetro.dmfengine.IJob;
import com.dratetro.dmfengine.IJobStatusRepository;
import com.dratetro.dmfengine.appdata.JobInfo;
import com.dratetro.dmfengine.services.IExternalService;
import com.dratetro.dmfengine.services.mediaservice.IMediaServiceJobInfo;

import java.util.List;

/**
 * Nodes reach job info, the consolidate service and sibling nodes through this interface.
 * BaseWorkflowNode.getJobInfo returns null when no workflow is set.
 */
public interface IWorkflow {

    /**
     * Executes a "slice" of this job.
     * @return true if job should execute again immediately (it isn't finished), otherwise return false.
     */
    boolean executeSlice();
    /**
     * Returns a success flag, like executeSlice's continuation flag.
     */
    boolean cancel();

    /**
     * Get method for the current state of the job processing.
     */
    IJob.State getCurrentState();

    /**
     * Returns true if the job encountered an error.
     */
    boolean isError();

    String getErrorMessage();

    /**
     * Returns true if the job has completed.
     */
    boolean isCompleted();

    int getPercentComplete();

    /**
     * Getter for job info object
     */
    JobInfo getJobInfo();

    /**
     * Getter for job workflow nodes
     */
    List<IWorkflowNode> getWorkflowNodes();

    /**
     * Inserts the nodes of a subworkflow into this Workflow.
     * @param subWorkflow
     */
    void insertSubWorkflow(IWorkflow subWorkflow);

    /**
     * Returns the service responsible for executing jobs created from this workflow.
     */
    IExternalService getTranscodeConsolidateService();

    IJobStatusRepository getJobStatusRepository();
    boolean updateJobIfNeeded (IMediaServiceJobInfo jobInfo);
    boolean retry();
}
