/*
 * Exposes the broker's service, profile and provider management as a registered remote service and
 * requests a run-broker license for it. A lazily created singleton builds its registration
 * entries, registers a health provider, loads configuration, then sends an asynchronous license
 * request whose answer, delivered to an inner listener, sets the license status and passes it on
 * to the Security object. Each remote operation forwards to GlobalBroker.getBroker() with one
 * cached internal connection ID. Registration events from the base class hand a configuration
 * factory to the configuration service, whose changes come back through update.
 */
package com.dratetro.dms.broker.aifprovider;

import com.dratetro.dms.broker.GlobalBroker;
import com.dratetro.dms.broker.aifprovider.configuration.BrokerServiceProviderConfigurationConstants;
import com.dratetro.dms.broker.aifprovider.configuration.BrokerServiceProviderConfigurationFactory;
import com.dratetro.dms.broker.aifprovider.configuration.BrokerServiceProviderConfigurationIniFile;
import com.dratetro.dms.broker.aifprovider.configuration.BrokerServiceProviderConfigurationSettings;
import com.dratetro.dms.broker.aifprovider.health.BrokerServiceProviderHealthProvider;
import com.dratetro.dms.utils.BrokerInternalConnectionID;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;
import com.dratetro.security.Security;
import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.ConfigurationServiceException;
import com.dratetro.workgroup.configuration.ConfigurationServiceSetup;
import com.dratetro.workgroup.configuration.ConfigurationStore;
import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.configuration.IConfigured;
import com.dratetro.workgroup.license.service.common.GroupID;
import com.dratetro.workgroup.license.service.common.ILicenseParams;
import com.dratetro.workgroup.license.service.common.ILicenseToken;
import com.dratetro.workgroup.license.service.common.ILockID;
import com.dratetro.workgroup.license.service.common.INodeID;
import com.dratetro.workgroup.license.service.common.LicenseStatus;
import com.dratetro.workgroup.license.service.common.LockID;
import com.dratetro.workgroup.license.service.common.NodeID;
import com.dratetro.workgroup.license.service.consumer.ILicenseRequestListener;
import com.dratetro.workgroup.license.service.consumer.LicenseRequestManager;
import com.dratetro.workgroup.remoting.AbstractServiceImpl;
import com.dratetro.workgroup.remoting.IRegistrationListener;
import com.dratetro.workgroup.remoting.IServiceRegistrant;
import com.dratetro.workgroup.remoting.ServiceConfigurationParameters;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;

import java.net.InetAddress;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.id.UuidFactory;
import net.jini.lookup.entry.Name;

public class BrokerServiceProvider extends AbstractServiceImpl implements
		BrokerService, IConfigured
{
	/**
	 * Null until the first successful getInstance; a failed construction leaves it null, so a
	 * later call tries again.
	 */
	private static BrokerServiceProvider s_ourInstance = null;
	private static final Logger s_logger = Logger
			.getLogger(BrokerServiceProvider.class.getPackage().getName());
	/**
	 * Built from configObj during construction; update later points it at each new configuration
	 * object.
	 */
	private BrokerServiceProviderConfigurationSettings configurationSettings;
	/**
	 * Shared by the settings, the configuration factory and the lock ID persistence; it must be
	 * set before getLicenseLockID runs.
	 */
	private ConfigurationObject configObj;
	/**
	 * Lazily set by getConnectionID and then reused for every forwarded call.
	 */
	private ConnectionID connID = null;


	public static boolean isSingleton()
	{
		return s_singleton;
	}

	public static void setSingleton(boolean singleton)
	{
		s_singleton = singleton;
	}

	private static boolean s_singleton = true;

	/**
	 * 
	 * Gets the singleton instance of this BrokerServiceProvider instance
	 * 
	 * @return The one and only instance of this BrokerServiceProvider
	 *         instance, or null if we couldn't create it.
	 */
	public static BrokerServiceProvider getInstance()
	{
		// Creation happens on the first call; a ConfigurationException from the constructor is
		// logged and null is returned to the caller.
		if (null == s_ourInstance)
		{
			// Need to create an instance
			try
			{
				s_ourInstance = new BrokerServiceProvider();
			}
			catch (ConfigurationException e)
			{
				s_logger.severe("Could not create AvidAIFDMSServiceProvider.  Details: "
								+ e);
				s_ourInstance = null;
			}
		}

		return s_ourInstance;
	}

	/**
	 * 
	 * Private constructor.
	 * @throws ConfigurationException 
	 * 
	 */
	private BrokerServiceProvider() throws ConfigurationException
	{

		// The base class receives the class name as service name and the entries from
		// getServiceEntries, which must be static because no instance method may be called before
		// super returns.
		super(
				new ServiceConfigurationParameters(
						BrokerServiceProvider.class.getName(),
						getServiceEntries()));


		// Register our health provider
		try
		{
			// A failure here is logged and construction goes on, so the service can run without a
			// health provider.
			BrokerServiceProviderHealthProvider myHealthProvider = new BrokerServiceProviderHealthProvider();
			WorkgroupProcessSetup.getInstance().getHealthProducerSetup().addStatusProvider(myHealthProvider);
		}
		catch (java.lang.Throwable th)	
		{
			s_logger.warning("Could not create broker health provider.  Details: " + th);
		}
		
		// Set up the configuration settings and configure them

		configObj = new ConfigurationObject(ConfigurationStore.DEFAULT);

		// The steps run in order: load the stored section, wrap it in settings, check the ini file
		// against them, attach the object and enable auto update; an exception partway skips the
		// remaining steps and is only logged.
		try
		{
			configObj.autoLoad("BrokerServiceProviderConfigurationSettings");
			configurationSettings = new BrokerServiceProviderConfigurationSettings(configObj);
			BrokerServiceProviderConfigurationIniFile.LoadAndCheckIniFile(configurationSettings);
			configurationSettings.setConfigurationObj(configObj);
			configurationSettings.setAutoUpdate(true);
		}
		catch (ConfigurationServiceException e)
		{
			s_logger.warning("Could not read configuration parameters.  Some configuration parameters may be reset to default values.");
		}
		
		// Forwards the base class's registration events to the private registered and unregistered
		// methods; unregistered has an empty body.
		addListener(new IRegistrationListener() {
			public void registered(IServiceRegistrant registrant) {
				BrokerServiceProvider.this.registered();
			}
		
			public void unregistered(IServiceRegistrant registrant) {
				BrokerServiceProvider.this.unregistered();
			}
		});
	
		GlobalBroker.getBroker();
		// Runs last because it reads configObj for the lock ID and the service ID from the base
		// class configuration.
		initializeLicenseManager();
	}

	/**
	 * Create the service unique entries necessary when registering this service
	 * 
	 * @return An array of Entry objects unique to this service
	 */
	private static Entry[] getServiceEntries()
	{
		ArrayList<Entry> entryList = new ArrayList<Entry>();
		entryList.add(new Name("BrokerService"));
		
		try
		{
			String brokerURLStr = "http://" + InetAddress.getLocalHost().getHostName() + ":8080/Broker";
			entryList.add(new BrokerServiceEntry(new URL(brokerURLStr)));
		}
		catch (Throwable th)
		{
			s_logger.warning("Could not add Broker URL to service registration.");
		}
		
		Entry[] entriesArray = new Entry[entryList.size()];
		entryList.toArray(entriesArray);
		return entriesArray;
	}


	private void registered()
  	{
	    try
	    {
	    	// Called on each registration event; the factory wraps the current configObj, and
	    	// later changes arrive through update.
	    	ConfigurationServiceSetup.getInstance().addConfigurationFactory( 
					  new BrokerServiceProviderConfigurationFactory( configObj),
		      	  	  this);
	    }
	    catch (ConfigurationServiceSetup.InstallException e)
	    {
	    	s_logger.severe("Could not set up Provider Configuration.  Details: "
	    					+ e);
	    }    
  	}


  private void unregistered()
  {  	
  }

	/**
	 * Takes the new configuration object from the factory, points the settings at it and returns
	 * the same factory unchanged.
	 */
	public IConfigurationFactory update(IConfigurationFactory config)
	{
		configObj = (ConfigurationObject) config.getConfigurationObject();
		configurationSettings.setConfigurationObj( configObj);
		// updateSystemProperties has an empty body, so this step changes nothing.
		updateSystemProperties();
		return config;

	}

	/**
	 * 
	 * Update the system parameters to match the newly read parameters in the
	 * provider configuration settings object
	 * 
	 */
	private void updateSystemProperties()
	{
		// There are no system parameters to set up yet
	}
	


/**
 * Like every operation below, this returns whatever the broker gives back for the internal
 * connection ID.
 */
public DMSResult addProvider(String serviceName, String providerName,
			String machineName, String appName, ProviderInfo providerInfo)
			throws RemoteException
	{
		return GlobalBroker.getBroker().AddProvider(getConnectionID(),
				serviceName, providerName, machineName, appName, providerInfo);
	}



	public DMSResult deleteProvider(String serviceName, String providerName)
			throws RemoteException
	{
		return GlobalBroker.getBroker().DeleteProvider(getConnectionID(),
				serviceName, providerName);
	}

	/**
	 * Both paths yield BrokerInternalConnectionID.BROKER_INTERNAL_ID; after the first call the
	 * cached value is returned.
	 */
	private ConnectionID getConnectionID()
	{
		if (connID != null)
			return connID;
			// The broker admits its internal id without a connection.
			connID = BrokerInternalConnectionID.BROKER_INTERNAL_ID;
			return connID;
	}

	public DMSResult addService(String serviceName, ServiceInfo serviceInfo)
			throws RemoteException
	{
		return GlobalBroker.getBroker().AddService(getConnectionID(),
				serviceName, serviceInfo);

	}

	public DMSResult deleteService(String serviceName) throws RemoteException
	{
		return GlobalBroker.getBroker().DeleteService(getConnectionID(),
				serviceName);
	}

	public DMSResult setServiceParameterList(String serviceName,
			ServiceParameterList profileParameters,
			ServiceParameterList profileNames) throws RemoteException
	{
		return GlobalBroker.getBroker().SetServiceParameterList(
				getConnectionID(), serviceName, profileParameters, profileNames);
	}

	public DMSResult AddProfile(String serviceName, String profileName,
			Profile profile) throws RemoteException
	{
		return GlobalBroker.getBroker().AddProfile(getConnectionID(),
				serviceName, profileName, profile);
	}

	public DMSResult DeleteProfile(String serviceName, String profileName)
			throws RemoteException
	{
		return GlobalBroker.getBroker().DeleteProfile(getConnectionID(),
				serviceName, profileName);
	}

	public DMSResult GetProfile(String serviceName, String profileName,
			Profile profile) throws RemoteException
	{
		return GlobalBroker.getBroker().GetProfile(getConnectionID(),
				serviceName, profileName, profile);
	}

	public DMSResult UpdateProfile(String serviceName, String profileName,
			Profile profile) throws RemoteException
	{
		return GlobalBroker.getBroker().UpdateProfile(getConnectionID(),
				serviceName, profileName, profile);
	}

	/**
	 * Builds a request for the run-broker feature of the configured product, keyed by the
	 * persisted lock ID and by this service's ID as node ID, with an empty group ID.
	 */
	private void initializeLicenseManager()
	{
		// Lock ID for the license request
		ILockID   lockID  = new LockID (getLicenseLockID());
		// Set up the Broker service UUID
		INodeID   nodeID  = new NodeID( getServiceConfiguration().getServiceID().toString());
	
		LicenseRequestManager licenseRequestManager = new LicenseRequestManager( nodeID, BrokerServiceProviderConfigurationConstants.CONFIG_LICENSEPRODUCT);
		
		ILicenseParams licenseParams = licenseRequestManager.createLicenseParams( BrokerServiceProviderConfigurationConstants.CONFIG_LICENSEFEATURE_RUNBROKER, new GroupID(""), lockID);
		
		LicenseRequestListener listener = new LicenseRequestListener();

		try
		{
			// The answer arrives later in LicenseRequestListener.callback, and until then
			// isLicensed returns false; any exception here is only printed to standard error.
			licenseRequestManager.request( licenseParams, listener);
			System.out.println( "License request sent.");
		}
		catch (Throwable e)
		{
			System.err.println( "License request failed.  Details: " + e);
		}
	}
	

	/**
	 * Resolves the ID once: a fresh UUID is set first, then loadLicenseLockID replaces it with the
	 * stored value, or with a new persisted UUID if reading fails.
	 */
	public String getLicenseLockID()
	{
		if (licenseLockID == null)
		{
			licenseLockID = UuidFactory.generate().toString();
			loadLicenseLockID();
		}
		return licenseLockID;
	}

	
	/**
	 * If the stored value cannot be read or cast, a new UUID is generated and written to the
	 * configuration through setLicenseLockID.
	 */
	private void loadLicenseLockID()
	{
		try
		{
			licenseLockID = (String) configObj.getProperty("BrokerServiceProviderConfigurationSettings", "LicenseLockID").getValue();
		}
		catch (java.lang.Throwable th)
		{
			setLicenseLockID(UuidFactory.generate().toString());	
		}
	}


	/**
	 * Writes the ID both as a top-level LicenseLockID property and under the settings section that
	 * loadLicenseLockID reads, then applies; a failed apply is logged while the in-memory value is
	 * still used.
	 */
	public void setLicenseLockID(String LockID)
	{
		licenseLockID = LockID;
		configObj.addProperty("LicenseLockID", licenseLockID);
		configObj.addProperty("BrokerServiceProviderConfigurationSettings", "LicenseLockID", licenseLockID);
		try
		{
			configObj.apply();
		}
		catch (ConfigurationServiceException e)
		{
			s_logger.warning("Could not keep the license lock ID.  Details: " + e);
		}
	}

	private String licenseLockID = null;
	
	
	// We need this listener to get the results of the Broker asynchronous license request


	class LicenseRequestListener implements ILicenseRequestListener

	{
		
		/**
		 * Stores every token but updates the license status only when the token's feature is the
		 * run-broker feature; synchronized together with getToken.
		 */
		public synchronized void callback(ILicenseToken licenseToken)
		{
			m_licenseToken = licenseToken;
			System.out.println( "License request answered: " + licenseToken.getStatus());
			if (m_licenseToken.getLicenseParams().getFeatureID().equals(BrokerServiceProviderConfigurationConstants.CONFIG_LICENSEFEATURE_RUNBROKER))
				setLicenseStatus(m_licenseToken.getStatus());
		}
		
		private synchronized ILicenseToken getToken()
		{
			return m_licenseToken;
		}
	
		ILicenseToken m_licenseToken = null;
	};

	/**
	 * Records the status and tells the Security singleton whether the broker license is valid,
	 * which holds only for SUCCESS.
	 */
	private void setLicenseStatus(LicenseStatus status)
	{
		licenseStatus = status;
		Security.getInstance(null).setValidDMSBrokerSoftwareLicense(isLicensed());	
	}
	
	public LicenseStatus getLicenseStatus()	{ return licenseStatus; }
	public boolean isLicensed()				{ return licenseStatus != null && licenseStatus.equals(LicenseStatus.SUCCESS); }


	/**
	 * Null until the first matching callback, which keeps isLicensed false.
	 */
	private LicenseStatus licenseStatus = null;
}
