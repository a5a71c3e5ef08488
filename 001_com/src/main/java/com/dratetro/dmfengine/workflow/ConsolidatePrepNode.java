/*
 * Prepares an AAF for consolidation. executeSlice hands the first input AMA AAF and the serialized
 * activity settings to the native AAFPrepImpl library, which writes its result into a per-job
 * "Creating" staging folder under WorkflowUtils.tempAAFDirectoryPath. The produced file is then
 * moved up one level into the job folder. It is recorded in outFlowParameters under this node's
 * operation group ID, the same per-group key that LaunchConsolidateNode reads from its input
 * parameters. On a library failure, the activity's transcode-if-consolidate-fails setting decides
 * between ConsolidateFailedInContranscodeException and a plain IllegalStateException.
 */
package com.dratetro.dmfengine.workflow;

import com.dratetro.dmfengine.IJob;
import com.dratetro.dmfengine.appdata.profile.Activity;
import com.dratetro.dmfengine.natives.AAFPrepImpl;
import com.dratetro.dmfengine.util.WorkflowUtils;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB field access writes the activity field as the activity element.
 */
@XmlRootElement(name = "consolidatePrepNode")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="consolidatePrepNode")
public class ConsolidatePrepNode
        extends BaseWorkflowNode {

    private static final Logger logger = Logger.getLogger(ConsolidatePrepNode.class.getName());
    @XmlElement(name="activity", required=false)
    private Activity activity = null;
    @Override
    public int getPercentComplete() {
        // Progress is binary: 0 until executeSlice returns, then 100 whether it returned true or
        // false. A thrown exception leaves it at 0.
        return this.wasExecuted() ? 100 : 0;
    }
    /**
     * Kept out of both JAXB and XStream, so a restored node always starts with backup off.
     */
    @XmlTransient
    @XStreamOmitField
    private boolean toBackupAAF = false;

    public ConsolidatePrepNode() {
    }

    public ConsolidatePrepNode(IWorkflow workflow) {
        super(workflow);
    }

    public ConsolidatePrepNode(IWorkflow workflow, UUID operationGroupID, Activity activity) {
        super (workflow, operationGroupID);
        this.activity = activity;
    }


    public ConsolidatePrepNode(IWorkflow workflow, Activity activity) {
        super(workflow);
        this.activity = activity;
    }

    @Override
    public boolean executeSlice() {

        // The job info supplies the clip name for logging; without a workflow the output UNC path
        // is used instead.
        String pathClipName = null != this.getJobInfo() ? this.getJobInfo().getFullPathClipName() :
                this.outFlowParameters.getUncPath();
        logger.log(Level.INFO, "calling ConsolidatePrepNode.executeSlice() for \"{0}\"", pathClipName);


        // Clears any earlier result for this group from both sets first, so a path from a previous
        // run isn't left behind if this run fails.
        this.inFlowParameters.removeAvidAAF(this.getOperationGroupID());
        this.outFlowParameters.removeAvidAAF(this.getOperationGroupID());

        String tempRoot = WorkflowUtils.tempAAFDirectoryPath;
        File rootDir = new File(tempRoot);
        // Only the root is created here, with mkdir, and a failure is just logged. The mkdirs call
        // below creates any missing parents anyway and is the check that throws.
        if ( !rootDir.exists()) {
            boolean mkdir = rootDir.mkdir();
            if(!mkdir) {
                logger.log(Level.SEVERE, "cannot create temp output root directory {0}", tempRoot);
            }
        }
        // Example: with root /tmp/aaf and originating ID X, the job folder is /tmp/aaf/X/ and the
        // library writes into /tmp/aaf/X/Creating/.
        String outputDir = tempRoot + File.separator + this.getWorkflow().getJobInfo().getOriginatingID() + File.separator ;
        String outputCreatDir = outputDir+"Creating"+File.separator;
        File outputDirFile = new File(outputCreatDir);
        if ( !outputDirFile.exists()) {
            boolean mkdir = outputDirFile.mkdirs();
            if(!mkdir) {
                logger.log(Level.SEVERE, "cannot create output temp directory {0}", outputCreatDir);
                throw new IllegalStateException("cannot create output temp directory " + outputCreatDir);
            }
        }

        // Optional backup of the first input AMA AAF into the staging folder, keeping its
        // attributes and overwriting an earlier copy. Copy errors are only logged, so the prep
        // still runs.
        if(isToBackupAAF()) {
            Path source = Paths.get(inFlowParameters.getAmaAAFs().get(0));
            try {
                Path target = Paths.get(outputCreatDir + source.getFileName());
                if (Files.exists(source)) {
                    Files.copy(source, target, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception copy file from {0} to {1} with error: {2}",
                        new Object[]{inFlowParameters.getAmaAAFs().get(0), outputCreatDir + source.getFileName(), e.getMessage()});
            }
        }

        // The activity settings reach the native library as XML. A null serialization is replaced
        // by an empty profileSettings document so the call can still proceed.
        String xmlOptions = activity.JAXBSerialize();
        if(null == xmlOptions){
            xmlOptions = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><profileSettings/>";
            logger.log(Level.WARNING, "null profileSettings xml serialization, metadata may be incorrect after link operation");
        }

        // NOTE/Limitation: only the first input object will be properly used
        // by the AAF Prep library.
        if(this.inFlowParameters.getAmaAAFs().size() > 1) {
            logger.log(Level.WARNING, "ConsolidatePrepNode expecting one input AMA file, got {0}", this.inFlowParameters.getAmaAAFs().size());
        }

        logger.log(Level.FINE, "prepConsolidateAAF input is {0}, xmlOptions is {1}, outputDir is {2}",
                new Object[]{this.inFlowParameters.getAmaAAFs().get(0), xmlOptions, outputDir});

        // The library returns a string array. Element 0 is the path of the produced file and is
        // empty on failure; element 1 then carries the error text.
        String[] result = AAFPrepImpl.getInstance().prepConsolidateAAF(
                this.inFlowParameters.getAmaAAFs().get(0), outputCreatDir, xmlOptions);
        if(result[0].isEmpty()) {

            // a transcode fallback is requested when consolidate fails
            boolean isContransError = false;
            if ( this.activity.getOutputDetail() != null &&
                 this.activity.getOutputDetail().getOutputConsolidateVideoProfile() != null &&
                 this.activity.getOutputDetail().getOutputConsolidateVideoProfile().isPerformTranscodeIfConsolidateFails() ) {
                      isContransError = true;
            }

            // no native codec for the media; only a warning if the transcode fallback follows
            if(result.length > 1 && result[1] != null &&
               result[1].contains("can't find VCID donor file")){
                String msg = String.format("No native codec support to consolidate media \"%s\". It will need to be transcoded.", pathClipName);
                logger.log( isContransError ? Level.WARNING : Level.SEVERE , msg);
                // Replaces the library's text with a fixed reason, which the exception below then
                // carries.
                result[1] = "No native codec support to consolidate";
            }
            
            if(isContransError) {
                throw new ConsolidateFailedInContranscodeException(result[1]);
            }
            // Without the fallback setting, any prep failure becomes an IllegalStateException.
            throw new IllegalStateException(result[1]);
        }
        File fr = new File(result[0]);
        // The target is the same file name one level up; for example, /tmp/aaf/X/Creating/a.aaf
        // moves to /tmp/aaf/X/a.aaf.
        File to= new File(outputDir+fr.getName());
        // Poll in case the file is still locked
        if (to.exists()){
                  // Up to 10 tries, 5 seconds apart (at most about 50 seconds), to remove a
                  // leftover target so renameTo can succeed. If every try fails, the rename below
                  // still runs.
                  for(int i=0; i<10; i++){
                   if (to.delete()) {
                      break;
                   }
                   try {
                      Thread.sleep(5000);                       // make 10 attempts to delete it
                   } catch(InterruptedException e_i) {
                      // Restores the interrupt flag; the loop still goes on with its remaining
                      // attempts.
                      Thread.currentThread().interrupt();
                   }
                  }
        }
        if(fr.exists()) {
                  // The move uses the same 10-try, 5-second retry, because renameTo just returns
                  // false while the file is locked.
                  for(int i=0; i<10; i++){
                   if (fr.renameTo(to)) {
                     break;
                   }
                   try {
                      Thread.sleep(5000);                       // make 10 attempts to move it
                   } catch(InterruptedException e_i) {
                      Thread.currentThread().interrupt();
                   }
                  }
                }
        else {
            logger.log(Level.SEVERE, "File \"{0}\" not found. Consolidate prep operation failed.", result[0]);
        }
        // Success is judged only by the target existing. Its absolute path is then stored for this
        // group in the output parameters.
        if(to.exists()) {
            outFlowParameters.setAvidAAF(this.getOperationGroupID(), to.getAbsolutePath());
            this.setExecuted(true);
            return true;
        }
        else{
            logger.log(Level.SEVERE, "Can't move {0} to {1}", new Object[]{result[0], to.getPath()});
        }
        // Returning false here still marks the node executed, so it shows 100 although no result
        // path was recorded.
        this.setExecuted(true);
        return false;
    }

    @Override
    public IJob.State getCurrentState() {
        return IJob.State.PREPARE_CONSOLIDATE;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * @return the toBackupAAF
     */
    public boolean isToBackupAAF() {
        return toBackupAAF;
    }

    /**
     * @param toBackupAAF the toBackupAAF to set
     */
    public void setToBackupAAF(boolean toBackupAAF) {
        this.toBackupAAF = toBackupAAF;
    }
}
