/*
 * Starts the consolidate step on the external service. executeSlice checks that the AAF recorded
 * for this node's operation group in the input parameters exists. It then builds an
 * IMediaServiceJobInfo from the group ID, input parameters and activity, stores it in the output
 * parameters, sets its priority from the job and submits it through
 * getTranscodeConsolidateService().doRun. The node only launches the work and returns true once
 * the request is handed over. Exceptions during launch are rethrown as
 * ConsolidateFailedInContranscodeException when the activity asks for a transcode fallback,
 * otherwise as IllegalStateException.
 */
package com.dratetro.dmfengine.workflow;

import com.dratetro.dmfengine.IJob;
import com.dratetro.dmfengine.appdata.profile.Activity;
import com.dratetro.dmfengine.services.MixDownServiceJobInfo;
import com.dratetro.dmfengine.services.mediaservice.IMediaServiceJobInfo;

import java.io.File;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "launchConsolidateNode")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="launchConsolidateNode")
public class LaunchConsolidateNode
        extends BaseWorkflowNode {

    private final static Logger logger = Logger.getLogger(LaunchConsolidateNode.class.getName());
    @XmlElement(name="activity", required=false)
    private Activity activity = null;
    /**
     * Jumps from 0 to 100 once executeSlice returns, including the missing-input case that returns
     * false.
     */
    @Override
    public int getPercentComplete() {
        return this.wasExecuted() ? 100 : 0;
    }

    public LaunchConsolidateNode() { }

    public LaunchConsolidateNode(IWorkflow workflow, Activity activity) {
        super(workflow);
        this.activity = activity;
    }

    public LaunchConsolidateNode(IWorkflow workflow, UUID operationGroupID, Activity activity) {
        super (workflow, operationGroupID);
        this.activity = activity;
    }

    @Override
    public boolean executeSlice() {

        String pathClipName = null != this.getJobInfo() ? this.getJobInfo().getFullPathClipName() :
                this.outFlowParameters.getUncPath();

        try {
            // This runs inside the try, so an empty AMA AAF list throws here and is converted below.
            logger.log(Level.INFO, "launching consolidate on inputFile: {0}, outputFile: {1} for: {2}",
                    new Object[]{this.inFlowParameters.getAmaAAFs().get(0), this.inFlowParameters.getAvidAAF(this.getOperationGroupID()), pathClipName});
            //call Mixdown/Consolidate service
            // A missing Avid AAF for this group makes new File(null) throw. That happens inside
            // the try, so it is converted below.
            File input = new File(this.inFlowParameters.getAvidAAF(this.getOperationGroupID()));
            // A missing input file is not an exception: the node is marked executed and returns
            // false, so the fallback choice in the catch block is never reached.
            if (!input.exists()) {
                String msg = String.format("Input aaf file \"%s\" not found, consolidate cannot proceed",
                        this.inFlowParameters.getAvidAAF(this.getOperationGroupID()));
                logger.log(Level.SEVERE, msg);
                this.setExecuted(true);
                return false;
            }

            IMediaServiceJobInfo serviceJobInfo = MixDownServiceJobInfo.valueOf(this.getOperationGroupID(),
                      this.inFlowParameters, activity);
            // Stored before doRun, so the job info is already in the output parameters even if the
            // submission throws.
            this.outFlowParameters.setServiceJobInfo(serviceJobInfo);
            serviceJobInfo.setValue(IMediaServiceJobInfo.Priority, this.getWorkflow().getJobInfo().getPriority());
            logger.log(Level.FINE, "Calling JobImpl::startMixdown IMediaServiceJobInfo={0}",
                    new Object[]{serviceJobInfo.toString()});
            this.getWorkflow().getTranscodeConsolidateService().doRun(serviceJobInfo);
        } catch (Exception e) {
              // a transcode fallback is requested when consolidate fails
              boolean isContransError = false;
              // activity is null-checked here, so a node without an activity takes the
              // IllegalStateException path.
              if( this.activity != null && this.activity.getOutputDetail() != null &&
                  this.activity.getOutputDetail().getOutputConsolidateVideoProfile() != null &&
                  this.activity.getOutputDetail().getOutputConsolidateVideoProfile().isPerformTranscodeIfConsolidateFails() ) {
                     isContransError = true;
              }

              if(isContransError) {
                    // Only the message is kept; the original exception and its stack trace are not
                    // attached.
                    throw new ConsolidateFailedInContranscodeException(e.getMessage());
              }
              throw new IllegalStateException(e.getMessage());
        }
        this.setExecuted(true);
        return true;
    }

    /**
     * Get method for the current state of the job processing.
     */
    @Override
    public IJob.State getCurrentState() {
        return IJob.State.LAUNCH_CONSOLIDATE;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

}
