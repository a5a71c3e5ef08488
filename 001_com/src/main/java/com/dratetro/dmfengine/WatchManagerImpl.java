/*
 * Watches enabled media folders for file events and turns new files, or whole volumes, into
 * automated jobs. start loads the file store and then starts four threads: a saver that persists
 * the store every minute, the processing loop in run that drains triggerQueue, the WatchDir thread
 * that fills that queue, and a device monitor that drains deviceStatusQueue. On non-Windows
 * platforms pathWatchMap keeps the latest trigger per file path, so that each file is handed to a
 * WatchJobValidator once, either on a follow-up event or after a quiet poll period.
 * reprocessFolder rescans a folder, and the file store records what was submitted so that unforced
 * rescans skip known files.
 */
package com.dratetro.dmfengine;

import com.dratetro.dmfengine.appdata.JobInfo;
import com.dratetro.dmfengine.appdata.amamediafolder.AMAMediaFolder;
import com.dratetro.dmfengine.appdata.amamediafolder.DeviceStatus;
import com.dratetro.dmfengine.appdata.profile.ProfileInfo;
import com.dratetro.dmfengine.util.WorkflowUtils;
import com.dratetro.dmfengine.watch.WatchDir;
import com.dratetro.dmfengine.watch.WatchJobValidator;
import com.dratetro.dmfengine.watch.WatchTrigger;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.nxn.platform.PlatformManager;

import org.apache.commons.io.filefilter.WildcardFileFilter;

/**
 * The Runnable side of this class is the event processing loop in run, which start hands to
 * processingThread; the IWatchManager side is called from other threads to change what is watched.
 */
public class WatchManagerImpl
        implements IWatchManager, Runnable {

    protected final static Logger logger = Logger.getLogger(WatchManagerImpl.class.getPackage().getName());

    /**
     * Severe messages are appended and read only while holding severeErrorLock, because a
     * LinkedList is not synchronized on its own.
     */
    private List<String> severeErrors = new LinkedList<String>();
    private Object severeErrorLock = new Object();

    /**
     * Records files and volumes already turned into jobs. It is loaded in start, saved by the save
     * thread, queried by hasSeen, added to by reprocessFolder and cleared per file on delete
     * events.
     */
    private IDmfFileStore dmfFileStore = new DmfFileStoreImpl();

    /**
     * save the dmf file store
     */
    public void save() {
        // Called every minute by the save thread that start creates, and once more when that
        // thread is interrupted.
        dmfFileStore.save();
    }
    private Thread saveThread = null;
    protected Thread watchThread = null;
    protected Thread processingThread = null;
    /**
     * Bounded queue of 2000 triggers shared between the WatchDir thread, which produces them, and
     * run, which consumes them.
     */
    protected BlockingQueue<WatchTrigger> triggerQueue = new ArrayBlockingQueue<WatchTrigger>(2000);
    protected WatchDir watchDir = new WatchDir(triggerQueue);

    private Thread deviceMonitorThread = null;
    /**
     * Holds at most 50 pending device statuses; registerDeviceStatus offers into it and the device
     * monitor thread blocks on take.
     */
    protected BlockingQueue<DeviceStatus> deviceStatusQueue = new ArrayBlockingQueue<DeviceStatus>(50);

    /**
     * Keyed by the trigger's notification path string. Besides the map's own concurrency, every
     * access is wrapped in synchronized on the map, so that the copy in getWatchTriggerFromMap,
     * the replace in setWatchTriggerToMap and the scan in run do not interleave.
     */
    private final Map<String, WatchTrigger> pathWatchMap = new ConcurrentHashMap<String, WatchTrigger>();

    /**
     * start all the dmf engine.
     */
    public void start() {

        // load persistence
        if (!dmfFileStore.load()) {
            logger.log(Level.WARNING, "cannot load dmf data store");
        } else {
            // Reconciling runs only after a successful load; a failed load leaves the store as
            // constructed and only logs a warning.
            dmfFileStore.reconcile();
        }

        // create the persisting thread, saves dmf file data every minute
        saveThread = new Thread(new Runnable() {

            public void run() {
                boolean done = false;
                while (!done) {
                    try {
                        // Sleeps 60000 ms, one minute, between saves.
                        Thread.sleep(60000);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(AMAMediaFolderManagerImpl.class.getName()).log(Level.WARNING, "Save thread interrupted: {0}", ex.getMessage());
                        // Setting done still lets the save below run once, so an interrupted saver
                        // writes the store a last time before it exits.
                        done = true;
                    }
                    WatchManagerImpl.this.save();
                }
            }
        });
        saveThread.start();

        // create the watch processing thread and start
        // this is responsible for launching jobs when a file completes event occurs
        processingThread = new Thread(this);
        // run never returns, so this thread keeps consuming triggers for the life of the process.
        processingThread.start();

        // create the watch thread, start, then register with the system
        // this monitors all the AMA media folders for changes
        watchThread = new Thread(watchDir);
        watchThread.start();
        // Folders are registered only after the watcher thread is running; events they produce
        // land in triggerQueue for run.
        registerFolders();

        //the thread for monitoring device status 
        deviceMonitorThread = new Thread(new Runnable() {
            public void run() {
                logger.log(Level.INFO, "starting device monitor thread");
                // The startup rescan runs on this thread before any status is taken, so statuses
                // registered meanwhile wait in the 50-slot queue.
                WatchManagerImpl.this.reprocessFoldersAtStart();
                try {
                    while (true) {
                        DeviceStatus status = deviceStatusQueue.take();

                        // Statuses with an unknown volume action are skipped without a log entry.
                        if (status.getVolumeAction() != DeviceStatus.UNKNOWNVOLUMEACTION) {
                            logger.log(Level.INFO, "Handling DeviceStatus, vol={0}, type={1} action={2}", new Object[]{status.getVolumeName(), status.getVolumeTypeName(), status.getVolumeActionName()});
                            List<AMAMediaFolder> folders = WorkflowUtils.getAmaMediaFolderManager().getAMAMediaFoldersOnDevice(status.getVolumeName());
                            if (folders.isEmpty()) {
                                logger.log(Level.INFO, "Volume {0} triggered a status change but is not associated with any DMF", status.getVolumeName());
                            } else {
                                for (AMAMediaFolder folder : folders) {
                                    logger.log(Level.INFO, "Volume {0} triggered a status change for {1}", new Object[]{status.getVolumeName(), folder.getPath()});

                                    int action = status.getVolumeAction();
                                    int volumeType = status.getVolumeType();
                                    // A folder is treated as a real volume only when a fixed
                                    // volume is attached or media is inserted on any volume type,
                                    // exactly one folder lives on that device, and the folder path
                                    // equals the volume name. With two folders on the same volume,
                                    // neither is marked.
                                    if (((volumeType == DeviceStatus.FIXED_VOLUME && action == DeviceStatus.DEVICE_ATTACH) || action == DeviceStatus.MEDIA_INSERT)
                                            && (folders.size() == 1)
                                            && (folder.getPath().equals(status.getVolumeName()))) {

                                        // With isVolume set to 1, reprocessFolder submits one job
                                        // for the whole volume instead of one job per file.
                                        folder.setIsVolume(1);
                                        if (action == DeviceStatus.MEDIA_INSERT) {//automount
                                            folder.setMounted(true);
                                            logger.log(Level.INFO, "Volume {0} is mounted", folder.getPath());
                                        }
                                        if (folder.getEnabled()) {
                                            // The force flag is passed, but the volume branch of
                                            // reprocessFolder ignores it and always submits the
                                            // volume job.
                                            reprocessFolder(folder, true, false);
                                        }
                                        // Refreshes the mounted flag of every real-volume folder,
                                        // not only this one, and saves each folder whose flag
                                        // changed.
                                        updateRealVolumes();
                                    }
                                }

                            }
                        }
                    }
                } catch (InterruptedException ex) {
                    // An interrupt ends the take loop and with it the thread; statuses still
                    // queued are not handled.
                    logger.log(Level.SEVERE, "Exception while waiting for device status updates: : {0}", ex.getMessage());
                }

                logger.log(Level.INFO, "exiting device monitor thread");
            }
        });
        deviceMonitorThread.start();
    }

    /**
     * not supported
     */
    public void halt() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void newContentPath(Path watchFolder, Path newPath) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void finalizeContentPath(Path watchFolder, Path path) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void abortContentPath(Path watchFolder, Path path) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void addWatchPath(Path path, boolean enabled) {
        // A disabled path is neither registered nor remembered here; enableWatchPath must be
        // called later to watch it.
        if (enabled == true) {
            try {
                watchDir.addDir(path);
            } catch (IOException ex) {
                logger.log(Level.SEVERE, "Cannot add watch path {0}, ex: {1}", new Object[]{path.toString(), ex});
            }
        }
    }

    @Override
    public void removeWatchPath(Path path) {
        try {
            watchDir.removeDir(path);
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Cannot remove watch path {0}, ex: {1}", new Object[]{path.toString(), ex});
        }
    }

    @Override
    public void enableWatchPath(Path path) {
        try {
            // Enabling and adding both register with watchDir; reprocessFolder relies on this
            // pairing to pause and resume a folder while listing it.
            watchDir.addDir(path);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Cannot enable watch path {0}, ex: {1}", new Object[]{path.toString(), ex});
        }
    }

    @Override
    public void disableWatchPath(Path path) {
        try {
            // Disabling and removing both unregister from watchDir; a failure is only logged at
            // WARNING, so the path may stay watched.
            watchDir.removeDir(path);
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Cannot disable watch path {0}, ex: {1}", new Object[]{path.toString(), ex});
        }
    }

    @Override
    public IDmfFileStore getDmfFileStore() {
        return dmfFileStore;
    }

    /**
     * given a folder, reprocess it's contents. (e.g. we haven't checked in
     * a while before and we want to recapture any missed files.)
     * @param folder
     * @param force if set, do not verify if we already know about a file
     * @param startup set when called while starting up; currently unused
     * @return true if no errors
     */
    public boolean reprocessFolder(AMAMediaFolder folder, boolean force, boolean startup) {
        // Returns false only when the listing fails or a job submission throws; a folder whose
        // path does not exist yields true with nothing submitted.
        boolean isSuccess = true;
        logger.log(Level.INFO, "Reprocessing {0}, force={1}", new Object[]{folder.getPath(), Boolean.valueOf(force)});
        File[] dirtyFileList = null;

        File srcFolder = new File(folder.getPath());
        if (srcFolder.exists()) {
            // An isVolume of -1 means the folder has not yet been checked. The AMA host validates
            // it with the profile's serialized settings, and a non-empty UUID list marks it as a
            // volume. A null or empty list, or a missing profile, leaves it at -1, so the check
            // repeats on the next rescan.
            if (folder.isVolume() == -1) {//this is checking if a mounted folder is a volume
                ProfileInfo aProf = WorkflowUtils.getProfileManager().getProfile(folder.getProfileID());
                if (null != aProf) {
                    List<String> uuidList = WorkflowUtils.getJobManager().getAmaHost().validateAMAVolume(folder.getPath(), aProf.getProfileSettings().JAXBSerialize(), true, folder);
                    if (null != uuidList && !uuidList.isEmpty()) {
                        // update the AMAvolume object
                        folder.setIsVolume(1); //marks the folder so the volume check is not repeated

                        Logger.getLogger(AMAMediaFolderManagerImpl.class.getName()).log(Level.INFO, "Set watch folder \"{0}\" being a real volume", folder.getPath());
                    }
                }
            }

            if (folder.isVolume() == 1) {
                // A real volume becomes a single job over the folder path itself; no listing
                // happens and the force flag is not consulted.
                JobInfo job = createJobFromFile(folder, Paths.get(srcFolder.getAbsolutePath()));
                logger.log(Level.INFO, "Processing real volume {0}", srcFolder.getAbsolutePath());
                // register the folder / volume we're importing
                dmfFileStore.add(srcFolder, true);
                try {
                    WorkflowUtils.getJobManager().addJob(job);
                } catch (Exception ex) {
                    Logger.getLogger(AMAMediaFolder.class.getName()).log(Level.SEVERE, "Invalid reprocess job request, exception while adding job: {0}, ex: {1}", new Object[]{srcFolder.getName(), ex});
                    isSuccess = false;
                }
                return isSuccess;
            }

            // turn off folder
            if (WorkflowUtils.getWatchManager() != null) {
                if (folder.getEnabled()) {
                    WorkflowUtils.getWatchManager().disableWatchPath(Paths.get(folder.getPath()));
                }
            }

            // The "*" wildcard accepts every entry, subdirectories included. listFiles returns
            // null when the directory cannot be read.
            FileFilter filter = new WildcardFileFilter("*");
            dirtyFileList = srcFolder.listFiles(filter);

            // turn folder back on
            if (WorkflowUtils.getWatchManager() != null) {
                if (folder.getEnabled()) { //in case we turn it off above
                    WorkflowUtils.getWatchManager().enableWatchPath(Paths.get(folder.getPath()));
                }
            }

            // The null check comes after watching is restored, so a failed listing does not leave
            // the folder unwatched.
            if (dirtyFileList == null) {
                logger.log(Level.WARNING, "Cannot list contents of {0}", folder.getPath());
                return false;
            }

            for (int ii = 0; ii < dirtyFileList.length; ii++) {
                // Entries that vanished since the listing, and blacklisted entries, are skipped.
                // force bypasses hasSeen; for example, an unforced rescan skips a file the store
                // reports as EXISTS or IGNORE.
                if (dirtyFileList[ii].exists() && !WorkflowUtils.inBlackList(dirtyFileList[ii])) {
                    if (force || !hasSeen(dirtyFileList[ii])) {
                        JobInfo job = createJobFromFile(folder, Paths.get(dirtyFileList[ii].getAbsolutePath()));
                        logger.log(Level.INFO, "reprocess \"{0}\" for folder \"{1}\"", new Object[]{dirtyFileList[ii].getAbsolutePath(), folder.getPath()});
                        // register the file we're processing
                        dmfFileStore.add(dirtyFileList[ii], true);

                        try {
                            WorkflowUtils.getJobManager().addJob(job);
                        } catch (Exception ex) {
                            Logger.getLogger(AMAMediaFolder.class.getName()).log(Level.SEVERE, "Invalid reprocess job request, exception while adding job: {0}, ex: {1}", new Object[]{dirtyFileList[ii].getName(), ex});
                            isSuccess = false;
                        }
                    }
                }
            }
        } // end if exists
        return isSuccess;
    }

    /**
     * Runs a forced rescan for each folder id the folder manager flags for reprocessing, skipping
     * ids with no folder or a disabled one. Each rescanned folder is saved afterwards, so a volume
     * flag set during the rescan persists.
     */
    private void reprocessFoldersAtStart() {
        //get folders need to reprocess
        //reprocess

        for (UUID id : WorkflowUtils.getAmaMediaFolderManager().getFolderIdsNeedToReprocess()) {
            AMAMediaFolder folder = WorkflowUtils.getAmaMediaFolderManager().getAMAMediaFolder(id);

            if (folder != null && folder.getEnabled()) {
                reprocessFolder(folder, true, true);

                WorkflowUtils.getAmaMediaFolderManager().saveAMAMediaFolder(folder);
            }
        }

    }

    /**
     * Builds an automated, uncompleted job over one content path. It gets a fresh group id, takes
     * its group name from the clip name, and records the originating folder id.
     */
    private JobInfo createJobFromFile(AMAMediaFolder folder, Path contentPath) {
        JobInfo job = new JobInfo();
        job.setPaths(Collections.singletonList(contentPath.toString()));
        job.setProfileID(folder.getProfileID());
        job.setProfile(WorkflowUtils.getProfileManager().getProfile(folder.getProfileID()));
        //set the proper display name
        try {
            // The clip name is the last path element plus a display timestamp. For a root path
            // getFileName returns null, the toString call throws, and the catch uses the full path
            // instead.
            job.setClipName(contentPath.getFileName().toString() + " | " + WorkflowUtils.getDisplayTimeStamp());
        } catch (Exception e) {
            logger.log(Level.INFO, "caught exception getting path file name, must be a volume root", contentPath.toString());
            job.setClipName(contentPath.toString() + " | " + WorkflowUtils.getDisplayTimeStamp());
        }
        job.setGroupID(UUID.randomUUID());
        job.setGroupName(job.getClipName());
        job.setKind("automated"); // automatic job kind
        job.setCompleted(false);

        // copy the originating watch / media folder ID into the job
        job.setOriginatingID(folder.getId());

        job.setFullPathClipName(contentPath.toString());
        return job;
    }

    /**
     * create a new job given a trigger event. the parent folder is used to look up
     * the AMA media folder the job belongs to
     * @param folderPath The AMA media folder that triggered the message
     * @param contentPath The file that caused the event to be launched
     * @return the created JobInfo object, or null if no DMF folder matches
     */
    public JobInfo createJobFromFileEvent(Path folderPath, Path contentPath) {
        JobInfo job = null;
        // The folder is looked up by the parent path's string form, so that string must match a
        // stored folder path for a job to be built.
        AMAMediaFolder amf = WorkflowUtils.getAmaMediaFolderManager().getAMAMediaFolder(folderPath.toString());
        if (null != amf) {
            job = createJobFromFile(amf, contentPath);
        } else {
            Logger.getLogger(AMAMediaFolder.class.getName()).log(Level.WARNING, "could not find DMF folder for event on {0}", folderPath.toString());
        }
        return job;
    }

    /**
     * has the system seen this file before
     * @param srcFile - the potential candidate
     * @return true if file is in the store, or is being ignored for some reason. 
     */
    private boolean hasSeen(File srcFile) {
        // EXISTS and IGNORE both count as seen; any other status makes the file a candidate for
        // reprocessing.
        IDmfFileStore.StoreStatus fileSeen = dmfFileStore.contains(srcFile, true);
        return( (fileSeen == IDmfFileStore.StoreStatus.EXISTS) ||
               (fileSeen == IDmfFileStore.StoreStatus.IGNORE));
    }

    /**
     * main thread for processing the file events given to the system 
     */
    public void run() {
        // Validator tasks run on a fixed pool of 40 threads created once for this loop;
        // submissions beyond that wait in the pool's queue.
        ExecutorService validatorThreadPool = Executors.newFixedThreadPool(40); 
        final boolean isWindows = PlatformManager.isWindows();
        while (true) {
            WatchTrigger wt;
            boolean isForced = false;
            try {
                if(isWindows) {
                    // On Windows the loop blocks until a trigger arrives and never scans
                    // pathWatchMap.
                    wt = triggerQueue.take();
                    if (WorkflowUtils.inBlackList(wt.getNotificationPath().toString()))
                        //filter out any event from blacklist
                        continue;                    
                } else {
                    // On other platforms the loop waits at most 15000 ms. A timeout is treated as
                    // a quiet period, in which recorded triggers are checked for files that have
                    // stopped receiving events.
                    wt = triggerQueue.poll(15000L, TimeUnit.MILLISECONDS); 
                    if(wt == null) {
                        //no event for a long time, scan the map
                        synchronized (pathWatchMap) {
                            for (WatchTrigger e : pathWatchMap.values()) {
                                try {
                                    // A recorded trigger qualifies when it has not been handed to
                                    // a validator, its last event was a create or modify, the file
                                    // is at least 100 bytes, and its modification time differs
                                    // from the one stored on the trigger. A 50-byte file is
                                    // skipped. A deleted file is skipped by the kind test, since
                                    // deletion rewrites its kind.
                                    if (!e.isInWatchJobValidator() && (e.getNotificationKind() == StandardWatchEventKinds.ENTRY_CREATE || e.getNotificationKind() == StandardWatchEventKinds.ENTRY_MODIFY)) {
                                        File f = e.getNotificationPath().toFile();
                                        if (f.length() >= 100L && f.lastModified() != e.getLastModified()) {
                                            //no new events for this file within the poll period, submit the watchvalidatorjob                                                
                                            isForced = true;
                                            wt = e;
                                            // Forced submission marks the stored trigger as being
                                            // in the validator, so later scans skip it. An
                                            // exception on one entry is swallowed and skips only
                                            // that entry.
                                            trySubmitWatchValidatorJob(wt, isWindows, isForced, validatorThreadPool);
                                        }
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        }
                        // After a timeout wt is null, so the loop restarts instead of reaching the
                        // submission below.
                        continue;
                    }
                    
                    if (WorkflowUtils.inBlackList(wt.getNotificationPath().toString()))
                        //filter out any event from blacklist
                        continue;
                    
                }
                try {
                    // Submission failures are logged and the loop goes on with the next trigger.
                    // An interrupt while waiting is also only logged, and the loop keeps running.
                    trySubmitWatchValidatorJob(wt, isWindows, isForced, validatorThreadPool);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Exception in submit WatchWatlidatorJob: {0}", new Object[]{e.getMessage()});
                }
                
            } catch (InterruptedException ex) {
                logger.log(Level.SEVERE, "Interruption while waiting for watch events: {0}", new Object[]{ex.getMessage()});
            }
        }
    }

    /**
     * register all enabled AMA media folders with the watcher
     */
    private void registerFolders() {
        // Only enabled folders are registered. A folder that cannot be added is logged and the
        // rest are still registered.
        for (AMAMediaFolder amf : WorkflowUtils.getAmaMediaFolderManager().getAMAMediaFolders()) {
            if(amf.getEnabled()) {
                // add watch registration
                try {
                    watchDir.addDir(Paths.get(amf.getPath()));
                } catch (IOException ex) {
                    logger.log(Level.WARNING, "cannot add {0} to watch folder mechanism", amf.getPath());
                } 
            }
        }
    }

    @Override
    public void registerDeviceStatus(DeviceStatus status) {
        // When all 50 slots are full, offer returns false and the status is dropped with a
        // warning.
        boolean add = deviceStatusQueue.offer(status);
        if (!add) {
            logger.log(Level.WARNING, "Failed to add status to the status queue");
        }
    }

    /**
     * simple error message storage
     * @param message the error message to store in the system
     */
    @Override
    public void addSevereLogMessage(String message) {
        synchronized (severeErrorLock) {
            severeErrors.add(message);
        }
    }

    /**
     * get the stored severe log messages
     * @param reset should we clear the list too
     * @return the string list of errors
     */
    @Override
    public List<String> getSevereLogMessages(boolean reset) {
        // Returns a copy, so callers can iterate without the lock. Copying and clearing happen
        // under the same lock, so no message can arrive between them and be lost.
        List<String> values = new LinkedList<String>();

        synchronized (severeErrorLock) {
            for (String str : severeErrors) {
                values.add(str);
            }
            if (reset) {
                severeErrors.clear();
            }
        }
        return values;
    }

    public WatchTrigger getWatchTriggerFromMap(String path) {
        synchronized (pathWatchMap) {
            if (pathWatchMap.containsKey(path)) {
                WatchTrigger e = pathWatchMap.get(path);

                // Returns a fresh copy with the same fields, so changes to the result take effect
                // only after passing it back to setWatchTriggerToMap. It returns null when the
                // path has no entry.
                WatchTrigger rlt = new WatchTrigger(e.getParentPath(), e.getNotificationPath(), e.getNotificationKind(), e.getTimeStamp());
                rlt.setForced(e.isForced());
                rlt.setInWatchJobValidator(e.isInWatchJobValidator());
                rlt.setLastModified(e.getLastModified());

                return rlt;
            } else {
                return null;
            }
        }
    }

    public void setWatchTriggerToMap(WatchTrigger wt) {
        synchronized (pathWatchMap) {
            if (pathWatchMap.containsKey(wt.getNotificationPath().toString())) {
                pathWatchMap.remove(wt.getNotificationPath().toString());
            }

            // The given trigger replaces whatever was stored for its notification path; the last
            // writer wins.
            pathWatchMap.put(wt.getNotificationPath().toString(), wt);
        }
    }

    private void trySubmitWatchValidatorJob(WatchTrigger wt, boolean isWindows, boolean isForced, ExecutorService validatorThreadPool) {
        if (wt == null) {
            return;
        }

        // On Windows only create events lead to a job, and they are always forced. On other
        // platforms create and modify events are recorded in pathWatchMap. A create is then only
        // stored, and its job waits for a following modify or for the quiet-period scan in run.
        if (wt.getNotificationKind() == StandardWatchEventKinds.ENTRY_CREATE || (!isWindows && wt.getNotificationKind() == StandardWatchEventKinds.ENTRY_MODIFY)) {
            if(isWindows) {
                isForced = true;
            } else {
                if(!isForced && wt.getNotificationKind() == StandardWatchEventKinds.ENTRY_MODIFY) {
                    WatchTrigger e = getWatchTriggerFromMap(wt.getNotificationPath().toString());
                    // An unforced modify is forced when no trigger is stored yet, or the stored
                    // one is a create not yet validated. Trace: create stored; modify arrives,
                    // sees that create, and submits; later modifies see the validator flag and are
                    // only stored with it set.
                    if(e == null || (!e.isInWatchJobValidator() && e.getNotificationKind() == StandardWatchEventKinds.ENTRY_CREATE))
                        //the event may be modify event came before create
                        isForced = true;
                    else if (e.isInWatchJobValidator())
                        wt.setInWatchJobValidator(true);
                }
                // Storing the new trigger carries the validator flag forward, so the scan in run
                // keeps skipping a file already submitted.
                setWatchTriggerToMap(wt);                    
            }
            
            if (isForced) {
                logger.log(Level.FINER, "DMF Watch - CREATE event pending on: {0} ts={1}", new Object[]{wt.getNotificationPath().toString(), wt.getTimeStamp()});
                // The job is null when the parent path matches no known folder, which is only
                // logged.
                JobInfo job = createJobFromFileEvent(wt.getParentPath(), wt.getNotificationPath());

                if (null != job) {
                    try {
                        if(!isWindows) { //non-Windows only: polling for file stable
                            //ignore all the later events
                            WatchTrigger e = getWatchTriggerFromMap(wt.getNotificationPath().toString());                        
                            if(e != null) {
                                e.setInWatchJobValidator(true);
                                setWatchTriggerToMap(e);                            
                            }
                        }
                        
                        validatorThreadPool.submit(new WatchJobValidator(job));
                    } catch (Exception ex) {
                        logger.log(Level.SEVERE, "exception thrown while validating watch job: {0}", new Object[]{ex});
                    }
                } else {
                    logger.log(Level.SEVERE, "DMF Watch - null job computed for: {0}", new Object[]{wt.getNotificationPath().toString()});
                }
            }

        } else if (wt.getNotificationKind() == StandardWatchEventKinds.ENTRY_DELETE) {
            //reset the wt lastmodified of the map
            if (!isWindows) {
                // On non-Windows platforms a delete turns the stored trigger's kind to DELETE and
                // its recorded modification time to -1, which keeps it out of the quiet-period
                // scan until a new event replaces it.
                WatchTrigger e = getWatchTriggerFromMap(wt.getNotificationPath().toString());
                if(e != null) {
                    e.setNotificationKind(StandardWatchEventKinds.ENTRY_DELETE);
                    e.setLastModified(-1L);
                    setWatchTriggerToMap(e);
                }
            }
            // Dropping the store entry on every platform lets an unforced rescan pick the file up
            // again if it reappears.
            dmfFileStore.remove(wt.getNotificationPath().toFile());
        } else {
            // other events (e.g. overflow) are only logged
            logger.log(Level.FINER, "DMF Watch - ignoring unrecognized event {0} for: {1}", new Object[]{wt.getNotificationKind(), wt.getNotificationPath().toString()});
        }
    }

    @Override
    public void updateRealVolumes() {
        //refresh the mounted state of all real volumes
        for (AMAMediaFolder folder : WorkflowUtils.getAmaMediaFolderManager().getAMAMediaFolders()) {
            // Only real-volume folders are refreshed. A volume counts as mounted exactly when its
            // path exists, and a folder is saved only when that state changes. An exception on one
            // folder is swallowed, and the rest are still checked.
            if (null != folder && folder.isVolume() == 1) {
                try {
                    boolean old = folder.isMounted();
                    boolean newValue = false;
                    File volume = new File(folder.getPath());
                    if (volume.exists())
                        newValue = true;
                    if (old != newValue) {
                        folder.setMounted(newValue);
                        if (newValue) {
                            logger.log(Level.INFO, "Volume {0} being mounted", folder.getPath());
                        } else {
                            logger.log(Level.INFO, "Volume {0} being unmounted", folder.getPath());
                        }

                        WorkflowUtils.getAmaMediaFolderManager().saveAMAMediaFolder(folder);
                    }
                } catch (Exception ex) {
                }
            }
        }
    }
}
