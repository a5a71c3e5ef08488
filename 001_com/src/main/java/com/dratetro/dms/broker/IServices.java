/*
 * Declares the calls that register services and read or set their parameter lists, each returning
 * a DMSResult status while answers come back through the Vector, ServiceInfo or
 * ServiceParameterList passed in.
 */
package com.dratetro.dms.broker;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;
import java.util.Vector;

/**
 * The service registry of the broker: services and their input and output parameter lists.
 * Implemented by Broker.
 */
public interface IServices
{
	DMSResult ListServices(ConnectionID cID, Vector<String> serviceList);
	DMSResult ListServicesInfo(ConnectionID cID, Vector<ServiceInfo> serviceList);
	DMSResult ListConnectedServices(ConnectionID cID, Vector<String> serviceList);
	DMSResult GetServiceInfo(ConnectionID cID, String serviceName, ServiceInfo serviceInfo);
	DMSResult SetServiceInfo(ConnectionID cID, String serviceName, ServiceInfo serviceInfo);
	/**
	 * Adds a service from one XML string, where AddService instead takes the service's name and a
	 * ServiceInfo.
	 */
	DMSResult AddServiceFromXMLString(ConnectionID cID, String sdfString);
	DMSResult AddService(ConnectionID cID, String service, ServiceInfo serviceInfo);
	DMSResult DeleteService(ConnectionID cID, String service);
	DMSResult GetRawServiceInputParameterList(ConnectionID connectID, String serviceName, ServiceParameterList serviceParams);
	DMSResult GetServiceInputParameterList(ConnectionID connectID, String serviceName, ServiceParameterList serviceParams);
	DMSResult GetOfflineServiceInputParameterList(ConnectionID connectID, String serviceName, ServiceParameterList serviceParams);
	DMSResult GetServiceOutputParameterList(ConnectionID connectID, String serviceName, ServiceParameterList serviceParams);
	/**
	 * Sets a service's input and output parameter lists together in one call, whereas reading them
	 * takes one of the four getters above.
	 */
	DMSResult SetServiceParameterList(ConnectionID connectID, String serviceName, ServiceParameterList inputParams, ServiceParameterList outputParams);
}
