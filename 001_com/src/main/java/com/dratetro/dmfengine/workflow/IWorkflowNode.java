package com.dratetro.dmfengine.workflow;

import com.dratetro.dmfengine.IJob;
import com.dratetro.dmfengine.appdata.JobInfo;

/**
 * A single step of a workflow. It receives inputs from the previous node and hands its outputs on
 * to the next one.
 */
public interface IWorkflowNode {

    /**
     * Initialize the node
     * 
     * @return a flag if init succeeded properly
     */
    boolean initialize();
    
    /**
     * Must be called after no-argument construction, otherwise getJobInfo returns null and nodes
     * that dereference the workflow fail.
     */
    void setWorkflow(IWorkflow workflow);

    /**
     * Execute this node
     */
    boolean executeSlice() throws Exception, UnsupportedOperationException;
    
    /**
     * EndNode is the only node shown that returns true.
     */
    boolean isEndNode();

    /**
     * Set method for input flow parameters
     *
     * @param inParameters
     */
    void setInFlowParameters(NodeFlowParameters inParameters);

    /**
     * Get method for input flow parameters
     *
     * @return inParameters
     */
    NodeFlowParameters getInFlowParameters();

    /**
     * Set method for output flow parameters
     *
     * @param outParameters
     */
    void setOutFlowParameters(NodeFlowParameters outParameters);

    /**
     * Get method for output flow parameters
     *
     * @return outParameters
     */
    NodeFlowParameters getOutFlowParameters();

    /**
     * Get method for the current state of the job processing.
     */
    IJob.State getCurrentState();

    /**
     * The nodes shown return only 0 or 100, depending on whether they have executed.
     */
    int getPercentComplete();

    /**
     *
     * If you want the interrogator to apply more weight to a node's percent complete, use this.
     */
    int getPctMultiplier();

    /**
     * Use for jobInfo retrieval
     */
    JobInfo getJobInfo ();
}
