package com.dratetro.ummd;

import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;

/**
 * The server's table, as far as channel listeners go. The registration's lease is a
 * UMMDChannelLease.
 */
public interface IUMMDTableInspector extends Remote {

	EventRegistration addChannelListener(UMMDChannel channel, boolean sendReset, RemoteEventListener listener,
			MarshalledObject handback, long duration) throws RemoteException;
}
