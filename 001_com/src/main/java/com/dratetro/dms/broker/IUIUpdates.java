package com.dratetro.dms.broker;

import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.UserInfo;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote callback of a UI that shows the broker's state. Registered with Broker.AddUIListener;
 * BrokerInfoUpdateNotificationThread calls it for every changed job, provider, service or user.
 */
public interface IUIUpdates extends Remote
{
	void OnJobInfoUpdate(JobInfo jobInfo) throws RemoteException;
	void OnProviderInfoUpdate(ProviderInfo providerInfo) throws RemoteException;
	void OnServiceInfoUpdate(ServiceInfo serviceInfo) throws RemoteException;
	void OnUserInfoUpdate(UserInfo userInfo) throws RemoteException;
	void OnJobListChanged() throws RemoteException;
}
