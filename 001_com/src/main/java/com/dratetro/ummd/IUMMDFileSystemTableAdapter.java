package com.dratetro.ummd;

import java.io.File;
import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Remote view of one file-system adapter. Every call can fail with RemoteException. Each setter
 * can also throw AdapterChangesDeniedException when changes are not allowed, so callers must
 * expect a refused change and keep the old value. The getters never refuse. reindex takes a path
 * relative to the adapter root, not an absolute path. isFolder states whether that path is a
 * folder or a single file. clipsOnly limits the export to clips.
 */
public
interface IUMMDFileSystemTableAdapter
extends Remote
{
	/**
	 * Set the root directory for the adapter.
	 * @param root The new root.
	 * @throws RemoteException When an RMI error occurs.
	 * @throws AdapterChangesDeniedException When changes are not allowed.
	 */
	void
	setRoot( File root )
	throws
		RemoteException
	,	AdapterChangesDeniedException
	;
	/**
	 * Get the root of the adapter.
	 * @return The root of the adapter.
	 * @throws RemoteException When an RMI error occurs.
	 */
	File
	getRoot()
	throws
		RemoteException
	;
	/**
	 * Get the recording file type.
	 * @return Uuid
	 * @throws RemoteException
	 */
	Uuid
	getRecordingFileType()
	throws
		RemoteException
	;
	/**
	 * Set the new file type uuid.
	 * @param fileTypeUUID The new uuid for the file type.
	 * @throws RemoteException When an RMI error occurs.
	 * @throws AdapterChangesDeniedException When changes are not allowed.
	 */
	void
	setRecordingFileType( Uuid fileTypeUUID )
	throws
		RemoteException
	,	AdapterChangesDeniedException
	;
	/**
	 * Does the filesystem adapter use a throttle?
	 * @return TRUE If the adapter uses a throttle, else FALSE.
	 * @throws RemoteException When an RMI error occurs.
	 */
	boolean
	getUseThrottle()
	throws
		RemoteException
	;
	/**
	 * Set whether to use a throttle on file read operations.
	 * @param useThrottle TRUE if throttled requested.
	 * @throws RemoteException When an RMI error occurs.
	 * @throws AdapterChangesDeniedException When changes are not allowed.
	 */
	void
	setUseThrottle( boolean useThrottle )
	throws
		RemoteException
	,	AdapterChangesDeniedException
	;
	/**
	 * Get the number of files that need to be probed.
	 * @param isRoot if requesting the root of the adapter or not.
	 * @return The number.
	 * @throws RemoteException When an RMI error occurs.
	 */
	int
	getPendingFilesCount( boolean isRoot )
	throws
		RemoteException
	;
	/**
 	 * Get the file system monitor object.
	 * @return The monitor as an Object.
	 * @throws RemoteException When an RMI error occurs.
	 */
	Object
	getFileSystemMonitorObject()
	throws
		RemoteException
	;
	/**
	 * Report to the filesystem adapter that there is an error
	 * in the scanning process below the path.
	 * @param path The path.
	 * @throws RemoteException When an RMI error occurs.
	 */
	void
	reportScanningError( String path )
	throws
		RemoteException
	;
	/**
	 * Report to the filesystem adapter that the
	 * scanning is restored below the path.
	 * @param path The path.
	 * @throws RemoteException When an RMI error occurs.
	 */
	void
	reportScanningRecovered( String path )
	throws
		RemoteException
	;
	/**
	 *	Trigger the recomputation of resources for a lost / unsynchronized file.
	 * @param csAdapterPath The adapter relative path.
	 * @param fileLastModified The file's last modified date.
	 * @param isFolder Whether adapter relative path represents a folder.
	 * @param clipsOnly Whether to only export the clips.
	 * @throws RemoteException When an RMI error occurs.
	 */
	void
	reindex(
		String csAdapterPath,
		long fileLastModified,
		boolean isFolder,
		boolean clipsOnly
	)
	throws
		RemoteException
	;
}
