package com.dratetro.dms.archiveservice;

import com.dratetro.dms.providerlib.Provider;
import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.ConfigurationServiceException;
import com.dratetro.workgroup.configuration.ConfigurationStore;
import com.dratetro.workgroup.remoting.IServiceRegistrant;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;

/**
 * Main entry point for running the service
 */
public class ArchiveService
{
	/**
	 * Starts the Archive service
	 * @param args
	 */
	public static void main(String[] args)
	{
		// Final copy so the anonymous Provider below can read the arguments.
		final String[] arg = args;
		
		Provider service = new Provider()
		{
			@Override
			protected void startWG5Framework()
			{
				// The framework must be started before the product version is set and before
				// registration.
				super.startWG5Framework();
				
				WorkgroupProcessSetup.getInstance().getProductInfo().m_version = "2.0.0";
				
				try 
				{
					// In application mode this never returns: it shows the dialog and exits the
					// process, so registration is skipped.
					ArchiveService.checkConfiguration(arg);
	                ArchiveAIFProvider.getInstance().register();
				} 
				catch (IServiceRegistrant.RegistrationException e) 
				{
					// A failed registration is only printed, and startup goes on.
					e.printStackTrace();
				}
			}
		};

		
		service.setAppName("Avid Archive Service");
		service.setServiceName("com.dratetro.dms.archive");
		service.setServiceDescription("This is the Archive Service");
		service.setMaxJobsSupported(3);
		service.setIniFileName("DMSArchive.ini");
		service.setAllowMultipleInstances(true);
		service.setDongleCheck(true);
		service.setDongleKey("com.dratetro.dms.dongle.Archive");
		service.setUserVisibleAppName("Archive");
		service.setDMSHelpTopic("IDH_Archive");
		
		// The engine factory must be set before start().
		service.SetEngineFactory(new ArchiveEngineFactory());
		service.start();
		
	}

	
	
	/**
	 * Loads the "MediaSettings" ConfigurationObject and syncs its values
	 * into the ArchiveErrorSetting object.
	 * 
	 * @return The ConfigurationObject for this Provider
	 * @throws ConfigurationServiceException
	 */
	protected static final ConfigurationObject syncConfig() throws ConfigurationServiceException {
		
	      // Each call builds and loads a new MediaSettings object, so the dialog gets its own
	      // copy.
	      ConfigurationObject provider = new ConfigurationObject("MediaSettings", ConfigurationStore.DEFAULT);
	      provider.autoLoad();
	      // apply the loaded settings to the error settings
	      ArchiveErrorSetting.getInstance().syncWithConfig(provider);
	      return provider;
	
	}
	
	/**
	 * Syncs the configuration and, in application mode, shows the configuration dialog and exits.
	 */
	protected static final void checkConfiguration(String args[])
	{
		try 
		{
			// If the first argument is the string application a dialog is shown
			syncConfig();		
			// The length check guards an empty argument array. The match ignores case.
			if(args.length > 0 && args[0].equalsIgnoreCase("application"))
			{
			   ArchiveServiceConfigDialog configDlg = new ArchiveServiceConfigDialog(syncConfig());
			   // The dialog is modal, so show() blocks until it is disposed. The exit comes only
			   // after that.
			   configDlg.show();
			   System.err.println("The ArchiveService daemon is stopping (Application Mode)");
			   System.exit(0);
			   
			}
		} 
		catch (ConfigurationServiceException e) 
		{
			// Configuration errors are printed, and the service keeps starting.
			e.printStackTrace();
		} 
	}

	
}
