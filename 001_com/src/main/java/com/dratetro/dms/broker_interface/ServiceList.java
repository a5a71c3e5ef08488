package com.dratetro.dms.broker_interface;

import com.dratetro.dms.upgrade.ServiceVersionUtil;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.ServiceDefinition;
import com.dratetro.dms.utils.ServiceDefinitionFile;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;

import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * The services registered with the broker; installs a service from its definition file, or
 * upgrades it when the broker holds a lower version.
 */
public class ServiceList extends BrokerBean
{
	/**
	 * What the last InstallService did; toString() is the localization key of its name.
	 */
	public enum ServiceAction
	{
		INSTALL("Install Service"),
		UPGRADE("Upgrade Service");

		private final String key;
		private ServiceInfo serviceInfo = null;

		private ServiceAction(String key)
		{
			this.key = key;
		}

		/** The service the action was last done for */
		public ServiceInfo getServiceInfo()
		{
			return serviceInfo;
		}

		@Override
		public String toString()
		{
			return key;
		}
	}

	private ServiceAction _serviceAction = ServiceAction.INSTALL;

	public Vector<ServiceInfo> GetServiceList()
	{
		Vector<ServiceInfo> services = new Vector<ServiceInfo>();
		_Broker.ListServicesInfo(_cID, services);
		return services;
	}

	/**
	 * Installs the service of a definition file, or upgrades it when the broker has a lower
	 * version; getServiceAction then tells which.
	 * @param packagePath the service definition file
	 * @param workDir the directory a relative packagePath is read from
	 */
	public BrokerInterfaceStatus InstallService(String packagePath, String workDir)
	{
		File file = new File(packagePath);
		if (!file.isAbsolute() && workDir != null)
			file = new File(workDir, packagePath);
		_serviceAction = ServiceAction.INSTALL;
		ServiceDefinition definition = ServiceDefinitionFile.ReadFile(file);
		if (definition == null || definition.getInfo() == null)
			return new BrokerInterfaceStatus(_serviceAction.toString(), packagePath, DMSResult.errBadSDF);

		ServiceInfo target = definition.getInfo();
		ServiceInfo current = new ServiceInfo();
		if (!_Broker.GetServiceInfo(_cID, target.getName(), current).equals(DMSResult.errNone))
			current = null;
		DMSResult version = ServiceVersionUtil.toDMSResult(current, target);
		if (version.equals(DMSResult.errLowerVersionServiceExists))
			_serviceAction = ServiceAction.UPGRADE;
		else if (!version.equals(DMSResult.errNoServiceExists))
			return new BrokerInterfaceStatus(_serviceAction.toString(), target.getName(), version);

		_serviceAction.serviceInfo = target;
		DMSResult result = _Broker.AddServiceFromXMLString(_cID, ServiceDefinitionFile.ObjectToString(definition, false));
		return new BrokerInterfaceStatus(_serviceAction.toString(), target.getName(), result);
	}

	public ServiceAction getServiceAction()
	{
		return _serviceAction;
	}

	/**
	 * @return a status for each service
	 */
	public Vector DeleteServices(List names)
	{
		Vector<BrokerInterfaceStatus> statuses = new Vector<BrokerInterfaceStatus>();
		for (Object name : names)
			statuses.add(new BrokerInterfaceStatus("Delete Service", (String) name, _Broker.DeleteService(_cID, (String) name)));
		return statuses;
	}

	/**
	 * Fills the service's information and its input and output parameters (Params).
	 */
	public void GetServiceDetails(String serviceName, Vector properties, Vector inputs, Vector outputs)
	{
		ServiceInfo info = new ServiceInfo();
		if (_Broker.GetServiceInfo(_cID, serviceName, info).equals(DMSResult.errNone))
		{
			properties.add(new Params("Name", info.getName()));
			properties.add(new Params("UI Name", info.getUIName()));
			properties.add(new Params("Description", info.getUIDescription()));
			properties.add(new Params("Version", info.getVersion()));
			properties.add(new Params("Manufacturer", info.getManufacturer()));
			properties.add(new Params("GUI URL", info.getGUIURL()));
		}
		ServiceParameterList in = new ServiceParameterList();
		if (_Broker.GetServiceInputParameterList(_cID, serviceName, in).equals(DMSResult.errNone))
			JobList.addParams(in, inputs);
		ServiceParameterList out = new ServiceParameterList();
		if (_Broker.GetServiceOutputParameterList(_cID, serviceName, out).equals(DMSResult.errNone))
			JobList.addParams(out, outputs);
	}
}
