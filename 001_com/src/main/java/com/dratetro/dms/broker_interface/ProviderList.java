package com.dratetro.dms.broker_interface;

import com.dratetro.dms.utils.CapabilitiesParameterList;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.ServiceInfo;

import java.util.List;
import java.util.Vector;

/**
 * The providers registered with the broker, for all its services.
 */
public class ProviderList extends BrokerBean
{
	private BrokerInterfaceStatus _lastStatus = null;

	/**
	 * @return every provider of every service, with the service's user-visible name and whether
	 * it is connected
	 */
	public Vector<ProviderInfo> GetProviderList()
	{
		Vector<ProviderInfo> providers = new Vector<ProviderInfo>();
		Vector<ServiceInfo> services = new Vector<ServiceInfo>();
		_Broker.ListServicesInfo(_cID, services);
		for (ServiceInfo service : services)
		{
			Vector<String> names = new Vector<String>();
			_Broker.ListProviders(_cID, service.getName(), names);
			for (String name : names)
			{
				ProviderInfo info = new ProviderInfo();
				if (_Broker.GetProviderInfo(_cID, service.getName(), name, info).equals(DMSResult.errNone))
				{
					String uiName = service.getUIName();
					info.setUIServiceName(uiName == null || uiName.length() == 0 ? service.getName() : uiName);
					providers.add(info);
				}
			}
		}
		return providers;
	}

	/**
	 * Registers a provider of a service on a machine.
	 * @return false on failure; GetLastBISStatus tells why
	 */
	public boolean RegisterProvider(String providerName, String serviceName, String machine, String application, String machineIP)
	{
		ProviderInfo info = new ProviderInfo();
		info.setMachineIP(machineIP);
		DMSResult result = _Broker.AddProvider(_cID, serviceName, providerName, machine, application, info);
		_lastStatus = new BrokerInterfaceStatus("Register Provider", providerName, result);
		return !_lastStatus.IsError();
	}

	public BrokerInterfaceStatus GetLastBISStatus()
	{
		return _lastStatus;
	}

	/**
	 * @param serviceName the service of the providers, or "*" when each name is "service|provider"
	 * @return a status for each provider
	 */
	public Vector DeleteProviders(String serviceName, List names)
	{
		Vector<BrokerInterfaceStatus> statuses = new Vector<BrokerInterfaceStatus>();
		for (Object entry : names)
		{
			String service = serviceName;
			String provider = (String) entry;
			int bar = provider.indexOf('|');
			if ("*".equals(serviceName) && bar >= 0)
			{
				service = provider.substring(0, bar);
				provider = provider.substring(bar + 1);
			}
			statuses.add(new BrokerInterfaceStatus("Delete Provider", provider, _Broker.DeleteProvider(_cID, service, provider)));
		}
		return statuses;
	}

	/**
	 * Fills the provider's information and its capabilities (Params).
	 */
	public void GetProviderDetails(String serviceName, String providerName, Vector general, Vector capabilities)
	{
		ProviderInfo info = new ProviderInfo();
		if (_Broker.GetProviderInfo(_cID, serviceName, providerName, info).equals(DMSResult.errNone))
		{
			general.add(new Params("Provider Name", info.getProviderName()));
			general.add(new Params("Service", info.getServiceName()));
			general.add(new Params("Application", info.getApplicationName()));
			general.add(new Params("Machine", info.getMachineName()));
			general.add(new Params("Machine IP", info.getMachineIP()));
			general.add(new Params("Connected", info.getConnectedString()));
		}
		CapabilitiesParameterList caps = new CapabilitiesParameterList();
		if (_Broker.GetCapabilities(_cID, providerName, serviceName, caps).equals(DMSResult.errNone))
			JobList.addParams(caps, capabilities);
	}
}
