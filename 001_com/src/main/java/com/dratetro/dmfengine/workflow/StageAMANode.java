/*
 * Copies each AMA AAF file listed in the incoming flow parameters into a staging sub-directory
 * named after the job's originating ID. Each copy is renamed with a chunk suffix such as
 * clip_c2.aaf and registered with the output file manager. executeSlice creates the staging
 * directories under a class-wide lock, then calls copyFile for each input. copyFile writes into a
 * Creating sub-directory, renames the result into place with retries, and then deletes staged
 * siblings that carry any other chunk index below fileSuffixSize. The node always ends executed
 * and returns true.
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
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "stageAMANode")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stageAMANode")
/**
 * Workflow node implementation to stage the AMA AAF files into a per-job
 * sub-directory of the AMA staging directory. Each staged file name carries a
 * chunk suffix; staged files with the other chunk suffixes are removed.
 */
public class StageAMANode extends BaseWorkflowNode {

    private static final Logger logger = Logger.getLogger(StageAMANode.class.
            getName());

    /**
     * Maximum number of passes over the other chunk names in copyFile's cleanup loop; each failed
     * delete within a pass also sleeps one second.
     */
    private static final int numDeleteRetries = 20;
    
    /**
     * Static, so every StageAMANode instance in the JVM shares it; it serializes only the
     * exists/mkdir checks for the staging directories, not the copies.
     */
    private static final Object stageLock = new Object();
    
    /**
     * Chunk index inserted before the file extension as "_c<n>"; with field access JAXB persists
     * it with the node, along with fileSuffixSize.
     */
    private int fileSuffix;
    
    /**
     * Number of chunk indices that copyFile's cleanup checks, from 0 to fileSuffixSize - 1,
     * skipping fileSuffix; at 0 no sibling is checked.
     */
    private int fileSuffixSize;

    @Override
    public int getPercentComplete() {
        return wasExecuted() ? 100 : 0;
    }

    public StageAMANode() {
        super();
        this.fileSuffixSize = 0;
    }

    /**
     * fileSuffixSize stays at its default 0 here, so cleanup of other chunk names checks nothing
     * until setFileSuffixSize is called.
     */
    public StageAMANode(IWorkflow workflow, int numInSuffix) {
        super(workflow);
        this.fileSuffix = numInSuffix;
    }

    public StageAMANode(IWorkflow workflow,
            UUID operationGroupID) {
        super(workflow, operationGroupID);
    }

    @Override
    public boolean executeSlice() {
        String pathClipName = null != getJobInfo() ? getJobInfo().
                getFullPathClipName() : outFlowParameters.getUncPath();

        logger.log(Level.INFO, "calling StageAMANode.executeSlice() for \"{0}\"", pathClipName);

        String outputFolderName = "";
        synchronized (stageLock)
        {
          // mkdir creates only the last path element, so the parent of the staging root must
          // already exist; a failure is logged and execution continues.
          File stageDir = new File(WorkflowUtils.stageAMADirectoryPath);
          if (!stageDir.exists())
          {
            if (!stageDir.mkdir())
            {
              logger.log(Level.SEVERE, "could not create staging root dir: {0}", WorkflowUtils.stageAMADirectoryPath);
            }
          }

          // Per-job folder, for example <stage root>/<originating ID>; every AMA file of the job
          // lands here.
          outputFolderName = WorkflowUtils.stageAMADirectoryPath + File.separator + getWorkflow().getJobInfo().getOriginatingID().toString();
          File outputFolderFile = new File(outputFolderName);
          if (!outputFolderFile.exists())
          {
            if (!outputFolderFile.mkdir())
            {
              logger.log(Level.SEVERE, "could not create staging sub-dir: {0}", outputFolderName);
            }
          }
        }

        // The try sits inside the loop, so an IOException for one file is logged and the remaining
        // files are still staged. Null entries and paths that no longer exist are skipped without
        // a log.
        for (String amaFileName : inFlowParameters.getAmaAAFs()) {
            try {
                if (null != amaFileName) {
                    if (new File(amaFileName).exists()) {
                        String newFileName = copyFile(amaFileName, outputFolderName);

                        // copyFile returns an empty string when the rename into the staged folder
                        // never succeeded, and the isEmpty check below keeps that result out of
                        // the output file manager.
                        if (null != newFileName) {
                            logger.log(Level.FINE,
                                    "copied file {0} from temporary location to staged location",
                                    amaFileName);
                            
                            // track the staged copies in the output file manager
                            if (!newFileName.isEmpty()) {
                                WorkflowUtils.getOutputFileManager().addOutputAMAFile(getWorkflow().getJobInfo().getOriginatingID(), Paths.get(newFileName));
                            }
                        } else {
                            logger.log(Level.SEVERE,
                                    "cannot stage AMA AAF File {0}: ",
                                    amaFileName);

                        }
                    }
                }
            } catch (IOException ex) {
                logger.log(Level.SEVERE,
                        "exception while staging AMA AAF file: {0}: {0}",
                        ex.getMessage());
            }

        }

        // The node is marked executed and returns true even when files failed to stage; failures
        // show only in the log.
        setExecuted(true);
        return true;
    }

    @Override
    public IJob.State getCurrentState() {
        return IJob.State.STAGE_AAF;
    }

    /**
     * Returns the absolute path of the staged file, or an empty string if all rename attempts
     * failed; IOExceptions from creating or copying the file propagate to the caller.
     */
    protected String copyFile(String source, String destinationDirectory)
            throws IOException {
        File destDir = new File(destinationDirectory);
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        
        // The copy is first written under Creating and renamed into the staged folder only after
        // both streams are closed, so the staged name never points at a half-written copy from
        // this method.
        File destTempDir = new File(destinationDirectory + File.separator + "Creating");
        if (!destTempDir.exists()) {
            destTempDir.mkdir();
        }
        String result = "";
        File from = new File(source);
        Path amaFilePath = Paths.get(source);

        // add the chunk counter for properly identifying the file in case of split
        String theFileName = amaFilePath.getFileName().toString();        
        // Example: with fileSuffix 2, "clip.aaf" becomes "clip_c2.aaf" and "a.b.aaf" becomes
        // "a.b_c2.aaf"; a name without a dot gets no suffix at all.
        int idx = theFileName.lastIndexOf('.');
        
        StringBuffer sb = new StringBuffer (theFileName );
        if (idx >= 0) {
            sb.insert(idx, "_c" + fileSuffix);
        }
        
        File newTempFile = new File(destTempDir.getPath() + File.separator + sb.toString());
        
        long inBytes = source.length();
        long outBytes = 0;

        if (newTempFile.exists()) {
            newTempFile.delete();
        }
        
        newTempFile.createNewFile();

        try (InputStream in = new FileInputStream(from);
                OutputStream out = new FileOutputStream(newTempFile)) {
            byte[] buf = new byte[131072];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
                outBytes = outBytes + len;
            }
        }

        logger.log(Level.INFO, "File copied from {0} to {1}", new Object[]{source, newTempFile});
        
        
        // the staged file name carries the same chunk counter
        File newFile = new File(destinationDirectory + File.separator + sb.toString());
        

        // An older staged copy is deleted first, with up to 10 attempts two seconds apart; if all
        // fail, the rename below is still attempted.
        if (newFile.exists()) {
            int numRetries = 10;
            boolean ok = false;
            for (int j = 0; j < numRetries; j++) {
                try {
                    ok = newFile.delete();
                } catch (Exception e) {
                    ok = false;
                }
                finally {
                    if (ok) {
                        break;
                    }
                    try {
                        Thread.sleep (2000);
                    } catch (InterruptedException e)
                    {
                        Thread.currentThread().interrupt();
                        
                    }
                }
      		
            }
        }
        
        boolean ok = false;    
        int numRetries = 10;
        // Up to 10 rename attempts one second apart; the result is set only on success, and a
        // success after a retry is logged at INFO.
        for (int i = 0; i < numRetries; i++) {            
            try {
                ok = newTempFile.renameTo(newFile);
            } catch (Exception e) {
                ok = false;
            } finally {
                if (!ok) {
                    logger.log(Level.WARNING, "Failed move AAF file to staging {0}", new Object[]{newTempFile.getPath()});
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                } else {
                    if (i > 0) {
                        logger.log(Level.INFO, "Succeeded move AAF file to staging {0}", new Object[]{newTempFile.getPath()});
                    }
                    result = newFile.getAbsolutePath();
                    break;
                }
		
            }
        }
        
        // delete the extra files, keeping only the one with the current expected suffix
        ok = false;
        numRetries = numDeleteRetries; 

        // A pass ends the loop only when every other chunk name was either absent or deleted and
        // at least one such name was checked; otherwise it repeats, at most numDeleteRetries
        // times.
        while ( (!ok) && (numRetries > 0)) {
            numRetries--;
            boolean shouldSleep = false;
            
            // Example: fileSuffixSize 3 and fileSuffix 1 checks clip_c0.aaf and clip_c2.aaf; each
            // one deleted is also removed from the output file manager.
            for (int i = 0; i < getFileSuffixSize(); i++) {
                if (i == fileSuffix) {
                    continue;
                }
                
                StringBuffer sb_alt = new StringBuffer (theFileName);
                if (idx >= 0) {
                    sb_alt.insert(idx, "_c" + i);
                }                
                File file_alt = new File(destinationDirectory + File.separator + sb_alt.toString());
                try { 
                    if (file_alt.exists()) {
                        ok = file_alt.delete();
                        if (ok) {
                            if (shouldSleep) {
                                logger.log(Level.FINE, "Succeeded delete staged AAF file {0}", file_alt.getAbsolutePath());
                            }
                            WorkflowUtils.getOutputFileManager().removeOutputFile(Paths.get(file_alt.getAbsolutePath()));
                        }
                    } else {
                        ok = true;
                    } 
                } catch (Exception e) { 
                    ok = false; 
                } 
                finally { 
                    // shouldSleep records that some delete failed in this pass; this forces ok
                    // back to false after the pass and makes a later success log at FINE.
                    if (!ok) { 
                        shouldSleep = true;
                        logger.log(Level.WARNING, "Failed delete staged AAF file {0}", new Object[]{file_alt.getPath()});
                        try { 
                            Thread.sleep(1000); 
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                } 
            }
            
            if (shouldSleep) {
                ok = false;
            }
            
                    
        }
        
        return result;
    }

    public int getFileSuffixSize() {
        return fileSuffixSize;
    }

    public void setFileSuffixSize(int fileSuffixSize) {
        this.fileSuffixSize = fileSuffixSize;
    }            
}
