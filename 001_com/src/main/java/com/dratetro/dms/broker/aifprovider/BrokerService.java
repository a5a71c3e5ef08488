/*
 * Declares the remote operations for managing services, their parameter lists, named profiles and
 * providers; each call returns a DMSResult and, because the interface extends Remote, can fail
 * with RemoteException. In the shown implementation every operation forwards to the global broker
 * under one internal connection ID.
 */
package com.dratetro.dms.broker.aifprovider;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface BrokerService extends Remote
{

	DMSResult addService(String serviceName, ServiceInfo serviceInfo)
			throws RemoteException;

	DMSResult deleteService(String serviceName) throws RemoteException;

	DMSResult setServiceParameterList(String serviceName,
			ServiceParameterList profileParameters,
			ServiceParameterList profileNames) throws RemoteException;

	/**
	 * GetProfile takes a Profile argument instead of returning one; the shown implementation
	 * passes it straight to the broker's GetProfile.
	 */
	DMSResult GetProfile(String serviceName, String profileName,
			Profile profile) throws RemoteException;

	DMSResult AddProfile(String serviceName, String profileName,
			Profile profile) throws RemoteException;

	DMSResult UpdateProfile(String serviceName, String profileName,
			Profile profile) throws RemoteException;

	DMSResult DeleteProfile(String serviceName, String profileName)
			throws RemoteException;

	/**
	 * The second argument is named hostName here, while the shown implementation names it
	 * providerName and passes it to the broker as the provider name.
	 */
	DMSResult addProvider(String serviceName, String hostName,
			String machineName, String appName, ProviderInfo providerInfo)
			throws RemoteException;

	DMSResult deleteProvider(String serviceName, String providerName)
			throws RemoteException;

}
