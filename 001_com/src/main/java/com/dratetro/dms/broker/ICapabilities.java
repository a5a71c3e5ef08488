package com.dratetro.dms.broker;

import com.dratetro.dms.utils.CapabilitiesParameterList;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.DMSResult;

/**
 * The capabilities a provider declares for its service.
 * Implemented by Broker.
 */
public interface ICapabilities
{
	DMSResult SetCapabilities(ConnectionID cID, String providerName, String serviceName, CapabilitiesParameterList list);
	DMSResult GetCapabilities(ConnectionID cID, String providerName, String serviceName, CapabilitiesParameterList capabilities);
}
