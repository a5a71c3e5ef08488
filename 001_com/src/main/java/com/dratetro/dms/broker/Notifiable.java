package com.dratetro.dms.broker;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote callback of a provider. Registered with Broker.AddProviderListener;
 * BrokerProviderNotificationThread calls it with the reason: 1 new job, 2 job cancelled,
 * 3 job queued again (restarted).
 */
public interface Notifiable extends Remote
{
	void notify(int reason) throws RemoteException;
}
