package com.dratetro.dms.broker_interface;

import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.ServiceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The services the broker knows, by name, with the names the user sees. A name not seen yet
 * makes it read the broker's services again; a name the broker does not know stands for itself.
 */
public class KnownServices extends BrokerBean
{
	private final HashMap<String, String> _uiNames = new HashMap<String, String>();

	@Override
	public synchronized void SetProxy(BrokerProxy broker)
	{
		super.SetProxy(broker);
		_uiNames.clear();
	}

	/**
	 * @return the name the user sees of the service, or the name itself when it has none
	 */
	public synchronized String GetUIName(String serviceName)
	{
		if (serviceName == null)
			return null;
		if (!_uiNames.containsKey(serviceName))
		{
			Refresh();
			if (!_uiNames.containsKey(serviceName))
				_uiNames.put(serviceName, serviceName);
		}
		return _uiNames.get(serviceName);
	}

	/**
	 * @return the name of the service the user sees under uiName, or uiName when none
	 */
	public synchronized String GetServiceName(String uiName)
	{
		String name = lookUpServiceName(uiName);
		if (name == null)
		{
			Refresh();
			name = lookUpServiceName(uiName);
		}
		return name == null ? uiName : name;
	}

	private String lookUpServiceName(String uiName)
	{
		for (Map.Entry<String, String> e : _uiNames.entrySet())
		{
			if (e.getValue().equals(uiName))
				return e.getKey();
		}
		return null;
	}

	private DMSResult Refresh()
	{
		if (_Broker == null)
			return DMSResult.errBadConnectionID;
		Vector<ServiceInfo> services = new Vector<ServiceInfo>();
		DMSResult result = _Broker.ListServicesInfo(_cID, services);
		if (result.equals(DMSResult.errNone))
		{
			for (ServiceInfo info : services)
			{
				String uiName = info.getUIName();
				_uiNames.put(info.getName(), (uiName == null || uiName.length() == 0) ? info.getName() : uiName);
			}
		}
		return result;
	}
}
