/*
 * Keeps watch-folder definitions in memory, keyed by UUID, and stores each one as a JAXB XML file
 * named after its id plus ".folder" in WorkflowUtils.folderDirectoryPath. start() reads every such
 * file once, trying the encodings from DMFServiceApplication in turn. Adding, updating and
 * removing keep the map, the files and the watch manager in step. Every map put and remove happens
 * under folderLock, and update calls remove and save while still holding it. Saving first records
 * the watched directory's current entries in the folder object, so each stored file also says what
 * the folder contained.
 */
package com.dratetro.dmfengine;

import com.dratetro.dmfengine.appdata.OutputAMAFile;
import com.dratetro.dmfengine.appdata.OutputAMAFiles;
import com.dratetro.dmfengine.appdata.amamediafolder.AMAMediaFolder;
import com.dratetro.dmfengine.appdata.profile.ProfileInfo;
import com.dratetro.dmfengine.util.WorkflowUtils;
import com.dratetro.dmfservice.DMFServiceApplication;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.io.filefilter.WildcardFileFilter;

public class AMAMediaFolderManagerImpl implements IAMAMediaFolderManager, Runnable {

    private static Logger logger = Logger.getLogger(AMAMediaFolderManagerImpl.class.getName());
    /**
     * Map lookups from several threads are safe on their own. Check-then-act sequences stay atomic
     * only because each put and remove here also holds folderLock.
     */
    private Map<UUID, AMAMediaFolder> folderMap = new ConcurrentHashMap<UUID, AMAMediaFolder>();
    /**
     * Java monitors are reentrant, so updateAMAMediaFolder can call removeAMAMediaFolder and
     * saveAMAMediaFolder while it already holds this lock.
     */
    private final Object folderLock = new Object();
    /**
     * Used both to build each folder's file name and as the wildcard pattern ("*.folder") for
     * finding files to load.
     */
    private final String folderSuffix = ".folder";
    /**
     * Static, so the one-time re-save at the end of loading runs at most once per JVM, even if
     * several managers are started.
     */
    private static boolean hasMuliLanguageUpdated = false;
    /**
     * Not read anywhere in this class; callers set and read it through the accessor pair below.
     */
    private boolean needToSave = false;//indicating the folders list needs to be saved
    /**
     * A plain LinkedList, reached through its accessors without folderLock.
     */
    private List<UUID> folderIdsNeedReprocess = new LinkedList<UUID>();

    public void start() {
        loadAMAMediaFolders();
    }

    private void loadAMAMediaFolders() {
        // When the directory is missing it is created and no files are read; the re-save step
        // below still runs over whatever the map already holds.
        File dir = new File(WorkflowUtils.folderDirectoryPath);
        if (!dir.exists()) {
            boolean mkdir = dir.mkdir();
            if (!mkdir) {
                Logger.getLogger(AMAMediaFolderManagerImpl.class.getName()).log(Level.SEVERE, "{0} cannot be created", dir.getName());
            }
        } else {
            // Blocks, polling every 2 s, until the application has decided whether stored data is
            // multi-language. An interrupt is swallowed and the loop keeps waiting.
            while (!DMFServiceApplication.checked_hasMultiLanguageSupportedData) {
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException ex) {
                }
            }

            synchronized (folderLock) {
                FileFilter fileFilter = new WildcardFileFilter("*" + folderSuffix);
                File[] files = dir.listFiles(fileFilter);
                for (int i = 0; i < files.length; i++) {
                    InputStreamReader reader = null;
                    try {
                        Logger.getLogger(AMAMediaFolderManagerImpl.class.getName()).log(Level.INFO, "Loading dmf specification at: {0}", files[i].getAbsolutePath());

                        String sUuid = files[i].getName();
                        sUuid = sUuid.substring(0, sUuid.indexOf("."));
                        String ErrMessage = "";
                        // Each encoding is a fresh attempt at the whole file, and the first
                        // successful unmarshal stops the loop. When multi-language data is off,
                        // every attempt uses the platform default encoding instead.
                        for (String encoding : DMFServiceApplication.getEncodings()) {
                            try {
                                if (!DMFServiceApplication.hasMultiLanguageSupportedData) {
                                    reader = new InputStreamReader(new FileInputStream(files[i]));
                                } else {
                                    reader = new InputStreamReader(new FileInputStream(files[i]), encoding);
                                }

                                JAXBContext context = JAXBContext.newInstance(AMAMediaFolder.class);
                                Unmarshaller unmarshaller = context.createUnmarshaller();
                                AMAMediaFolder amaMediaFolder = (AMAMediaFolder) unmarshaller.unmarshal(reader);
                                // The map key is the id stored inside the XML, so a file's
                                // contents decide which entry it fills.
                                folderMap.put(amaMediaFolder.getId(), amaMediaFolder);
                                Iterator it = amaMediaFolder.getWatchFileList().entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry pairs = (Map.Entry) it.next();
                                    String fileName = (String) pairs.getKey();
                                    // "F" (any case) is reported as a file and any other tag as a
                                    // folder, matching the "F"/"D" tags that saveAMAMediaFolder
                                    // writes.
                                    String fileTag = ((String) pairs.getValue()).equalsIgnoreCase("F") ? "file" : "folder";
                                    String msg = String.format("Watch folder \"%s\" contained %s \"%s\" last time before DMF closed", amaMediaFolder.getPath(), fileTag, fileName);
                                    Logger.getLogger(AMAMediaFolderManagerImpl.class.getName()).log(Level.INFO, msg);
                                }

                                // Only logs stored output files that still exist on disk; nothing
                                // is restarted here.
                                OutputAMAFiles outputFiles = amaMediaFolder.getOutputAMAFiles(true);
                                if (outputFiles != null) {
                                    for (OutputAMAFile f : outputFiles.getOutputAMAFiles()) {
                                        String fileName = f.getFileName();
                                        if (fileName != null && !fileName.isEmpty() && (new File(fileName)).exists()) {
                                            String msg = String.format("Watch folder \"%s\" has output file \"%s\" recovered for stagging", amaMediaFolder.getPath(), fileName);
                                            Logger.getLogger(AMAMediaFolderManagerImpl.class.getName()).log(Level.INFO, msg);
                                        }
                                    }
                                }

                                // A path with a parent, such as "/media/in", is forced to isVolume
                                // 0. A root such as "/" has no parent and keeps its stored value.
                                // A path that Paths.get rejects also leaves hasParent false.
                                boolean hasParent = false;
                                try {
                                    Path p = Paths.get(amaMediaFolder.getPath());
                                    if (p != null && null != p.getParent()) {
                                        hasParent = true;
                                    }
                                } catch (Exception e) {
                                }

                                if (hasParent) {
                                    amaMediaFolder.setIsVolume(0);
                                }
                                // Clearing the message marks success, so the check after the loop
                                // does not treat this file as failed.
                                ErrMessage = "";
                                break;
                            } catch (JAXBException ex) {
                                // Only the last failure's text survives. If every encoding fails,
                                // that message is logged.
                                ErrMessage = String.format("Error deserializing AMAMediaFolder: %s", ex.getLocalizedMessage());
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                        if (!ErrMessage.isEmpty()) {
                            Logger.getLogger(AMAMediaFolderManagerImpl.class.getName()).log(Level.SEVERE, ErrMessage);
                            // Jumps to the outer catch, which logs a second, generic line; loading
                            // then moves on to the next file.
                            throw new Exception();
                        }
                    } catch (Exception ex) {
                        Logger.getLogger(AMAMediaFolderManagerImpl.class.getName()).log(Level.SEVERE, "Cannot load dmf specification: {0}", ex.getMessage());
                    } finally {
                        // Closes the reader left from the last attempt, whether loading succeeded
                        // or failed.
                        try {
                            if (reader != null) {
                                reader.close();
                            }
                        } catch (IOException ex) {
                            Logger.getLogger(AMAMediaFolderManagerImpl.class.getName()).log(Level.SEVERE, "Cannot load dmf specification: {0}", ex.getMessage());
                        }
                    }
                }
            }
        }

        //re-save all folders once to support multi-language
        if (!DMFServiceApplication.hasMultiLanguageSupportedData && !AMAMediaFolderManagerImpl.hasMuliLanguageUpdated) {

            // Copies the folders into a list first, because updateAMAMediaFolder removes and
            // re-puts each entry. Each folder is rewritten with reprocess false, so it is saved
            // again but not rescanned.
            List<AMAMediaFolder> v = new LinkedList<AMAMediaFolder>();
            v.addAll(folderMap.values());
            for (AMAMediaFolder folder : v) {
                updateAMAMediaFolder(folder, false);
            }
            hasMuliLanguageUpdated = true;
            Logger.getLogger(AMAMediaFolderManagerImpl.class.getName()).log(Level.INFO, "Folder data updated for multi-language support");
        }
    }

    /**
     * Always assigns a fresh random id.
     */
    public UUID addAMAMediaFolder(AMAMediaFolder folder) throws Exception {
        return addAMAMediaFolder(folder, true);
    }

    /**
     * With assignNewId set, any id already set on the folder is replaced; without it the folder
     * keeps its id (a folder imported from its exported file).
     */
    public UUID addAMAMediaFolder(AMAMediaFolder folder, boolean assignNewId) throws Exception {
        if (assignNewId) {
            folder.setId(UUID.randomUUID());
        }
        UUID newId = folder.getId();
        // The folder is in the map before the watch and save steps run. The result of
        // saveAMAMediaFolder below is ignored, so the id is returned even when the file write
        // fails.
        synchronized (folderLock) {
            folderMap.put(newId, folder);
        }

        // check if this is not a "real" volume
        folder.setIsVolume(-1);
        try {
            Path p = Paths.get(folder.getPath());
            if (p != null && p.getParent() != null) {
                folder.setIsVolume(0);
            } else {
                ProfileInfo profile = WorkflowUtils.getProfileManager().getProfile(folder.getProfileID());
                if (null != profile) {
                    List<String> names = WorkflowUtils.getJobManager().getAmaHost().validateAMAVolume(folder.getPath(), profile.getProfileSettings().JAXBSerialize(), true, folder);
                    if (null != names && !names.isEmpty()) {
                        folder.setIsVolume(1);
                        Logger.getLogger(AMAMediaFolderManagerImpl.class.getName()).log(Level.INFO, "Set watch folder \"{0}\" being a real volume", folder.getPath());
                    }
                }
            }
        } catch (Exception ex) {
        }

        //behave differently in case of a REAL volume already containing a list of files: we trigger an immediate reprocess
        if (folder.getEnabled() && folder.isVolume() == 1) {
            // An enabled real volume is reprocessed at once, and only if its listing can be read.
            // Such a folder is never passed to addWatchPath.
            File f = new File(folder.getPath());
            if (null != f && f.listFiles() != null) {
                WorkflowUtils.getWatchManager().reprocessFolder(folder, true, false);
            }
        } else {
            // Every other folder, enabled or not, is registered with the watch manager, which is
            // given the enabled flag.
            Path path = Paths.get(folder.getPath());
            WorkflowUtils.getWatchManager().addWatchPath(path, folder.getEnabled());
        }

        saveAMAMediaFolder(folder);
        return newId;
    }

    public boolean removeAMAMediaFolder(UUID id) {
        return removeAMAMediaFolder(id, false);
    }

    /**
     * internal=true is what updateAMAMediaFolder passes, so the watch path stays registered while
     * the same id is put back.
     */
    public boolean removeAMAMediaFolder(UUID id, boolean internal) {
        synchronized (folderLock) {
            if (!folderMap.containsKey(id)) {
                return false;
            }

            // The map entry goes before the file is touched. The result is true for any known id,
            // even when the file delete fails or throws.
            String path = folderMap.get(id).getPath();
            folderMap.remove(id);
            try {
                File file = new java.io.File(WorkflowUtils.folderDirectoryPath + File.separator + id.toString() + folderSuffix);
                if (file.delete()) {
                    Logger.getLogger(AMAMediaFolderManagerImpl.class.getName()).log(Level.INFO, "{0} is deleted!", file.getName());
                    // The watch path is dropped only when the file was actually deleted and the
                    // call is not internal.
                    if (!internal) {
                        WorkflowUtils.getWatchManager().removeWatchPath(Paths.get(path));
                    }
                } else {
                    Logger.getLogger(AMAMediaFolderManagerImpl.class.getName()).log(Level.INFO, "Delete operation for {0} has failed.", file.getName());
                }
            } catch (Exception e) {
            }
            return true;
        }
    }

    /**
     * Reports running unconditionally; halt does nothing, and the manager is brought up through
     * start().
     */
    public boolean running() {
        return true;
    }

    public void halt() {
    }

    /**
     * Returns the live object held in the map, so changes to it are visible to other callers
     * before any save; unknown ids give null.
     */
    public AMAMediaFolder getAMAMediaFolder(UUID id) {
        synchronized (folderLock) {
            if (!folderMap.containsKey(id)) {
                return null;
            }
            return folderMap.get(id);
        }
    }

    /**
     * Returns false for an unknown id or a failed save, and true otherwise. The passed object
     * replaces the stored one under the same id.
     */
    public boolean updateAMAMediaFolder(AMAMediaFolder amaMediaFolder, boolean reprocess) {
        synchronized (folderLock) {
            //if the id of the watch does not match one we have

            if (!folderMap.containsKey(amaMediaFolder.getId())) {
                return false;
            }
            AMAMediaFolder oldFolder = folderMap.get(amaMediaFolder.getId());

            Logger.getLogger(AMAMediaFolderManagerImpl.class.getName()).log(Level.INFO, "Updating DMF, first delete the old one, id: {0}", amaMediaFolder.getId().toString());
            // The id was just found while holding the same lock, so this removal succeeds and
            // deletes the old file before the new one is written.
            if (removeAMAMediaFolder(amaMediaFolder.getId(), true)) {
                Logger.getLogger(AMAMediaFolderManagerImpl.class.getName()).log(Level.INFO, "now updating DMF {0}, enabled={1}, folder={2}, process now={3}", new Object[]{amaMediaFolder.getId().toString(), amaMediaFolder.getEnabled(), amaMediaFolder.getPath(), reprocess});
                folderMap.put(amaMediaFolder.getId(), amaMediaFolder);

                // Enables or disables the existing watch path to match the new flag, since
                // internal removal left it registered.
                if (!amaMediaFolder.getEnabled()) {
                    WorkflowUtils.getWatchManager().disableWatchPath(Paths.get(amaMediaFolder.getPath()));
                } else {
                    WorkflowUtils.getWatchManager().enableWatchPath(Paths.get(amaMediaFolder.getPath()));
                }
                // A rescan happens only when the caller asks for it and the folder is enabled.
                if (reprocess && amaMediaFolder.getEnabled()) {
                    WorkflowUtils.getWatchManager().reprocessFolder(amaMediaFolder, true, false);
                }
                if (!saveAMAMediaFolder(amaMediaFolder)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Returns a snapshot copy; later adds and removes do not show in it, but the folder objects
     * inside are the shared ones.
     */
    public Set<AMAMediaFolder> getAMAMediaFolders() {
        Set<AMAMediaFolder> result = new HashSet<AMAMediaFolder>();
        synchronized (folderLock) {
            result.addAll(folderMap.values());
        }
        return result;
    }

    public Set<UUID> getAMAMediaFolderIDs() {
        Set<UUID> result = new HashSet<UUID>();
        synchronized (folderLock) {
            result.addAll(folderMap.keySet());
        }
        return result;
    }

    /**
     * Always throws, so running this object on a thread ends at once with
     * UnsupportedOperationException.
     */
    public void run() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Exact string match, with no path normalisation. If two folders share a path, which one is
     * returned follows the map's iteration order.
     */
    public AMAMediaFolder getAMAMediaFolder(String path) {
        synchronized (folderLock) {
            //doing a linear search by path name against the locally cached folder list
            Iterator it = folderMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                if (path.equals(((AMAMediaFolder) pairs.getValue()).getPath())) {
                    return (AMAMediaFolder) pairs.getValue();
                }
            }
            return null;
        }
    }

    /**
     * Plain prefix test on the path string: device "/mnt/a" matches both "/mnt/a/x" and "/mnt/ab".
     */
    public List<AMAMediaFolder> getAMAMediaFoldersOnDevice(String device) {
        List<AMAMediaFolder> folders = new LinkedList<AMAMediaFolder>();
        synchronized (folderLock) {
            //doing a linear search by path prefix against the locally cached folder list
            Iterator it = folderMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                if (((AMAMediaFolder) pairs.getValue()).getPath().indexOf(device) == 0) {
                    folders.add((AMAMediaFolder) pairs.getValue());
                }
            }
        }
        return folders;
    }

    /**
     * Returns false only when every encoding fails to marshal; the watched directory's listing and
     * the old file's deletion never cause a false result.
     */
    public boolean saveAMAMediaFolder(AMAMediaFolder amaMediaFolder) {
        synchronized (folderLock) {
            //1st enumerate the list of files and folders contained in the watched folder
            //exclude the files and folders blacklisted in WorkflowUtils
            File dir = new File(amaMediaFolder.getPath());
            // The stored list is replaced only when the directory exists and can be listed;
            // otherwise the previous list is kept. Entries are keyed by absolute path and tagged
            // "F" for a regular file or "D" for anything else, with blacklisted entries left out.
            if (dir.exists()) {
                File[] subFiles = dir.listFiles();
                if (subFiles != null) {
                    Map<String, String> map = new HashMap<String, String>();
                    for (File s : subFiles) {
                        if (!WorkflowUtils.inBlackList(s)) {
                            String name = s.getAbsolutePath();
                            String fileTag = s.isFile() ? "F" : "D";
                            map.put(name, fileTag);
                        }
                    }
                    amaMediaFolder.setWatchFileList(map);
                }
            }

            // The old file is deleted first, with up to 10 tries 100 ms apart (about 1 s). Writing
            // starts whether or not the delete worked.
            String fileName = WorkflowUtils.folderDirectoryPath + File.separator + amaMediaFolder.getId().toString() + folderSuffix;
            try {
                File f = new File(fileName);
                if (f.exists()) {
                    for (int i = 0; i < 10; i++) {
                        if (f.delete()) {
                            break;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {
                        }
                    }
                }
            } catch (Exception e) {
            }

            String ErrMessage = "";
            // Each encoding is tried in order, and the first successful marshal ends the loop; a
            // failed attempt closes its writer before the next one.
            for (String encoding : DMFServiceApplication.getEncodings()) {

                Writer fw = null;
                try {
                    fw = new OutputStreamWriter(new FileOutputStream(WorkflowUtils.folderDirectoryPath + File.separator + amaMediaFolder.getId().toString() + folderSuffix), encoding);
                    JAXBContext context = JAXBContext.newInstance(AMAMediaFolder.class);
                    Marshaller marshaller = context.createMarshaller();
                    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
                    marshaller.marshal(amaMediaFolder, fw);
                    // Closing inside the try makes a flush or close failure count as a failed
                    // attempt, so the next encoding is tried.
                    fw.close();
                    ErrMessage = "";
                    break;
                } catch (Exception ex) {
                    ErrMessage = String.format("Error serializing AMAMediaFolder: %s", ex.getLocalizedMessage());
                    if (fw != null) {
                        try {
                            fw.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            if (!ErrMessage.isEmpty()) {
                Logger.getLogger(AMAMediaFolderManagerImpl.class.getName()).log(Level.SEVERE, ErrMessage);
                return false;
            }

            logger.log(Level.INFO, "Folder \"{0}\" saved.", amaMediaFolder.getPath());
            return true;

        }
    }

    /**
     * Plain field with no lock or volatile; which threads see a change depends on the callers.
     */
    public boolean isNeedToSave() {
        return needToSave;
    }

    public void setNeedToSave(boolean needToSave) {
        this.needToSave = needToSave;
    }

    /**
     * Returns the live list rather than a copy, so callers see and can change the same list that
     * clear and add work on.
     */
    public List<UUID> getFolderIdsNeedToReprocess() {
        return folderIdsNeedReprocess;
    }

    public void clearFolderIdsNeedToReprocess() {
        folderIdsNeedReprocess.clear();
    }

    /**
     * Duplicates are kept: adding the same id twice leaves two entries until the list is cleared.
     */
    public void addFolderIdNeedToToReprocess(UUID id) {
        folderIdsNeedReprocess.add(id);
    }
}
