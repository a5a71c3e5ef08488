package com.dratetro.ummd;

import com.dratetro.ummd.event.UMMDChannelEvent;
import com.dratetro.workgroup.configuration.IConfigurationFactory;

import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;

import net.jini.config.ConfigurationException;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;

/**
 * The interface for the manager of the adapters in the system.
 */
public
interface IUMMDTableAdapterManager
extends Remote
{

	/**
	 * Adds and creates a new Adapter.
	 * @param adapterType The type of the adapter.
	 * @param config The configuration factory for the adapter.
	 * @return The index of the new adapter in the list of adapters.
	 * @throws IOException Errors that are a matter of a failed operation as opposed to broken communication.
	 * @throws ClassNotFoundException
	 * @throws RemoteException When an RMI error occurs.
	 * @throws AdapterChangesDeniedException When adding an adapter is not allowed at this point.
	 * @throws IllegalAccessException Factory class access error.
	 * @throws InstantiationException Instantiating the factory when there is a problem.
	 */
	int
	createAdapter(
		int adapterType,
		MarshalledObject< IConfigurationFactory > config )
	throws
		IOException
	,	ClassNotFoundException
	,	RemoteException
	,	AdapterChangesDeniedException
	,	IllegalAccessException
	,	InstantiationException
	;

	/**
	 * 	Remove an adapter
	 * @param adapterIndex The index of the adapter in the list of adapters. 
	 * @throws RemoteException When an RMI error occurs.
	 * @throws AdapterChangesDeniedException When removing an adapter is not allowed.
	 */
	void
	removeAdapter( int adapterIndex )
	throws
		RemoteException
	,	AdapterChangesDeniedException
	;

	/**
	 * 	@param adapterIndex The index of the adapter in the list of adapters.
	 * 	@return The adapter.
	 */
	IUMMDTableAdapter
	getAdapter( int adapterIndex )
	throws RemoteException;

	/**
	 * 	Grab an array copy of the array of adapters.
	 * 	@return The adapters.
	 */
	IUMMDTableAdapter[]
	getAdapters()
	throws RemoteException;

	/**
	 *	Grab a collection of the file system adapters.
	 *	@return A collection of file system adapters.
	 *	@throws RemoteException When an RMI error occurs.
	 */
	Collection< IUMMDFileSystemTableAdapter >
	getFileSystemAdapters()
	throws
		RemoteException
	;

	/**
	 * @param adapterIndex The index of the adapter.
	 * @param newIndex The new index of the adapter.
	 * @return The index of the current adapter.
	 * @throws RemoteException When an RMI error occurs.
	 * @throws AdapterChangesDeniedException When changes are not allowed.
	 */
	int
	moveAdapter(
		final int adapterIndex, final int newIndex )
	throws
		RemoteException
	,	AdapterChangesDeniedException
	;

	/**
	 *	Force a refresh of a channel from the adapters.
	 *	@param in_channel the channel to clear
	 * @param adapterIndex The adapter to clear the channel on.
	 * @throws RemoteException When an RMI error occurs.
	 */
	@Deprecated
	void
	clearChannelOfAdapter(
		UMMDChannel in_channel, int adapterIndex
	)
	throws
		RemoteException
	;

	/**
	 * The returned registration carries a lease for in_duration milliseconds. The listener gets
	 * events only until that lease expires or is cancelled, so long-lived listeners must renew it.
	 * in_handback is returned with every event so the listener can tell registrations apart.
	 * Adapters are addressed by their position in an ordered list, and createAdapter,
	 * removeAdapter and moveAdapter change positions. An index kept from before such a call may
	 * refer to a different adapter afterwards.
	 */
	EventRegistration
	addTableAdapterListener( RemoteEventListener in_listener, MarshalledObject in_handback, long in_duration )
	throws
		RemoteException
	;

	/**
	 * Notifies the listeners registered through addTableAdapterListener that the given adapter was
	 * updated. boundsChanged is passed along so that listeners can tell this kind of update apart
	 * from other changes.
	 */
	void
	fireTableAdapterUpdated( IUMMDTableAdapter adapter, boolean boundsChanged )
	throws
		RemoteException
	;

	/**
	 * Converts the channel event to a regular event and fires it.
	 * @param adapterIndex The adapter index.
	 * @param adapterIntervalEvent The old channel event.
	 * @throws RemoteException When an RMI error occurs.
	 */
	@Deprecated
	void
	processChannelEvent(
		int adapterIndex, UMMDChannelEvent adapterIntervalEvent
	)
	throws
		RemoteException
	;

	/**
	 * Returns the available adapter configuration factories.
	 */
	IConfigurationFactory[]
	getAdapterFactories()
	throws
		RemoteException
	,	ConfigurationException
	;

	/**
	 * Carry blocked mode switch over to the adapters which are part of this manager.
	 * @param blocked TRUE if requested to enter blocked mode; otherwise FALSE.
	 * @throws RemoteException When an RMI error occurs.
	 */
	void
	setBlockedMode( boolean blocked )
	throws
		RemoteException
	;
	/**
	 * @return TRUE if blocked mode; else FALSE.
	 * @throws RemoteException When an RMI error occurs.
	 */
	boolean
	isBlockedMode()
	throws
		RemoteException
	;

	/**
	 * @return Whether blocked mode is available.
	 * @throws RemoteException When an RMI error occurs.
	 */
	boolean
	isBlockedModeAvailable()
	throws
		RemoteException
	;

}
