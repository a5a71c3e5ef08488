/*
 * Starts the Move provider: main configures an anonymous Provider subclass (names, ini file,
 * dongle key, one job, a single instance, the engine factory) and starts it. When the framework
 * comes up, the override loads MediaSettings into the error settings and then registers the AIF
 * provider, unless the first argument is "application".
 */
package com.dratetro.dms.MoveMediaService;

import com.dratetro.dms.providerlib.Provider;
import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.ConfigurationServiceException;
import com.dratetro.workgroup.configuration.ConfigurationStore;
import com.dratetro.workgroup.remoting.IServiceRegistrant;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;

/**
 * The MoveMedia service.
 */
public class MoveMediaService {
	/**
	 * Entry point: configures and starts the MoveMedia provider.
	 */
	public static void main(final String[] args) {

		Provider provider = new Provider() {
			@Override
			protected void startWG5Framework() {
				super.startWG5Framework();
				// Runs after super so the framework's product info already exists when its version
				// is set.
				WorkgroupProcessSetup.getInstance().getProductInfo().m_version = "1.0.0";

				try {
					// Comes before register(), so in application mode the process exits without
					// registering the service.
					MoveMediaService.checkConfiguration(args);
					MoveMediaAIFProvider.getInstance().register();
				} catch (IServiceRegistrant.RegistrationException e) {
					e.printStackTrace();
				}
			}
		};
		
		provider.setAppName("Move Service");
		provider.setServiceName("com.dratetro.dms.MoveMedia");
		provider.setServiceDescription("This is the Move Service");
		provider.setMaxJobsSupported(1);
		provider.setIniFileName("DMSMoveMedia.ini");
		provider.setAllowMultipleInstances(false);
		provider.setDongleCheck(true);
		provider.setDongleKey("com.dratetro.dms.dongle.MoveMedia");
		provider.setUserVisibleAppName("Move");
		provider.setDMSHelpTopic("IDH_Move");
		provider.SetEngineFactory(new MoveMediaEngineFactory());
		
		provider.start();
	}
	
	/**
	 * Loads a fresh MediaSettings object from the default store and pushes it into the error
	 * settings; a load failure propagates to the caller.
	 */
	protected final static ConfigurationObject syncConfig () throws ConfigurationServiceException {

		ConfigurationObject configuration = new ConfigurationObject("MediaSettings", ConfigurationStore.DEFAULT);
		
		configuration.autoLoad();
		
		MoveMediaErrorSetting.getInstance().syncWithConfig(configuration);
		
		return configuration;
	}
	
	protected final static void checkConfiguration (String [] args)
	{
		// Make sure we have the latest config data from server
		try {
			ConfigurationObject configuration = syncConfig();
			// The length check keeps an empty argument list from failing, and the comparison
			// ignores case, so "Application" also matches.
			if (args.length > 0 && args[0].equalsIgnoreCase("application")) {
				// The dialog is modal, so show() blocks until it is disposed, and only then does
				// the process exit with status 0.
				new MoveMediaServiceConfigDialog(configuration).show();
				System.err.println("The MoveService daemon is stopping (Application Mode)");
				System.exit(0);
			}
		} catch (ConfigurationServiceException e) {
			e.printStackTrace();
		}
	}
}
