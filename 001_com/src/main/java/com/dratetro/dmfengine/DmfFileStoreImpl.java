/*
 * Keeps an in-memory map from absolute path to size, the total byte count for a directory, so
 * callers can tell whether a path was seen before and is unchanged. Contains, add, remove and
 * reconcile work under storeLock, and each change sets dirty. save first writes out the media
 * folder manager's folders when that manager is flagged, then serializes the map to
 * dmffilestore.ser in WorkflowUtils.dataStoreDirectoryPath, after renaming the previous file with
 * a timestamp suffix and pruning old files. load replaces the map from that file, and a shutdown
 * hook registered by the constructor runs one last save.
 */
package com.dratetro.dmfengine;

import com.dratetro.dmfengine.appdata.amamediafolder.AMAMediaFolder;
import com.dratetro.dmfengine.natives.AMAHostImpl;
import com.dratetro.dmfengine.util.WorkflowUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.filefilter.WildcardFileFilter;

public class DmfFileStoreImpl implements IDmfFileStore, Serializable {

    protected final static Logger logger = Logger.getLogger(DmfFileStoreImpl.class.getPackage().getName());

    /**
     * Makes the check-then-act sequences atomic, such as containsKey followed by get or put. The
     * ConcurrentHashMap alone only makes single calls atomic.
     */
    private final Object storeLock = new Object();
    private Map<String, Long> fileMap = new ConcurrentHashMap<>();
    /**
     * Upper bound on the entries left in the data directory after pruning. It counts every entry
     * there, not only archived snapshots.
     */
    private final int numDatafilesToKeep = 5;
    /**
     * Wall-clock millis of the latest change or successful load, and -1 until then.
     */
    private long lastModified = -1;
    /**
     * Volatile because save reads it before taking storeLock.
     */
    private volatile boolean dirty = false;

    /**
     * Longest time, 10,000 ms, that the shutdown hook waits for the AMA host before saving anyway.
     */
    private static final long HOOK_WAIT_MS = 10 * 1000L;

    /**
     * Each construction registers one more shutdown hook, so every instance saves itself on exit.
     */
    public DmfFileStoreImpl()
    {
        // Save the data store on shutdown
        Runtime.getRuntime().addShutdownHook(new Thread(
                new Runnable() {
                    public void run() {
                        // Wait until the AMA host has started (or startHost gave up on it).
                        synchronized(AMAHostImpl.hostThreadLock) {
                            // save() goes through the folder manager, so the hook waits for the
                            // AMA host to start: one wait, ended by startHost or a timeout.
                            if (!AMAHostImpl.isAMAHostStarted())
                            {
                                // Interrupts and other exceptions are swallowed.
                                try { AMAHostImpl.hostThreadLock.wait(HOOK_WAIT_MS);} catch(Exception e){}
                            }
                        }

                        // Force saving the watch folders collection right before exit.
                        WorkflowUtils.getAmaMediaFolderManager().setNeedToSave(true);

                        // Exiting gracefully, do some cleanup.
                        Logger.getLogger(DmfFileStoreImpl.class.getName()).log(Level.INFO, "DmfFileStoreImpl thread started.");

                        // Runs whether the wait ended by a start or by the timeout. Because
                        // needToSave was just forced true, every folder is saved before the map,
                        // and a failure is only logged.
                        if (!save()) logger.log(Level.WARNING, "could not save dmf data store on shutdown");
                    }
                })
        );
    }

    /**
     * A regular file yields its length, and a directory yields the recursive sum of its children.
     * When listFiles gives null, as for a missing path, the result is 0. Example: a directory
     * holding 100 and 250 byte files plus a subdirectory with one 50 byte file gives 400.
     */
    private long computeSize(File f)
    {
        if(f.isFile()) {
           return f.length();
        }
        long fileSize = 0;

        File[] files = f.listFiles();
        if (null == files) {
            return 0;
        }
        for (int i=0; i<files.length; i++) {
            fileSize += computeSize(files[i]);
        }
        return fileSize;
    }

    /**
     * IGNORE is checked before the lookup, so an empty or missing path reports IGNORE even when
     * recorded. A path that is not recorded reports UNKNOWN. Example: recorded as 400 and now 450
     * gives WRONG_SIZE.
     */
    public StoreStatus contains(File file, boolean ignoreEmptyFiles)
    {
        synchronized(storeLock)
        {
            long size = computeSize(file);
            if (ignoreEmptyFiles) {
                if (size == 0) return StoreStatus.IGNORE;
            }

            if (fileMap.containsKey(file.getAbsolutePath()))
            {
                if (size == fileMap.get(file.getAbsolutePath())) {
                    return StoreStatus.EXISTS;
                }
                else {
                    return StoreStatus.WRONG_SIZE;
                }
            }
        }
        return StoreStatus.UNKNOWN;
    }

    /**
     * A new path is recorded and reports EXISTS, and a known path with the same size reports
     * EXISTS unchanged. A size mismatch is logged, then reports WRONG_SIZE and keeps the old size
     * unless overwrite is set, in which case the new size replaces it. Any exception reports
     * UNKNOWN.
     */
    public StoreStatus add(File file, boolean overwrite)
    {
        synchronized(storeLock)
        {
            // The size is measured before the lookup, so a directory is walked even when the path
            // turns out to be known.
            long size = computeSize(file);
            try {
                if (fileMap.containsKey(file.getAbsolutePath()) == false)
                {
                    fileMap.put(file.getAbsolutePath(), size );
                    lastModified = System.currentTimeMillis();
                    dirty = true;
                }
                else {
                    if ((fileMap.get(file.getAbsolutePath())) != size) {
                        logger.log(Level.WARNING, "DMF data store inconsistency, adding file of size {0}, exists with size {1}", new Object[]{size, fileMap.get(file.getAbsolutePath())});
                        if (!overwrite) return StoreStatus.WRONG_SIZE;
                        // keep track of the latest changes
                        fileMap.put(file.getAbsolutePath(), size );
                        lastModified = System.currentTimeMillis();
                        dirty = true;
                    }
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception while adding file to DmfFileStore",e);
                return StoreStatus.UNKNOWN;
            }
        }

        return StoreStatus.EXISTS;
    }

    /**
     * Reports EXISTS only when an entry was removed, otherwise UNKNOWN. Dirty is set only on an
     * actual removal.
     */
    public StoreStatus remove(File file)
    {
        synchronized(storeLock)
        {
            try {
                if (fileMap.containsKey (file.getAbsolutePath())) {
                    fileMap.remove(file.getAbsolutePath());
                    lastModified = System.currentTimeMillis();
                    dirty = true;
                    return StoreStatus.EXISTS;
                }
            }
            catch (Exception e) {
                logger.log(Level.SEVERE, "Exception while adding file to DmfFileStore",e);
                return StoreStatus.UNKNOWN;
            }
        }

        return StoreStatus.UNKNOWN;
    }

    /**
     * Returns true at once when the map is unchanged, though a flagged folder list is still
     * written first. It returns false only when the directory cannot be created or serialization
     * throws.
     */
    public boolean save()
    {
        // First save the watch folder list if it is flagged for saving
        if (WorkflowUtils.getAmaMediaFolderManager().isNeedToSave() ) {

            // Set when at least one non-null folder was handed to saveAMAMediaFolder. That call's
            // boolean result is not checked.
            boolean hasToSave = false;

            Set<AMAMediaFolder> folders = WorkflowUtils.getAmaMediaFolderManager().getAMAMediaFolders();
            if (folders != null) {
                for (AMAMediaFolder folder : folders) {
                    if (folder != null) {
                        WorkflowUtils.getAmaMediaFolderManager().saveAMAMediaFolder(folder);
                        hasToSave = true;
                    }
                }
            }

            // Reset watch folders saving mechanism
            WorkflowUtils.getAmaMediaFolderManager().setNeedToSave(false);

            if(hasToSave) {
                logger.log(Level.INFO, "Watch folder list has been saved.");
            } else {
                logger.log(Level.INFO, "No watch folder files or folders need to be saved.");
            }
        }

        // then if the file store is not dirty, return
        if (! dirty) return true;

        logger.log(Level.FINE, "saving DMF data set");
        // mkdir creates only the last path element, so a missing parent makes the save fail with
        // false.
        File dirFile = new File(WorkflowUtils.dataStoreDirectoryPath);
        if (!dirFile.exists()) {
            if (!dirFile.mkdir()) {
                logger.log(Level.SEVERE,"cannot create dmf data directory {0}", dirFile.getAbsolutePath());
                return false;
            }
        }
        synchronized(storeLock)
        {
            String dataFileName = WorkflowUtils.dataStoreDirectoryPath + File.separator + "dmffilestore.ser";
            try {
                File dataFile = new File(dataFileName);
                if (dataFile.exists())
                {
                    // The current snapshot is renamed away before the new one is written, so a
                    // failed write still leaves the previous data on disk as an archive.
                    archiveDataFiles();
                }

                try (FileOutputStream fileOut = new FileOutputStream(dataFileName);
                     ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
                    // Writes the live map object itself, so the file holds whatever map class
                    // fileMap currently is.
                    out.writeObject(fileMap);
                }
                // Cleared only after a complete write, so an IOException leaves the store dirty
                // and the next save retries.
                dirty = false;
            } catch (IOException i)
            {
                logger.log(Level.SEVERE,"Cannot serialize dmf data store to {0} = {1}", new Object[]{dataFileName, i});
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false and keeps the current map when the file is missing or unreadable. A
     * ClassNotFoundException is only logged, and the method still returns true with the map
     * unchanged.
     */
    public boolean load()
    {
        logger.log(Level.INFO,"loading DMF data set");
        synchronized(storeLock)
        {
            String dataFileName = WorkflowUtils.dataStoreDirectoryPath + File.separator + "dmffilestore.ser";
            try {
                try (FileInputStream fileIn = new FileInputStream(dataFileName);
                     ObjectInputStream in = new ObjectInputStream(fileIn)) {
                    // Replaces the map reference, so entries added before load are discarded, not
                    // merged.
                    fileMap = (Map<String, Long>) in.readObject();
                }
                dirty = false;
                lastModified = System.currentTimeMillis();
            }
            catch (ClassNotFoundException ex) {
                logger.log(Level.WARNING,"ClassNotFoundException: cannot load dmf data store from {0} - {1}", new Object[]{dataFileName,ex.getMessage()});
            }
            catch (Exception i) {
                logger.log(Level.WARNING,"Exception: Cannot load dmf data store from {0} - {1}",new Object[]{dataFileName, i.getMessage()});
                return false;
            }
        }
        logger.log(Level.INFO,"End loading DMF data set");
        return true;
    }

    /**
     * Renames the live file to its name plus a yyyy_MM_dd_HH_mm_ss suffix, then lists every entry
     * in the directory. While more than numDatafilesToKeep remain, it deletes from the oldest
     * modification time up. Example: 7 entries give numDeletes 2, so the two oldest go. The new
     * dmffilestore.ser does not exist yet during this listing, so up to six entries remain after
     * the save.
     */
    private void archiveDataFiles()
    {
        String dataFileName = WorkflowUtils.dataStoreDirectoryPath + File.separator + "dmffilestore.ser";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        Date now = new Date();
        String newDataFileName = dataFileName + formatter.format(now);
        File dataFile = new File(dataFileName);
        dataFile.renameTo(new File(newDataFileName));

        File dir = new File(WorkflowUtils.dataStoreDirectoryPath);
        FileFilter fileFilter = new WildcardFileFilter("*");
        File[] files = dir.listFiles(fileFilter);
        int numDeletes = files.length - numDatafilesToKeep;
        if (numDeletes < 1) return;

        // Files are grouped by timestamp so entries with the same lastModified all stay candidates
        // instead of overwriting each other as keys.
        Map<Long, List<File>> dataFileMap = new HashMap<Long, List<File>>();
        for (int i=0; i<files.length; i++)
        {
            Long modified = files[i].lastModified();
            if (!dataFileMap.containsKey(modified)) dataFileMap.put(modified, new ArrayList<File>());
            dataFileMap.get(modified).add(files[i]);
        }

        // Delete the oldest files first
        SortedSet<Long> keys = new TreeSet<Long>(dataFileMap.keySet());
        // TreeSet iterates in ascending order, so the oldest timestamps are deleted first.
        for (Long key : keys)
        {
            for (File value : dataFileMap.get(key))
            {
                if (numDeletes <= 0) return;
                value.delete();
                // Counts each delete attempt, whether or not the file was actually removed.
                numDeletes--;
            }
        }
        return;
    }

    /**
     * Drops every entry whose path no longer exists and marks the store dirty. It leaves
     * lastModified unchanged. Removing while iterating keySet relies on the map's iterator
     * tolerating it, as ConcurrentHashMap's weakly consistent iterator does. An exception partway
     * through keeps the removals already made.
     */
    public void reconcile()
    {
        logger.log(Level.FINE,"Reconciling DMF data set");
        synchronized(storeLock)
        {
            try {
                Set<String> keys = fileMap.keySet();
                for (String name : keys) {
                    File file = new File(name);
                    if (!file.exists())
                    {
                        logger.log(Level.FINE,"reconcile - removing {0} from DMF data set", name);
                        fileMap.remove(name);
                        dirty = true;
                    }
                }
            }
            catch (Exception e) {
                logger.log(Level.WARNING,"Exception while reconciling data set: {0}", e);
            }
        }
    }
}
