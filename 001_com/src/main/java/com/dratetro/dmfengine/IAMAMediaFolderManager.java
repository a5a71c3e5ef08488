/*
 * Declares a registry of AMAMediaFolder objects keyed by UUID, also looked up by a device path key
 * or a device id, with a start/halt lifecycle. DmfFileStoreImpl.save reads the needToSave flag,
 * calls saveAMAMediaFolder on each folder, then clears the flag. The interface also keeps a list
 * of folder ids queued for reprocessing.
 */
package com.dratetro.dmfengine;

import com.dratetro.dmfengine.appdata.amamediafolder.AMAMediaFolder;

import java.util.List;
import java.util.Set;
import java.util.UUID;

public interface IAMAMediaFolderManager {

	public UUID addAMAMediaFolder(AMAMediaFolder folder) throws Exception;

	public UUID addAMAMediaFolder(AMAMediaFolder folder, boolean assignNewId) throws Exception;

	public boolean removeAMAMediaFolder(UUID folderID);

	public boolean running();

	public void start();

	public void halt();

	public AMAMediaFolder getAMAMediaFolder(UUID folderId);

	public AMAMediaFolder getAMAMediaFolder(String devicePathKey);

	public List<AMAMediaFolder> getAMAMediaFoldersOnDevice(String deviceId);

	public boolean updateAMAMediaFolder(AMAMediaFolder folder, boolean xmlOnlyNotify);

	public Set<AMAMediaFolder> getAMAMediaFolders();

	public Set<UUID> getAMAMediaFolderIDs();

	public boolean saveAMAMediaFolder(AMAMediaFolder folder);

	public boolean isNeedToSave();

	public void setNeedToSave(boolean needToSave);

	public List<UUID> getFolderIdsNeedToReprocess();

	public void clearFolderIdsNeedToReprocess();

	public void addFolderIdNeedToToReprocess(UUID id);
}
