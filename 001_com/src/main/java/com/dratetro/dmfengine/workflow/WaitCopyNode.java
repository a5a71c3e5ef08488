/*
 * Waits for an asynchronous copy job run by the shared copy service, which is keyed by the job key
 * from the in-flow parameters. Each call to executeSlice checks for completion once. While the job
 * is pending it records the percent complete, throws if the service reports an error or a negative
 * percentage, and otherwise sleeps a quarter second and returns false. When the service reports
 * the job complete, progress is set to 100 and the node reports finished.
 */
package com.dratetro.dmfengine.workflow;

import com.dratetro.dmfengine.IJob;
import com.dratetro.dmfengine.services.CopyServiceImpl;
import com.dratetro.dmfengine.services.ICopyService;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "waitCopyNode")
@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "waitCopyNode")
public class WaitCopyNode extends BaseWorkflowNode {

    private final static Logger logger = Logger.getLogger(WaitCopyNode.class.getName());
    /**
     * This static field is shared by every WaitCopyNode, so all nodes poll the same service
     * instance.
     */
    private static ICopyService copyService = CopyServiceImpl.getSingleton();

    /**
     * Excluded from XML, so a deserialized node starts at 0 until its first slice.
     */
    @XmlTransient
    private int percentComplete = 0;

    /**
     * Counts pending slices so that progress is logged only on every tenth call.
     */
    @XmlTransient
    private int callCounter = 0;

    public int getPercentComplete() {
        return percentComplete;
    }

    /**
     * Default constructor
     */
    public WaitCopyNode() {
    }

    /**
     * Constructor.
     *
     * @param workflow workfwlow associated with the activity
     */
    public WaitCopyNode(IWorkflow workflow) {
        super(workflow);
    }

    /**
     * Constructs the node for an operation group.
     *
     * @param workflow
     * @param operationGroupID
     */
    public WaitCopyNode(IWorkflow workflow, UUID operationGroupID) {
        super(workflow, operationGroupID);
    }

    @Override
    public boolean executeSlice() {

        String pathClipName = null != getJobInfo() ? getJobInfo().getFullPathClipName() : this.outFlowParameters.getUncPath();
        logger.log(Level.INFO, "calling WaitCopyNode.executeSlice() for \"{0}\"", pathClipName);

        String jobID = inFlowParameters.getJobKey();

        boolean completed = copyService.complete(jobID);
        if (!completed) {
            // The service's value is truncated to an int; a negative result is treated below as a
            // failure signal.
            percentComplete = (int) copyService.percentComplete(jobID);
            String copyErrorString = copyService.getError(jobID);
            // Either an error string or a negative percentage ends the wait with an exception. A
            // null error string is logged as unknown.
            if ((copyErrorString != null) || (percentComplete < 0)) {
                String validError = "unknown";
                if (copyErrorString != null) {
                    validError = copyErrorString;
                }
                logger.log(Level.SEVERE, "ERROR \"{0}\" waiting for copy job {1}, percent complete is {2}", new Object[]{validError, jobID, percentComplete});
                throw new IllegalStateException("Copy operation failed");
            } else {
                // log progress on every tenth call
                if (0 == (callCounter % 10)) {
                    logger.log(Level.INFO, "waiting for copy job {0}, percent complete is {1}", new Object[]{jobID, percentComplete});
                }
                callCounter++;
                try {
                    // Sleeping here keeps repeated slices from polling the service in a tight
                    // loop; an interrupt is re-flagged rather than propagated.
                    Thread.sleep(250);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
            return false;
        }
        logger.log(Level.INFO, "done waiting for copy job {0}", new Object[]{jobID});
        // Completion forces the reported progress to 100 regardless of the last polled value.
        percentComplete = 100;
        return true;
    }

    public IJob.State getCurrentState() {

        return IJob.State.WAIT_COPY_AMA;
    }

    @Override
    public int getPctMultiplier() {

        return 10;
    }

}
