/*
 * Supplies the default behaviour shared by the workflow nodes. Each node holds an input and an
 * output NodeFlowParameters, a link back to its IWorkflow, an executed flag and an operation group
 * UUID. initialize has the output parameters copyFrom the input ones, so a node that does no work
 * still passes its data on. executeSlice and getCurrentState throw UnsupportedOperationException
 * here and must be overridden by subclasses. getJobInfo delegates to the workflow when one is
 * attached, and cleanup deletes from disk the files that both parameter sets name.
 */
package com.dratetro.dmfengine.workflow;

import com.dratetro.dmfengine.IJob;
import com.dratetro.dmfengine.appdata.JobInfo;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BaseWorkflowNode implements IWorkflowNode {

    private static final Logger logger = Logger.getLogger(
            BaseWorkflowNode.class.getName());
    /**
     * Default operation group for nodes built without one. ConsolidatePrepNode and
     * LaunchConsolidateNode use the group ID as the key for the per-group AAF path, so all nodes
     * left on this default share one key.
     */
    public static final UUID anonymousGroupID =
            UUID.fromString("00000000-0000-0000-0000-000000000000");
    public static final UUID wildcardGroupID =
            UUID.fromString("ea358100-4268-4d9d-90f6-39c1f634b467");

    /**
     * Both parameter sets start as fresh instances rather than null, so passIn2Out and cleanup can
     * run before any setter is called.
     */
    protected NodeFlowParameters inFlowParameters =
            new NodeFlowParameters();
    protected NodeFlowParameters outFlowParameters =
            new NodeFlowParameters();
    private IWorkflow workflow = null;
    private boolean executed = false;
    private UUID operationGroupID = anonymousGroupID;

    public BaseWorkflowNode () { }
    public BaseWorkflowNode(IWorkflow workflow) {
        this.workflow = workflow;
    }
    public BaseWorkflowNode(IWorkflow workflow, UUID operationGroupID) {
        this.workflow = workflow;
        this.operationGroupID = operationGroupID;
    }

    /**
     * Executes one slice of this node.
     */
    @Override
    public boolean executeSlice() throws Exception, UnsupportedOperationException {
        // Subclasses must override this; a node left on the base implementation fails as soon as
        // it is run.
        throw new UnsupportedOperationException("Not supported in base class.");
    }

    @Override
    public boolean isEndNode() {
        // Of the nodes shown, only EndNode overrides this to return true.
        return false;
    }

    /**
     * Set method for input flow parameters
     *
     * @param inParameters
     */
    @Override
    public void setInFlowParameters(NodeFlowParameters inParameters) {
        this.inFlowParameters = inParameters;
    }

    /**
     * Get method for input flow parameters
     *
     * @return inParameters
     */
    @Override
    public NodeFlowParameters getInFlowParameters() {
        return this.inFlowParameters;
    }

    /**
     * Set method for output flow parameters
     *
     * @param outParameters
     */
    @Override
    public void setOutFlowParameters(NodeFlowParameters outParameters) {
        this.outFlowParameters = outParameters;
    }

    /**
     * Get method for output flow parameters
     *
     * @return outParameters
     */
    @Override
    public NodeFlowParameters getOutFlowParameters() {
        return this.outFlowParameters;
    }

    // a general method for passing data to next one
    public void passIn2Out() {
        // Later writes that executeSlice makes to outFlowParameters land on top of the values
        // copied here.
        this.outFlowParameters.copyFrom(this.inFlowParameters);
    }

    // a general method for initialization
    @Override
    public boolean initialize() {
        // Forwards the input before any executeSlice runs and always reports success.
        passIn2Out();
        return true;
    }


    /**
     * Get method for the current state of the job processing.
     */
    @Override
    public IJob.State getCurrentState() {
        throw new UnsupportedOperationException("Not supported.");
    }

    public IWorkflow getWorkflow() {
        return workflow;
    }

    @Override
    public int getPercentComplete() {
        // Nodes that don't override this report 0 however far they have got.
        int pctComplete = 0;
        return pctComplete;
    }

    @Override
    public int getPctMultiplier() {
        // A weight of 1 is the neutral value for the multiplier described on IWorkflowNode.
        return 1;
    }

    @Override
    public void setWorkflow (IWorkflow workflow) {
        this.workflow = workflow;
    }

    /**
     * Deletes each file whose path is a value in the map, which is keyed by operation group. Paths
     * that no longer exist are skipped, and the map itself is left unchanged.
     */
    private void cleanupFileMap(Map<UUID,String> map) {
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            String filePath = (String) pairs.getValue();
            File amaFile = new File(filePath);
            if (amaFile.exists()) {
                logger.log(Level.INFO, "Removing {0}", amaFile.getAbsolutePath());
                amaFile.delete();
            }
        }
    }

    /**
     * Removes the temporary AAF files named by both parameter sets: the getAmaAAFs list and the
     * per-group getAvidAAFs map. Because initialize copies in to out, the same path can appear in
     * both sets; the exists check makes the second pass skip files already deleted.
     */
    public void cleanup() {
        for (String path : this.inFlowParameters.getAmaAAFs()) {
            File amaFile = new File(path);
            if (amaFile.exists()) {
                logger.log(Level.INFO, "Removing {0}", amaFile.getAbsolutePath());
                amaFile.delete();
            }
        }
        for (String path : this.outFlowParameters.getAmaAAFs()) {
            File amaFile = new File(path);
            if (amaFile.exists()) {
                logger.log(Level.INFO, "Removing {0}", amaFile.getAbsolutePath());
                amaFile.delete();
            }
        }
        cleanupFileMap(this.inFlowParameters.getAvidAAFs());
        cleanupFileMap(this.outFlowParameters.getAvidAAFs());
    }

    /**
     * @return the executed
     */
    public boolean wasExecuted() {
        return executed;
    }

    /**
     * @param executed the executed to set
     */
    public void setExecuted(boolean executed) {
        this.executed = executed;
    }

    public UUID getOperationGroupID() {
        return operationGroupID;
    }

    public void setOperationGroupID(UUID operationGroupID) {
        this.operationGroupID = operationGroupID;
    }

    @Override
    public JobInfo getJobInfo(){
        // Returns null when no workflow is attached, as with a node built by the no-arg
        // constructor. The executeSlice methods then fall back to the output UNC path for their
        // log text.
        if (null != this.workflow) {
            return this.workflow.getJobInfo();
        }
        return null;
    }
}
