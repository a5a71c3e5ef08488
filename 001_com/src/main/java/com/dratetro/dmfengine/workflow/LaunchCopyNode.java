/*
 * Submits a request through the ICopyService singleton to copy the clip at the input UNC path into
 * the activity's destination folder. It records the returned request ID as the output job key and
 * the destination path as the output UNC path, for the nodes that follow. When the media folder
 * manager marks the job's folder as a volume, the destination name is built from the volume name
 * and the current time instead of the source file name. Failures are logged and rethrown
 * unchanged.
 */
package com.dratetro.dmfengine.workflow;

import com.dratetro.dmfengine.IJob;
import com.dratetro.dmfengine.appdata.amamediafolder.AMAMediaFolder;
import com.dratetro.dmfengine.appdata.profile.Activity;
import com.dratetro.dmfengine.services.CopyServiceImpl;
import com.dratetro.dmfengine.services.ICopyService;
import com.dratetro.dmfengine.util.WorkflowUtils;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "launchCopyNode")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="launchCopyNode")
public class LaunchCopyNode
        extends BaseWorkflowNode {

    private static final Logger logger = Logger.getLogger(LaunchCopyNode.class.getName());
    /**
     * Kept out of XML binding. The field initializer fetches the singleton again for every node
     * built, including one built by the no-arg constructor.
     */
    @XmlTransient
    private ICopyService copyService = CopyServiceImpl.getSingleton();
    @XmlElement(name="activity", required=false)
    private Activity activity = null; 
    @Override
    public int getPercentComplete() {
        return this.wasExecuted() ? 100 : 0;
    }

    public LaunchCopyNode() { }

    public LaunchCopyNode(IWorkflow workflow) {
        super(workflow);
    }

    public LaunchCopyNode(IWorkflow workflow, Activity activity) {
        super(workflow);
        this.activity = activity;
    }

    @Override
    public boolean executeSlice() throws Exception, UnsupportedOperationException {

        String pathClipName = null != this.getJobInfo() ? this.getJobInfo().getFullPathClipName() :
                this.outFlowParameters.getUncPath();

        logger.log(Level.INFO, "calling LaunchCopyNode.executeSlice() for \"{0}\"", pathClipName);
        
        try {
            // Submit copy request
            // Gets destination path from job activity detail object
            String outDir = this.activity.getDestinationDetail().getFilesystemPath();
            Path inPath = Paths.get(this.inFlowParameters.getUncPath());
            
            UUID jobOrigId = this.getWorkflow().getJobInfo().getOriginatingID();
            
            AMAMediaFolder folder = WorkflowUtils.getAmaMediaFolderManager().getAMAMediaFolder(jobOrigId);
            // Example: with destination /dest and input /src/clip.mxf, the output is
            // /dest/clip.mxf. For a volume folder named Card1 it becomes /dest/Card1 followed by a
            // space and the formatted time.
            String outFileName = outDir + File.separator;
            // isVolume returns an int, and only the value 1 selects volume naming. A null folder
            // falls back to the input file name.
            if(null != folder && folder.isVolume() == 1) {
                outFileName += createVolumeCopyDestinationName(folder.getVolumeName());
                logger.log(Level.INFO, "volume path computed: {0}", outFileName);
            }
            else {
                outFileName += inPath.getFileName().toString();
            }

            Path outPath = Paths.get(outFileName);

            String copyRequestID = this.copyService.submitCopyRequest(inPath, outPath);
            // The request ID becomes the job key, and the UNC path now points at the destination,
            // so later nodes work on the copy.
            this.outFlowParameters.setJobKey(copyRequestID);
            this.outFlowParameters.setUncPath(outFileName);
        } catch (UnsupportedOperationException uoe) {
            logger.log(Level.SEVERE, "failed to submit copy request: {0}", uoe.getMessage());
            throw uoe;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "exception submitting copy request: {0}", e.getMessage());
            throw e;
        }
        this.setExecuted(true);
        return true;
    }

    /**
     * Get method for the current state of the job processing.
     */
    @Override
    public IJob.State getCurrentState() {
        return IJob.State.LAUNCH_COPY_AMA;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    
    private String createVolumeCopyDestinationName(String volumeName) {
        String volume = "Volume";
        // A null or empty volume name falls back to "Volume".
        if(null != volumeName && !volumeName.isEmpty()) {
            volume = volumeName;
        }
        Date dNow = new Date( );
        // Uses dots in the time, which keeps the name free of colons, and a 12-hour clock with an
        // AM/PM marker.
        SimpleDateFormat ft = new SimpleDateFormat ("MMM_dd_yyyy hh.mm.ss aa");

        return volume + " " + ft.format(dNow);
    }

}
