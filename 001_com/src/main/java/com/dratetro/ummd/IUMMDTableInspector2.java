package com.dratetro.ummd;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;

/**
 * Registers a listener on several channels in one call; the result is index-aligned with the
 * channels and may hold nulls.
 */
public interface IUMMDTableInspector2 extends IUMMDTableInspector {

	EventRegistration[] addChannelsListener(UMMDChannel[] channels, boolean sendReset, RemoteEventListener listener,
			MarshalledObject handback, long duration) throws RemoteException;
}
