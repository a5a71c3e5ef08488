/*
 * Entry point of the restore service process. main configures a Provider with names, ini file, a
 * job limit of 3, a dongle check and an engine factory, then starts it. The anonymous subclass
 * hooks startWG5Framework: once the framework is up, the MediaSettings configuration is loaded
 * into RestoreErrorSetting and the AIF provider is registered. With "application" as the first
 * argument, the configuration dialog is shown instead and the process exits when it closes.
 */
package com.dratetro.dms.restoreservice;

import com.dratetro.dms.providerlib.Provider;
import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.ConfigurationServiceException;
import com.dratetro.workgroup.configuration.ConfigurationStore;
import com.dratetro.workgroup.remoting.IServiceRegistrant;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;

public class RestoreService
{
    public static void main(final String args[])
    {
    	Provider provider = new Provider()
		{
			@Override
			protected void startWG5Framework()
			{
				super.startWG5Framework();
				WorkgroupProcessSetup.getInstance().getProductInfo().m_version = "2.0.0";
				try
				{
					// In application mode checkConfiguration exits the JVM, so register() is
					// reached only when running as a service.
					checkConfiguration(args);
					RestoreAIFProvider.getInstance().register();
				}
				catch (IServiceRegistrant.RegistrationException e)
				{
					e.printStackTrace();
				}
				
			}
		};
		
		provider.setAppName("Avid Restore Service");
		provider.setServiceName("com.dratetro.dms.restore");
		provider.setServiceDescription("This is the Restore Service");
		provider.setMaxJobsSupported(3);
		provider.setIniFileName("DMSRestore.ini");
		provider.setAllowMultipleInstances(true);
		provider.setDongleCheck(true);
		provider.setDongleKey("com.dratetro.dms.dongle.Archive");
		provider.setUserVisibleAppName("Restore");
		provider.setDMSHelpTopic(  "IDH_Archive" );

		provider.SetEngineFactory(new RestoreEngineFactory());

		provider.start();

    }
    
    /**
     * Loads the saved MediaSettings object from the default store and pushes its values into
     * RestoreErrorSetting before returning it.
     */
    protected final static ConfigurationObject syncConfig()
            throws ConfigurationServiceException
    {
        ConfigurationObject porfileConfig = new ConfigurationObject(
                "MediaSettings", ConfigurationStore.DEFAULT );
        porfileConfig.autoLoad();

        // Get the current user config out and set the Java control rules
        RestoreErrorSetting.getInstance().syncWithConfig(porfileConfig);
        return porfileConfig;
    }
    
    protected final static void checkConfiguration(String[] args)
    {
        try
        {
            syncConfig();
            // The match ignores case, so "Application" also selects application mode. With no
            // arguments the service starts normally.
            if (args.length > 0 &&
                args[0].equalsIgnoreCase("application"))
            {
                // The dialog is modal, so show() blocks until it is disposed, and the exit below
                // runs only after the user closes it.
                new RestoreServiceConfigDialog(syncConfig()).show();
                System.err.println("The RestoreService daemon is stopping (Application Mode)");
                System.exit(0);
            }
        }
        catch (ConfigurationServiceException e)
        {
            e.printStackTrace();
        }
    }

}
