/*
 * Runs the native AAF prep step on the job's first AMA AAF file and publishes the produced Avid
 * AAF path for this node's operation group in the outgoing flow parameters. executeSlice clears
 * any earlier Avid AAF entry for the group and prepares a per-job temp directory with a Creating
 * sub-directory. It restores or discards a split-transcode leftover, serializes the activity as
 * the prep options, and calls the native prep into Creating. It then moves the result up into the
 * per-job directory with retries. An activity must be set before executeSlice runs.
 */
package com.dratetro.dmfengine.workflow;

import com.dratetro.dmfengine.IJob;
import com.dratetro.dmfengine.appdata.profile.Activity;
import com.dratetro.dmfengine.natives.AAFPrepImpl;
import com.dratetro.dmfengine.util.WorkflowUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "transcodePrepNode")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "transcodePrepNode")
/**
 * Workflow node implementation that uses a native AAF prep library call to
 * do the work.
 */
public class TranscodePrepNode extends BaseWorkflowNode {

    private static final Logger logger = Logger.getLogger(TranscodePrepNode.class.
            getName());

    /**
     * Optional in the XML, but executeSlice dereferences it without a null check, so it must be
     * supplied by a constructor or setActivity before execution.
     */
    @XmlElement(name = "activity", required = false)
    private Activity activity = null;

    @Override
    public int getPercentComplete() {
        return wasExecuted() ? 100 : 0;
    }

    public TranscodePrepNode() {
        super();
    }

    public TranscodePrepNode(IWorkflow workflow) {
        super(workflow);
    }

    public TranscodePrepNode(IWorkflow workflow, Activity activity) {
        super(workflow);
        this.activity = activity;
    }

    public TranscodePrepNode(IWorkflow workflow, UUID operationGroupID, Activity activity) {
        super(workflow, operationGroupID);
        this.activity = activity;
    }

    @Override
    public boolean executeSlice() {
        String pathClipName = null != getJobInfo() ? getJobInfo().
                getFullPathClipName() : outFlowParameters.getUncPath();

        logger.
                log(Level.INFO,
                        "calling TranscodePrepNode.executeSlice() for \"{0}\"",
                        pathClipName);

        // Both parameter sets drop this group's entry first, so a failed run leaves no earlier
        // Avid AAF path for the group.
        inFlowParameters.removeAvidAAF(getOperationGroupID());
        outFlowParameters.removeAvidAAF(getOperationGroupID());

        File tempDir = new File(WorkflowUtils.tempAAFDirectoryPath);
        if (!tempDir.exists()) {
            boolean mkdir = tempDir.mkdir();
            if (!mkdir) {
                logger.
                        log(Level.SEVERE,
                                "cannot create temp output root directory {0}",
                                WorkflowUtils.tempAAFDirectoryPath);
            }
        }

        // Example: <temp root>/<originating ID>/ with a trailing separator; prep writes into <temp
        // root>/<originating ID>/Creating/.
        String outputDir = WorkflowUtils.tempAAFDirectoryPath + File.separator
                + getWorkflow().getJobInfo().getOriginatingID() + File.separator;
        
        String outputCreatDir = outputDir + "Creating" + File.separator;
        File outputCreatDirFile = new File(outputCreatDir);
        // mkdirs also creates the per-job directory. On failure it throws without running prep.
        if (!outputCreatDirFile.exists() && !outputCreatDirFile.mkdirs()) {
            logger.log(Level.SEVERE,
                            "cannot create output temp directory {0}",
                            outputCreatDir);
            throw new IllegalStateException("cannot create output temp directory " + outputCreatDir);
        }

        // In the split case, if the input AMA file is gone but a file with its name sits in
        // Creating, that file is moved back to the input path; otherwise the copy in Creating is
        // deleted. Errors here are only logged.
        if (activity.isConTranscodeSplit()) {
            Path path1 = Paths.get(inFlowParameters.getAmaAAFs().get(0));
            try {
                Path path2 = Paths.get(outputCreatDir + path1.getFileName());
                if (!Files.exists(path1) && Files.exists(path2)) {
                    Files.move(path2, path1);
                }
                else {
                    Files.deleteIfExists(path2);
                }
            } catch(Exception e) {
                logger.
                            log(Level.WARNING,
                                    "Exception move file from {0} to {1} with error: {2}",
                                    new Object[]{outputCreatDir + path1.getFileName(), inFlowParameters.getAmaAAFs().get(0), e.getMessage()});
            }
        }

	// The activity's XML becomes the options string for the native call; when serialization yields
	// null, an empty profileSettings document is used instead.
	String xmlOptions = activity.JAXBSerialize();
	if (null == xmlOptions) {
		xmlOptions = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><profileSettings/>";
		logger.log(Level.WARNING, "null profileSettings xml serialization, metadata may be incorrect after link operation");
	}

	// Only the first AMA file is prepped; extra entries produce a warning and are ignored, and an
	// empty list makes get(0) throw.
	if (inFlowParameters.getAmaAAFs().size() > 1) {
		logger.
                log(Level.WARNING,
                        "TranscodePrepNode expecting one input AMA file, got {0}",
                        Integer.valueOf(inFlowParameters.getAmaAAFs().size()));
        }


	logger.
		log(Level.FINE,
			"prepTranscodeAAF input is {0}, xmlOptions is {1}, outputDir is {2}",
			new Object[]{inFlowParameters.getAmaAAFs().get(0), xmlOptions, outputDir});

        // The returned array holds the produced file path at index 0, empty on failure, and an
        // error text at index 1 that is used in the exception.
        String[] result = AAFPrepImpl.getInstance().prepTranscodeAAF(inFlowParameters.getAmaAAFs().get(0),
						outputCreatDir, xmlOptions);
        
        if (result[0].isEmpty()) {
            throw new IllegalStateException(String.format("Transcode prep operation failed : %s", result[1]));
        }
        
        File fr = new File(result[0]);
        File to = new File(outputDir + fr.getName());
        
        // An existing target is deleted first, with up to 10 tries five seconds apart, and the
        // rename then gets the same 10 tries; a restored interrupt flag makes the later sleeps
        // throw at once.
        if (to.exists()) {
            for (int i=0; i < 10; i++) {
                if (to.delete())
                    break;
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) { Thread.currentThread().interrupt(); }		
            }
        }
        
        if (fr.exists()) {             
            for (int i=0; i < 10; i++) {
                if (fr.renameTo(to))
                    break;
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
		
            }
        } 
        else {
            logger.
                log(Level.SEVERE,
                        "File \"{0}\" not found. Transcode prep operation failed.",
                        result[0]);
        }
        
        // Success is judged only by the target existing afterwards; its absolute path then becomes
        // this group's Avid AAF. Both outcomes mark the node executed.
        if (to.exists()) {        
            outFlowParameters.setAvidAAF(getOperationGroupID(), to.getAbsolutePath());
            setExecuted(true);
            return true;
        }
        else {
            logger.
                log(Level.SEVERE,
                        "Can't move {0} to {1}",
                        new Object[]{result[0], to.getPath()});
            setExecuted(true);
            return false;
                
        }

    }

    @Override
    public IJob.State getCurrentState() {
        return IJob.State.PREPARE_TRANSCODE;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

}
