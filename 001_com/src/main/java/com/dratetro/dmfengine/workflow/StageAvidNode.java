/*
 * Copies the Avid AAF files recorded in the incoming flow parameters into a staging sub-directory
 * named after the job's originating ID, keeping each file name, and registers the staged copies
 * with the output file manager. executeSlice creates the staging directories under a class-wide
 * lock and picks either every mapped file or only this node's operation group. It then calls
 * copyFile for each file and registers all successes afterwards. copyFile writes under a Creating
 * sub-directory and renames into place only after any older staged copy is gone. The node always
 * ends executed and returns true.
 */
package com.dratetro.dmfengine.workflow;

import com.dratetro.dmfengine.IJob;
import com.dratetro.dmfengine.util.WorkflowUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "stageAvidNode")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stageAvidNode")
/**
 * Workflow node implementation to stage the Avid AAF file(s) into a per-job
 * sub-directory of the Avid staging directory.
 */
public class StageAvidNode extends BaseWorkflowNode {

    private static final Logger logger = Logger.getLogger(StageAvidNode.class.
            getName());

    /**
     * Number of attempts, 500 ms apart, that copyFile makes to remove an older staged copy before
     * it gives up and leaves the new copy under Creating.
     */
    private static final int numDeleteRetries = 20;
    
    /**
     * Static and separate from the AMA node's lock; it guards only the creation of the Avid
     * staging directories, which every instance of this class shares.
     */
    private static final Object stageLock = new Object();

    @Override
    public int getPercentComplete() {
        return wasExecuted() ? 100 : 0;
    }

    public StageAvidNode() {
        super();
    }

    public StageAvidNode(IWorkflow workflow) {
        super(workflow);
    }

    public StageAvidNode(IWorkflow workflow,
            UUID operationGroupID) {
        super(workflow, operationGroupID);
    }

    @Override
    public boolean executeSlice() {
        String pathClipName = null != getJobInfo() ? getJobInfo().
                getFullPathClipName() : outFlowParameters.getUncPath();

        logger.log(Level.INFO, "calling StageAvidNode.executeSlice() for \"{0}\"", pathClipName);

        String outputFolderName = "";
        synchronized (stageLock)
        {
          // mkdir creates only the last path element, so the parent of the staging root must
          // already exist; a failure is only logged.
          File stageDir = new File(WorkflowUtils.stageAvidDirectoryPath);
          if (!stageDir.exists())
          {
            if (!stageDir.mkdir())
            {
              logger.log(Level.SEVERE, "could not create staging root dir: {0}", WorkflowUtils.stageAvidDirectoryPath);
            }
          }

          outputFolderName = WorkflowUtils.stageAvidDirectoryPath + File.separator + getWorkflow().getJobInfo().getOriginatingID().toString();
          File outputFolderFile = new File(outputFolderName);
          if (!outputFolderFile.exists())
          {
            if (!outputFolderFile.mkdir())
            {
              logger.log(Level.SEVERE, "could not create staging sub-dir: {0}", outputFolderName);
            }
          }
        }

        try {
            List<String> avidAAFNames = new LinkedList<>();
            List<String> copiedAvidAAFNames = new LinkedList<>();
            
            // The wildcard group stages the file of every group in the map; any other group stages
            // only its own entry. Paths that are null or no longer on disk are dropped here.
            if (getOperationGroupID().equals(BaseWorkflowNode.wildcardGroupID))
            {
                Map<UUID, String> avidAAFMap = inFlowParameters.getAvidAAFs();
                Iterator it = avidAAFMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry)it.next();
                    String filePath = (String)pairs.getValue();
                    
                    if (null != filePath) {
                        if (new File(filePath).exists()) {
                            avidAAFNames.add(filePath);
                        }
                    }
                }                
            } else {
                String filePath = inFlowParameters.getAvidAAF(getOperationGroupID());
                if (null != filePath) {
                    if (new File(filePath).exists())
                        avidAAFNames.add(filePath);
                }
            }

            // Here the try encloses the whole loop, so an IOException from one copy skips the
            // remaining files and also the registration of copies already made.
            for (String avidAAFName : avidAAFNames) {
                String newFileName = copyFile(avidAAFName, outputFolderName);

                // null means the old staged copy could not be deleted or the new copy not moved into place.
                if (null != newFileName) {
                    copiedAvidAAFNames.add(newFileName);
                    logger.log(Level.FINE,
                            "copied file {0} from temporary location to staged location {1}",
                            new Object[] { avidAAFName, outputFolderName });

                } else {
                    logger.log(Level.SEVERE,
                            "cannot stage Avid AAF File {0}: ",
                            avidAAFName);
                }
            }
            
            // Registration happens only after every copy has returned, once per non-null result.
            for (String copiedFileName : copiedAvidAAFNames) {
                // Register the staged copy with the output file manager
                WorkflowUtils.getOutputFileManager().addOutputAvidFile(getWorkflow().getJobInfo().getOriginatingID(), Paths.get(copiedFileName));                
            }
        } catch (IOException ex) {
            logger.log(Level.SEVERE,
                    "exception while staging Avid AAF file(s): {0}: {0}",
                    ex.getMessage());
        }

        // The node is executed and successful whatever the copies did; failures show only in the
        // log.
        setExecuted(true);
        return true;
    }

    @Override
    public IJob.State getCurrentState() {
        return IJob.State.STAGE_AVID;
    }

    /**
     * Returns the absolute staged path, or null; IOExceptions from creating or writing the temp
     * copy propagate to executeSlice.
     */
    protected String copyFile(String source, String destinationDirectory)
            throws IOException {
        File destDir = new File(destinationDirectory);
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        File destTempDir = new File(destinationDirectory + File.separator + "Creating");
        if (!destTempDir.exists()) {
            destTempDir.mkdir();
        }
        
        String result = null;
        Path avidFilePath = Paths.get(source);
        
        // Unlike the AMA node, no chunk suffix is added, so a second copy with the same file name
        // replaces the first staged one.
        File newTempFile = new File(destTempDir.getPath() + File.separator + avidFilePath.getFileName().toString());
     
        long inBytes = source.length();
        long outBytes = 0;
        
        if (newTempFile.exists()) {
            newTempFile.delete();
        }
        
        newTempFile.createNewFile();

        // Streams in 128 KiB blocks; the try-with-resources closes both streams before the rename
        // below.
        try (InputStream in = new FileInputStream(source);
                OutputStream out = new FileOutputStream(newTempFile)) {
            byte[] buf = new byte[131072];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
                outBytes = outBytes + len;
            }
        }
        
        logger.log(Level.INFO, "File copied from {0} to {1}", new Object[]{source, newTempFile});                      
        
        File newFile = new File(destinationDirectory + File.separator + avidFilePath.getFileName().
                toString());

        boolean ok = false;    
        int numRetries = numDeleteRetries;
        // The loop stops on the first pass where the staged name is absent or its delete succeeds;
        // after 20 failures ok stays false and no rename is tried.
        while ( (!ok) && numRetries > 0) {
            try {
                numRetries--;
                if (newFile.exists()) {
                    logger.log(Level.FINE, "Overwriting staged Avid AAF file {0}", newFile.getAbsolutePath());
                    ok = newFile.delete();
                } else {
                    ok = true;
                }
            } catch (Exception e) {
                ok = false;
            }
            finally {
                if (!ok) {
                    logger.log(Level.WARNING, "File delete failed on {0}", new Object[]{newFile.getPath()});
                    try { 
                        Thread.sleep(500); 
                    } catch (InterruptedException e) {
                        // With the interrupt flag restored, each later Thread.sleep throws
                        // immediately, so the remaining attempts follow without a pause.
                        Thread.currentThread().interrupt();
                    }
                }
            }
      		
        }
        
        // The result is set when the old staged copy was cleared and the rename succeeded.
        if (ok) {    
            // A single rename attempt; unlike the AMA node, there is no retry here.
            if (newTempFile.renameTo(newFile)) {
                result = newFile.getAbsolutePath();
            }
        }
        
        // null when the old copy could not be removed or the rename failed. The new copy then stays under Creating.
        return result;
    }

}
