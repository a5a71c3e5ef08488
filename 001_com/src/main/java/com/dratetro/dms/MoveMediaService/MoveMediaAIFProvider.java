package com.dratetro.dms.MoveMediaService;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.ConfigurationServiceException;
import com.dratetro.workgroup.configuration.ConfigurationServiceSetup;
import com.dratetro.workgroup.configuration.ConfigurationStore;
import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.configuration.IConfigured;
import com.dratetro.workgroup.remoting.AbstractServiceImpl;
import com.dratetro.workgroup.remoting.IRegistrationListener;
import com.dratetro.workgroup.remoting.IServiceRegistrant;
import com.dratetro.workgroup.remoting.ServiceConfigurationParameters;

import java.util.logging.Logger;

import net.jini.config.ConfigurationException;

/**
 * The MoveMediaAIFProvider is the workgroup service that makes the service functionality available to other applications/services
 * in the workgroup and registers its configuration UI.
 */
public class MoveMediaAIFProvider extends AbstractServiceImpl implements IConfigured
{
	 //Convenience trampoline for singleton design pattern
	private static MoveMediaAIFProvider instance = null;
	private static final Logger LOGGER = Logger.getLogger(MoveMediaAIFProvider.class.getPackage().getName());
	private ConfigurationObject configuration = new ConfigurationObject("MediaSettings", ConfigurationStore.DEFAULT);

	private static boolean singleton = true;
	
	public static boolean isSingleton() {
			return singleton;
	}

	public static void setSingleton(boolean singleton) {
			MoveMediaAIFProvider.singleton = singleton;
	}
	
	// Returns the shared instance, creating it on first use
	public static MoveMediaAIFProvider getInstance(){
		// Returns null after a ConfigurationException. A later call tries to construct it again.
		if (null == instance) {
			try {					
				instance = new MoveMediaAIFProvider();						
			} catch (ConfigurationException e) {
				LOGGER.severe("Could not create MoveMediaAIFProvider.  Details: " + e);
				instance = null;
			}
		}
		return instance;
	}
	
	/**
	 * Creates a new instance of the MoveMediaAIFProvider. Loads the configuration and registers
	 * the configuration UI once the service is registered.
	 */
	private MoveMediaAIFProvider() throws ConfigurationException
	{
		super(new ServiceConfigurationParameters());
		// A store read failure is only logged. The service still starts, and the error setting
		// keeps whatever it held before.
		try {
			// Read Configuration from store
			configuration.autoLoad();
			MoveMediaErrorSetting.getInstance().syncWithConfig(configuration);
		} catch (ConfigurationServiceException e) {
			LOGGER.severe(e.getLocalizedMessage());	
		}
		
		 // We use our own configuration dialog here
		this.addListener(new IRegistrationListener() {
			public void registered(IServiceRegistrant registrant) { registerConfigurationUI();}
			public void unregistered(IServiceRegistrant registrant) { onUnregistered(); }
		});
	}

	private void registerConfigurationUI() {
		try {
			// add our own configuration factory for simple Basic Settings UI.
			ConfigurationServiceSetup.getInstance().addConfigurationFactory(new MoveMediaConfigUIFactory(configuration), this);
		} catch (ConfigurationServiceSetup.InstallException e) {
			LOGGER.severe("Could not set up Provider Configuration.  Details: " + e);
		}	
	}
	
	private void onUnregistered()
	{
		// Nothing to do on unregistration
	}

	//Required by IConfigured interface invoked to notify that a configuration has changed
	public IConfigurationFactory update(IConfigurationFactory factory) {
		// For MoveMediaConfigUIFactory this is the same object the provider loaded.
		ConfigurationObject cobj = (ConfigurationObject)factory.getConfigurationObject();
		if (cobj != null) {
			LOGGER.info("Configuration changed for:" + cobj.getDefaultPath());
		}
		
		try {
			if (cobj != null) {
				// Apply first, then copy the applied values into the shared error setting.
				cobj.apply();
				MoveMediaErrorSetting.getInstance().syncWithConfig(cobj);
				LOGGER.info("MoveMediaErrorSetting=" + MoveMediaErrorSetting.getInstance().toString());
			}
		} catch (ConfigurationServiceException e) {
			LOGGER.severe("Failed to update configuration" + e);
		}
		
		// The same factory is always returned, also when cobj is null or apply failed.
		return factory;
	}
}
