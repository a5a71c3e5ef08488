package com.dratetro.dmfengine;

import com.dratetro.dmfengine.appdata.JobInfo;
import com.dratetro.dmfengine.appdata.OutputAMAFile;
import com.dratetro.dmfengine.appdata.OutputAMAFiles;
import com.dratetro.dmfengine.appdata.amamediafolder.AMAMediaFolder;
import com.dratetro.dmfengine.util.WorkflowUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.filefilter.WildcardFileFilter;

/**
 *
 * OutputFileManagerImpl loads outputs for folders on startup
 *
 */
public class OutputFileManagerImpl implements IOutputFileManager {
   /**
    * Lookup is by the class name, so all instances share one logger.
    */
   private static final Logger logger = Logger.getLogger(OutputFileManagerImpl.class.getName());
   private Thread outputCheckThread = null;
   /**
    * Both fields are set only by start(). addOutputFile and processOutputFiles use the watcher, so
    * neither may run before start().
    */
   private AMAMediaFolderOutputWatch outputDeleteWatcher = null;
   /**
    * Starts up the thread that watches for deleted output files
    */
   @Override
   public void start() {
       // The watcher must exist before loadPendingOutputFiles runs, because processOutputFiles
       // registers stage directories with it.
       outputDeleteWatcher = new AMAMediaFolderOutputWatch();
       outputCheckThread = new Thread(outputDeleteWatcher);
       outputCheckThread.start();
       loadPendingOutputFiles();
       // This runs after pending outputs are loaded. It clears only tempAAFDirectoryPath, deleting
       // that directory itself as well as its contents; the stage roots are not touched.
       removeExistingTempFiles();
   }
      
    /**
    * Find and remove all outputs that are empty
    */
    @Override
    public void RemoveEmptyFiles()
    {
        // Folders and jobs are handled in separate try blocks, so an exception in the folder pass
        // does not stop the job pass. Either pass stops at its first exception.
        try
        {
            // check folders
            Set<AMAMediaFolder> folders = WorkflowUtils.getAmaMediaFolderManager().getAMAMediaFolders();
            if(null != folders)
            {
                for(AMAMediaFolder folder : folders)
                {
                    // get the outputs for folder, but don't create it if it doesn't exist already
                    if(null != folder)
                    {
                        // false: a folder without an output list is skipped rather than given an
                        // empty one.
                        OutputAMAFiles outputfiles = folder.getOutputAMAFiles(false);
                        if(null != outputfiles)
                        {
                            // create a list of file names
                            List<String> filestoremove = new LinkedList<>();
                            for(OutputAMAFile output : outputfiles.getOutputAMAFiles())
                            {
                                filestoremove.add(output.getFileName());
                            }
                            // remove the file names from the outputs
                            for(String file : filestoremove)
                            {
                                // Stored names are turned back into Paths because remove() takes a
                                // Path.
                                outputfiles.remove(Paths.get(file));
                            }
                        }
                    }                    
                }
            }            
            
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "exception caught while removing folder outputs", e);
        }
        // Only jobs of kind "manual" are searched, both here and in removeOutputFile.
        try
        {
            // check jobs
            Set<JobInfo> jobs = WorkflowUtils.getJobManager().getJobInfosByKind("manual");
            for(JobInfo job : jobs)
            {
                // get the outputs for job, but don't create it if it doesn't exist already
                OutputAMAFiles outputfiles = job.getOutputAMAFiles(false);
                if(null != outputfiles)
                {
                    // create a list of file names
                    List<String> filestoremove = new LinkedList<>();
                    for(OutputAMAFile output : outputfiles.getOutputAMAFiles())
                    {
                        filestoremove.add(output.getFileName());
                    }
                    // remove the file names from the outputs
                    for(String file : filestoremove)
                    {
                        outputfiles.remove(Paths.get(file));
                    }
                }
            }
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "exception caught while removing job outputs", e);
        }
        
    }
    
    /**
    * Remove a single output file
    *
    * @param outputFile Path to output file to remove
    */
    @Override
    public void removeOutputFile(Path outputFile)
    {
        // check folders
        Set<AMAMediaFolder> folders = WorkflowUtils.getAmaMediaFolderManager().getAMAMediaFolders();
        // Folders are searched before jobs, and the search stops at the first list that accepts
        // the removal. A path held by several owners is therefore removed from only one of them.
        boolean removed = false;
        for(AMAMediaFolder folder : folders)
        {
            // get the outputs for folder, but don't create it if it doesn't exist already
            OutputAMAFiles outputfiles = folder.getOutputAMAFiles(false);
            if(null == outputfiles)
            {
                // if there are no outputs no point trying to remove it
                continue;
            }
            // remove the file name from the outputs
            removed = outputfiles.remove(outputFile);
            if(removed)
            {
                // once we have removed it, work is done
                break;
            }
        }
        // The job pass runs only when no folder held the path.
        if(!removed)
        {
            // check jobs
            Set<JobInfo> jobs = WorkflowUtils.getJobManager().getJobInfosByKind("manual");
            for(JobInfo job : jobs)
            {
                // get the outputs for job, but don't create it if it doesn't exist already
                OutputAMAFiles outputfiles = job.getOutputAMAFiles(false);
                if(null != outputfiles)
                {
                    // remove the file name from the outputs
                    removed = outputfiles.remove(outputFile);
                    if(removed)
                    {
                        // once we have removed it, work is done
                        break;
                    }                
                }
            }
        }        
    }
    
    /**
    * Add an output file from temp to outputs location for a guid
    *
    * @param originatingID Id of the folder or job the output belongs to
    * @param outputFile Path to output file to add
     * @param stageDirName Path to directory where output file is located
    */
    private void addOutputFile(UUID originatingID, Path outputFile, String stageDirName)
    {
        // A folder wins over a job with the same ID. Passing true creates the output list on first
        // use, unlike the removal paths, which never create one.
        OutputAMAFiles outputfiles = null;
        
        // check the folders
        AMAMediaFolder folder = WorkflowUtils.getAmaMediaFolderManager().getAMAMediaFolder(originatingID);
        if(null != folder)
        {
            // create
            outputfiles = folder.getOutputAMAFiles(true);
        }
        else
        {
            // otherwise check the jobs
            JobInfo jobInfo = WorkflowUtils.getJobManager().getJob(originatingID);
            if (null != jobInfo)
            {
                outputfiles = jobInfo.getOutputAMAFiles(true);
            }                
            else
            {
                // no work item has this guid
                logger.log(Level.WARNING, "could not add outputfile {0} to dmf output lists for folder: {1}", new Object[]{outputFile.toString(), originatingID.toString()});
                return;
            }
        }
        if(null != outputfiles)
        {
            // The output is recorded before watching is attempted, so a failed registration leaves
            // it listed but unwatched.
            outputfiles.addOutputAMAFile(new OutputAMAFile(outputFile.toString()));
            
            File stageDir = new File(stageDirName);
            try {
                outputDeleteWatcher.addDir(Paths.get(stageDir.getAbsolutePath()));
            } catch (IOException ex) {
                logger.log(Level.WARNING, "exception caught while registering output directory {0} for delete watching: {1}", new Object[]{stageDir.getAbsolutePath(), ex});
            }
            logger.log(Level.INFO, "added outputfile {0} to dmf output lists for ID: {1}", new Object[]{outputFile.toString(), originatingID.toString()});
        }
        else
        {
            logger.log(Level.WARNING, "cannot identify source of output file: {0}", outputFile.toString());
            return;
        }
    }
    
    /**
     * This is the stage directory for one owner, e.g.
     * <stageAMADirectoryPath>/123e4567-e89b-12d3-a456-426614174000. At startup,
     * loadPendingOutputFiles keeps only entries that match this layout for an existing folder.
     */
    private String getAMAStagedOutputDirectory(UUID originatingID) {
        return WorkflowUtils.stageAMADirectoryPath + File.separator + originatingID.toString();
    }
    
    /**
     * Same layout as the AMA stage directory, under stageAvidDirectoryPath.
     */
    private String getAvidStagedOutputDirectory(UUID originatingID) {
        return WorkflowUtils.stageAvidDirectoryPath + File.separator + originatingID.toString();
    }
    
    /**
    * Add an output file from temp to outputs location for a guid
    * @param originatingID Id of the folder or job the output belongs to
    * @param outputFile Path to output file to add
    */
    @Override
    public void addOutputAMAFile(UUID originatingID, Path outputFile)
    {
        addOutputFile(originatingID, outputFile, getAMAStagedOutputDirectory(originatingID));
    }
    
    /**
    * Add an output file from temp to outputs location for a guid
    * @param originatingID Id of the folder or job the output belongs to
    * @param outputFile Path to output file to add
    */
    @Override
    public void addOutputAvidFile(UUID originatingID, Path outputFile)
    {
        addOutputFile(originatingID, outputFile, getAvidStagedOutputDirectory(originatingID));
    }
    
    /**
    * Check all aaf output files in the provided folder; add them to the provided guid
    *
    * @param outputDirectory Directory with potential output aaf files
    * @param outputAMAFiles object to store output file path
    * @param id Folder id to associate outputs with
    */
    private void processOutputFiles(File outputDirectory, OutputAMAFiles outputAMAFiles, UUID id)
    {
        // Only *.aaf entries directly in the directory are picked up; subdirectories are not
        // searched.
        FileFilter fileFilter = new WildcardFileFilter("*.aaf");
        File[] files = outputDirectory.listFiles(fileFilter);
        if(0 == files.length)
        {
            logger.log(Level.INFO, "No pending output files for id: {0}", id.toString());
        }
        else
        {
            // since there is output pending, register the temp dir for delete watching
            try {
                // The directory is registered once, before its files are added, and only when it
                // holds at least one output.
                outputDeleteWatcher.addDir(Paths.get(outputDirectory.getAbsolutePath()));
            } catch (IOException ex) {
                logger.log(Level.WARNING, "exception caught while registering output directory {0} for delete watching: {1}", new Object[]{outputDirectory.getAbsolutePath(), ex});
            }
            // add outputs
            for (int i = 0; i < files.length; i++)
            {
                // Absolute paths are stored, so later deletion by name does not depend on the
                // working directory.
                outputAMAFiles.addOutputAMAFile(new OutputAMAFile(files[i].getAbsolutePath()));
                logger.log(Level.INFO, "Adding pending output file {0} for id: {1}", new Object[]{files[i].getName(), id.toString()});
            }
        }
    }
    
    /**
    * Check all staged output files for a given folder; add them to the guid in the folder
    *
    * @param folder Folder with potential pending output aaf files
    */
    private void loadPendingOutputFiles(AMAMediaFolder folder)
    {
        File stageDir;
        UUID id = folder.getId();
        
        /*
        * Handle pending output files from white-listed AMA.
         */
        stageDir = new File(getAMAStagedOutputDirectory(folder.getId()));
        if (!stageDir.exists())
        {
            logger.log(Level.INFO, "No pending AMA output files for id: {0}", id);
        }
        else
        {
           processOutputFiles(stageDir,folder.getOutputAMAFiles(true),id);            
        }
        
        /*
        * Handle pending AAF output files from Avid app (for native media).
         */
        stageDir = new File(getAvidStagedOutputDirectory(folder.getId()));
        if (!stageDir.exists()) {
            logger.log(Level.INFO, "No pending native output files for id: {0}", id);
        } else {
            processOutputFiles(stageDir,folder.getOutputAMAFiles(true),id);            
        }

    }
        
    /**
    * Remove staged items that belong to no folder and flag watch folders that need to be reprocessed
    */
    private void loadPendingOutputFiles()
    {
        /*
        * Build list of all currently staged items.
         */
        Set<File> AMAStageDirFiles = new HashSet<>();
        // Only top-level entries of each stage root are collected. A missing root gives an empty
        // set because listFiles returns null.
        File AMAStageDir = new File(WorkflowUtils.stageAMADirectoryPath);
        File[] ama_fNames = AMAStageDir.listFiles();
        if (ama_fNames != null) {
            AMAStageDirFiles.addAll(Arrays.asList(ama_fNames));
        }
        
        Set<File> AvidStageDirFiles = new HashSet<>();
        File AvidStageDir = new File(WorkflowUtils.stageAvidDirectoryPath);
        File[] avid_fNames = AvidStageDir.listFiles();
        if (avid_fNames != null) {
            AvidStageDirFiles.addAll(Arrays.asList(avid_fNames));
        }
        
       /*
        * Weed out any currently staged items that are owned by an existing folder.
         */
        Set<AMAMediaFolder> folders = WorkflowUtils.getAmaMediaFolderManager().getAMAMediaFolders();
        // An entry survives only if it is the stage directory of an existing folder. Stage
        // directories of jobs and stray files stay in the sets and are deleted below.
        for (AMAMediaFolder folder : folders) {
            
            File potentialSrcOfPendingAMAOutput = new File(getAMAStagedOutputDirectory(folder.getId()));
            if (potentialSrcOfPendingAMAOutput.exists()) {
                Iterator<File> iterator = AMAStageDirFiles.iterator();
                while (iterator.hasNext()) {
                    File fName = iterator.next();
                    try {
                        // isSameFile compares file identity, so different spellings of the same
                        // path still match. An exception leaves the entry in the set for deletion.
                        if (Files.isSameFile(potentialSrcOfPendingAMAOutput.toPath(), fName.toPath())) {
                            iterator.remove();
                            // Each folder owns at most one entry per root, so the scan stops at
                            // the first match.
                            break; //while
                        }
                    } catch (Exception e) {
                    }
                }
            }
            
            File potentialSrcOfPendingAvidOutput = new File(getAvidStagedOutputDirectory(folder.getId()));
            if (potentialSrcOfPendingAvidOutput.exists()) {
                Iterator<File> iterator = AvidStageDirFiles.iterator();
                while (iterator.hasNext()) {
                    File fName = iterator.next();
                    try {
                        if (Files.isSameFile(potentialSrcOfPendingAvidOutput.toPath(), fName.toPath())) {
                            iterator.remove();
                            break; //while
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        /*
        * Remove any staged files that belong to no extant folder.
         */
        Iterator<File> iterator = AMAStageDirFiles.iterator();
        // Each leftover entry is removed together with all of its contents.
        while (iterator.hasNext()) {
            File unmountedFile = iterator.next();
            logger.log(Level.INFO, "Remove unused AMA stage folder or file: {0}", unmountedFile.toString());
            recursiveRemove(unmountedFile);
        }
        
        Iterator<File> iterator2 = AvidStageDirFiles.iterator();
        while (iterator2.hasNext()) {
            File unmountedFile = iterator2.next();
            logger.log(Level.INFO, "Remove unused Avid stage folder or file: {0}", unmountedFile.toString());
            recursiveRemove(unmountedFile);
        }
        
        /*
        * Find enabled watch folders whose contents no longer match the
        * recorded watch file list; they need to be reprocessed.
         */
        
        logger.log(Level.INFO, "Check for watch folders that need to reprocess");
        
        // The reprocess list is rebuilt from scratch on every startup.
        WorkflowUtils.getAmaMediaFolderManager().clearFolderIdsNeedToReprocess();
        
        for (AMAMediaFolder folder : folders) {
            loadPendingOutputFiles(folder);
            boolean needReprocess = false;
            
            // An enabled volume folder that is not marked mounted, but whose path exists again, is
            // flagged without any content comparison.
            if (folder.isVolume() == 1 && folder.getEnabled() && !folder.isMounted()) {
                File watchVolume = new File(folder.getPath());
                if (watchVolume.exists()) {
                    needReprocess = true;
                    WorkflowUtils.getAmaMediaFolderManager().addFolderIdNeedToToReprocess(folder.getId());
                    logger.log(Level.INFO, "Watch folder for Volume \"{0}\" require reprocess", folder.getPath());
                    
                }
            }
            // Content comparison runs only for enabled directory folders that were not already
            // flagged.
            if (!needReprocess) {
                File watchDir = new File(folder.getPath());
                if (folder.getEnabled() && watchDir.exists() && watchDir.isDirectory()) {
                    Set<File> currentWatchFiles = new HashSet<>();
                    // Blacklisted entries are left out, so they never trigger reprocessing.
                    File[] watchFiles = watchDir.listFiles();
                    if (watchFiles != null) {
                        for (File file : watchFiles) {
                            if (!WorkflowUtils.inBlackList(file)) {
                                currentWatchFiles.add(file);
                            }
                        }
                    }
                    
                    // Each recorded entry removes its matching disk entry. The value "F" marks a
                    // file; anything else marks a folder. A recorded path that no longer exists
                    // makes isSameFile throw and simply matches nothing.
                    Iterator watchFileListIT = folder.getWatchFileList().entrySet().iterator();
                    while (watchFileListIT.hasNext()) {
                        Map.Entry ms = (Map.Entry) watchFileListIT.next();
                        String folderOrFile = (String) ms.getKey();
                        String t = (String) ms.getValue();
                        boolean isFile = t.equalsIgnoreCase("F");
                        
                        iterator = currentWatchFiles.iterator();
                        while (iterator.hasNext()) {
                            File wFile = iterator.next();
                            try {
                                Path p1 = Paths.get(folderOrFile);
                                Path p2 = wFile.toPath();
                                // An entry whose kind changed stays unmatched, and that triggers
                                // reprocessing.
                                if (isFile != wFile.isFile()) { //changed from file to folder or folder to file
                                    continue;
                                }
                                if (Files.isSameFile(p1, p2)) {
                                    iterator.remove();
                                    break; //while
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    
                    // Only disk entries left unmatched trigger reprocessing; recorded entries
                    // missing from disk do not. E.g. recorded {a.mxf:F, clips:D} with disk entries
                    // a.mxf, clips and b.mxf leaves b.mxf and flags the folder, while a disk
                    // holding only a.mxf does not.
                    if (currentWatchFiles.isEmpty() == false) {
                        // remove output files
                        for (OutputAMAFile outFile : folder.getOutputAMAFiles(true).getOutputAMAFiles()) {
                            File oFile = new File(outFile.getFileName());
                            if (oFile.exists()) {
                                oFile.delete();
                            }
                        }
                        
                        folder.setOutputAMAFiles(new OutputAMAFiles());
                        WorkflowUtils.getAmaMediaFolderManager().addFolderIdNeedToToReprocess(folder.getId());
                        logger.log(Level.INFO, "Watch folder \"{0}\" require reprocess", folder.getPath());
                    }
                }
            }
        }
    }
    
    /**
    * Remove the aaf temporary directory and its contents
    *
    */
    private void removeExistingTempFiles()
    {
        File tempDir = new File(WorkflowUtils.tempAAFDirectoryPath);
        logger.log(Level.INFO, "Removing temp AAF directory contents");
        recursiveRemove(tempDir);
    }
    
    /**
     * removes folders with contents, or files.
     */
    private void recursiveRemove(File file) {
        // Children are removed first because File.delete fails on a non-empty directory.
        if (file.isDirectory()) {
            //recursively remove the contents first
            FileFilter fileFilter = new WildcardFileFilter("*");
            File[] files = file.listFiles(fileFilter);
            for (File file2 : files) {
                recursiveRemove(file2);
            }
        }
        
        file.delete();
    }
}
