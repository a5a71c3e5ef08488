/*
 * Entry point for the copy service process. main configures a Provider subclass (names, ini file,
 * one job, one instance, dongle check, engine factory) and starts it. When the framework starts,
 * the override sets a default version, runs the configuration check, then registers the provider
 * singleton. The check loads MediaSettings and syncs the error settings; if the first argument is
 * "application", it shows the settings dialog and exits the process instead of registering.
 */
package com.dratetro.dms.CopyMediaService;

import com.dratetro.dms.providerlib.Provider;
import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.ConfigurationServiceException;
import com.dratetro.workgroup.configuration.ConfigurationStore;
import com.dratetro.workgroup.remoting.IServiceRegistrant;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;

public class CopyMediaService {

    public static void main(final String args[]) {

        final Provider provider = new Provider() {

            // The base startup runs first; only then are the version set and the service
            // registered.
            @Override
            protected void startWG5Framework() {
                super.startWG5Framework();

                // default product version
                WorkgroupProcessSetup.getInstance().getProductInfo().m_version = "1.0.0";

                try {
                    checkConfiguration(args);
                    // Registering fires the provider's listener, which installs the configuration
                    // UI.
                    CopyMediaAIFProvider.getInstance().register();
                } catch (IServiceRegistrant.RegistrationException e) 
                {
                    e.printStackTrace();
                }

            }
            
            
        };
        
        provider.setAppName("Copy Service");
        provider.setServiceName("com.dratetro.dms.CopyMedia");
        provider.setServiceDescription("This is the Copy Service");
        provider.setMaxJobsSupported(1);

        provider.setIniFileName("DMSCopyMedia.ini");
        
        provider.setAllowMultipleInstances(false);
        provider.setDongleCheck(true);
        provider.setDongleKey("com.dratetro.dms.dongle.CopyMedia");
        provider.setUserVisibleAppName("Copy");
        provider.setDMSHelpTopic("IDH_Copy");
        provider.SetEngineFactory(new CopyMediaEngineFactory());


        provider.start();

    }

    /**
     * Loads a separate object from the provider's, from the same path and store.
     */
    protected static final  ConfigurationObject  syncConfig() throws ConfigurationServiceException {
        ConfigurationObject object = new ConfigurationObject("MediaSettings", ConfigurationStore.DEFAULT);
        object.autoLoad();
        
        CopyMediaErrorSetting.getInstance().syncWithConfig(object);
        return object;
    }
    
    protected static final  void checkConfiguration(String[] args)  {
        ConfigurationObject configObject;

        try {
            configObject = syncConfig();
            // For example, args {"Application"} matches regardless of case; no arguments or any
            // other first word fall through to normal registration.
            if ((args.length > 0)
                    && (args[0].equalsIgnoreCase("application"))) {
                // show blocks because the dialog is modal, so the exit runs only after the dialog
                // is closed.
                new CopyMediaServiceConfigDialog(configObject).show();
                System.err
                        .println("The CopyService daemon is stopping (Application Mode)");
                System.exit(0);
            }
        } catch (ConfigurationServiceException e) {

            // If loading fails, the dialog is not shown even when asked for, and startup goes on
            // to register.
            e.printStackTrace();
        }
    }


}
