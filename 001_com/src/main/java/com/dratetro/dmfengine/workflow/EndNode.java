/*
 * Terminal node of a workflow. isEndNode returns true, getCurrentState reports COMPLETED, and
 * executeSlice only logs, marks the node executed and returns false. When the garbage collector
 * finalizes the node, it deletes the temporary AAF files named in its parameters through
 * BaseWorkflowNode.cleanup.
 */
package com.dratetro.dmfengine.workflow;

import com.dratetro.dmfengine.IJob;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "endNode")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="endNode")
public class EndNode
        extends BaseWorkflowNode {

    private static final Logger logger = Logger.getLogger(EndNode.class.getName());
    @Override
    public int getPercentComplete() {
        return this.wasExecuted() ? 100 : 0;
    }

    public EndNode() {

    }

    public EndNode(IWorkflow workflow) {
        super(workflow);
    }

    @Override
    public boolean isEndNode() {
        logger.finest("calling EndNode.isEndNode");
        return true;
    }

    @Override
    public boolean executeSlice() {

        String pathClipName = null != this.getJobInfo() ? this.getJobInfo().getFullPathClipName() :
                this.outFlowParameters.getUncPath();
        logger.log(Level.INFO, "calling EndNode.executeSlice() for \"{0}\"", pathClipName);

        this.setExecuted(true);
        return false;
    }

    /**
     * Get method for the current state of the job processing.
     */
    @Override
    public IJob.State getCurrentState() {
        return IJob.State.COMPLETED;
    }

    @Override
    public void finalize() {
        try {
            super.finalize();
        } catch (Throwable ex) {
            Logger.getLogger(EndNode.class.getName()).log(Level.SEVERE,
                     "exception thrown in finalize: {0}", ex.getMessage());
        }
        // Runs even when super.finalize threw, because that exception is caught and only logged
        // above.
        this.cleanup();
    }

}
