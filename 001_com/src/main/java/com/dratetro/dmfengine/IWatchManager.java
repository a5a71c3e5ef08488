/*
 * Declares the manager of watched root paths and the content paths under them. newContentPath,
 * finalizeContentPath and abortContentPath report the progress of a piece of content. Watch paths
 * can be added, removed, enabled or disabled, and file events become JobInfo through
 * createJobFromFileEvent. The manager also exposes the IDmfFileStore, device status registration,
 * collected severe log messages and WatchTrigger objects keyed by trigger path.
 */
package com.dratetro.dmfengine;

import com.dratetro.dmfengine.appdata.JobInfo;
import com.dratetro.dmfengine.appdata.amamediafolder.AMAMediaFolder;
import com.dratetro.dmfengine.appdata.amamediafolder.DeviceStatus;
import com.dratetro.dmfengine.watch.WatchTrigger;

import java.nio.file.Path;
import java.util.List;

public interface IWatchManager {

    public void start();
    public void halt();

    public void newContentPath(Path rootPath, Path contentPath);
    public void finalizeContentPath(Path rootPath, Path contentPath);
    public void abortContentPath(Path rootPath, Path contentPath);

    public void addWatchPath(Path watchRootPath, boolean addIfServiceNotRunning);
    public void removeWatchPath(Path contentPath);
    public void enableWatchPath(Path contentPath);
    public void disableWatchPath(Path contentPath);

    public IDmfFileStore getDmfFileStore();
    public boolean reprocessFolder(AMAMediaFolder amaMediaFolder, boolean asServiceEvent, boolean isUnRegistered);

    public JobInfo createJobFromFileEvent(Path path, Path filename);

    public void registerDeviceStatus(DeviceStatus deviceStatus);
    public void addSevereLogMessage(String msg);

	/**
	 * @return severe log messages
	 */
	public List<String> getSevereLogMessages(boolean clear);

	/**
	 * @return Watch trigger from the map taking the path of the trigger itself as the key
	 */
	public WatchTrigger getWatchTriggerFromMap(String triggerPath);
	/**
	 * Stores the trigger in the map that getWatchTriggerFromMap reads by trigger path.
	 */
	public void setWatchTriggerToMap(WatchTrigger watchTrigger);

	/**
	 * Update real volume names.
	 */
	public void updateRealVolumes();

}
