/*
 * Marks the start of a workflow: executeSlice only logs the clip path, taken from the job info
 * when present and otherwise from the outgoing UNC path. It then sets the node executed and
 * reports success, with STARTED as its state.
 */
package com.dratetro.dmfengine.workflow;

import com.dratetro.dmfengine.IJob;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "startNode")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "startNode")
/**
 * Starting node of a workflow.
 * 
 */
public class StartNode extends BaseWorkflowNode {

    private static final Logger logger = Logger.getLogger(StartNode.class.
            getName());

    @Override
    public int getPercentComplete() {
        // Jumps from 0 to 100 once executeSlice has run, since the node has no partial work.
        return wasExecuted() ? 100 : 0;
    }

    public StartNode() {
        super();
    }

    public StartNode(IWorkflow workflow) {
        super(workflow);
    }

    @Override
    public boolean executeSlice() {
        if (null != getJobInfo()) {
            logger.log(Level.INFO, "calling StartNode.executeSlice(): {0}",
                    getJobInfo().getFullPathClipName());
        } else {
            logger.log(Level.INFO, "calling StartNode.executeSlice(): {0}",
                    outFlowParameters.getUncPath());
        }
        
        setExecuted(true);
        return true;
        
    }

    @Override
    public IJob.State getCurrentState() {
        return IJob.State.STARTED;
    }

}
