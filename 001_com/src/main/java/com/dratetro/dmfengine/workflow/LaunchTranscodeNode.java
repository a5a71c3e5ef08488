/*
 * A workflow node that, in one slice, starts a transcode for its operation group. It first checks
 * that the Avid AAF file stored for that group in the incoming flow parameters exists on disk. If
 * it does, the node builds a MixDownServiceJobInfo from the group ID, the incoming parameters and
 * the activity, and stores it in the outgoing parameters. It then copies the workflow job's
 * priority onto it and hands it to the workflow's transcode consolidate service. Both paths mark
 * the node executed, and the boolean result tells them apart. The activity is kept as a JAXB field
 * element.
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

@XmlRootElement(name = "launchTranscodeNode")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "launchTranscodeNode")
public class LaunchTranscodeNode extends BaseWorkflowNode {
    private static final Logger logger = Logger.getLogger(LaunchTranscodeNode.class.getName());

    @XmlElement(name = "activity", required=false)
    private Activity activity = null;

    @Override
    public int getPercentComplete() {
        // Progress has only two values: 0 until executeSlice marks the node executed, then 100,
        // even when the input file was missing.
        return wasExecuted() ? 100 : 0;
    }

    /**
     * A no-argument constructor lets JAXB create the node when unmarshalling; the workflow and the
     * activity stay unset.
     */
    public LaunchTranscodeNode() {
    }

    LaunchTranscodeNode(final IWorkflow workflow, final Activity activity) {
        super(workflow);
        this.activity = activity;
    }

    LaunchTranscodeNode(final IWorkflow workflow, final UUID operationGroupID, final Activity activity) {
        super(workflow, operationGroupID);
        this.activity = activity;
    }

    public LaunchTranscodeNode(final IWorkflow workflow) {
        super(workflow);
    }

    @Override
    public boolean executeSlice() {
        // This label is used only for logging: it prefers the job info's full clip path and
        // otherwise falls back to the outgoing UNC path.
        final String pathClipName = null != getJobInfo()
            ? getJobInfo().getFullPathClipName()
            : outFlowParameters.getUncPath();
        // Reading element 0 means the incoming AMA AAF list must be non-null and non-empty here,
        // or this log call throws before the file check runs.
        logger.log(Level.INFO, "launching transcode on inputFile: {0}, outputFile: {1} for: {2}",
            new Object[] {inFlowParameters.getAmaAAFs().get(0),
                inFlowParameters.getAvidAAF(getOperationGroupID()), pathClipName});

        // check to see if the input file really exists, if not log an error and mark the node executed
        if (!new File(inFlowParameters.getAvidAAF(getOperationGroupID())).exists()) {
            // The node is marked executed before returning false, so getPercentComplete reports
            // 100 although no service job was started.
            String msg = String.format("Input aaf file \"%s\" not found, transcode cannot process",
                inFlowParameters.getAvidAAF(getOperationGroupID()));
            logger.log(Level.SEVERE, msg);
            setExecuted(true);
            return false;
        }
        IMediaServiceJobInfo serviceJobInfo = MixDownServiceJobInfo.valueOf(
            getOperationGroupID(), inFlowParameters, activity);
        outFlowParameters.setServiceJobInfo(serviceJobInfo);
        // Priority is set after the job info is stored in the outgoing parameters and before it is
        // handed to the service.
        serviceJobInfo.setValue(IMediaServiceJobInfo.Priority,
            getWorkflow().getJobInfo().getPriority());
        logger.log(Level.FINE, "Calling JobImpl::startMixdown IMediaServiceJobInfo={0}",
            serviceJobInfo.toString());
        getWorkflow().getTranscodeConsolidateService().doRun(serviceJobInfo);
        // The executed flag is set only after doRun returns, so an exception from the service
        // leaves the node unexecuted.
        setExecuted(true);
        return true;
    }

    @Override
    public IJob.State getCurrentState() {
        return IJob.State.LAUNCH_TRANSCODE;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(final Activity activity) {
        this.activity = activity;
    }
}
