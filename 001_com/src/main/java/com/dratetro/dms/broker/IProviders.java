package com.dratetro.dms.broker;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.ProviderInfo;
import java.util.Vector;

/**
 * The provider registry of the broker: providers of a service and the listeners woken when work for them arrives.
 * Implemented by Broker.
 */
public interface IProviders
{
	DMSResult ListProviders(ConnectionID cID, String serviceName, Vector<String> providerList);
	DMSResult ListConnectedProviders(ConnectionID cID, String serviceName, Vector<String> providerList);
	DMSResult GetProviderInfo(ConnectionID cID, String serviceName, String providerName, ProviderInfo providerInfo);
	DMSResult SetProviderInfo(ConnectionID cID, String serviceName, String thisProviderName, ProviderInfo pInfo);
	DMSResult AddProvider(ConnectionID cID, String serviceName, String providerName, String machineName, String applicationName, ProviderInfo pInfo);
	DMSResult DeleteProvider(ConnectionID cID, String serviceName, String providerName);
	void AddProviderListener(Notifiable source, String uid, String serviceName);
	void RemoveProviderListener(String id);
}
