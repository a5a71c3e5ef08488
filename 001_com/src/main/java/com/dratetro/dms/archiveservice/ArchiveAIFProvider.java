/*
 * Presents the archive service's "MediaSettings" configuration to the workgroup framework, keeps
 * ArchiveErrorSetting in step with it, and offers a configuration UI once the service is
 * registered. A lazily built single instance loads the settings in its constructor and syncs the
 * error settings from them. A registration listener then installs an ArchiveConfigUIFactory
 * wrapping the same configuration object. Later edits come back through update, which saves them
 * and syncs the error settings again.
 */
package com.dratetro.dms.archiveservice;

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

public class ArchiveAIFProvider extends AbstractServiceImpl implements IConfigured {

    /**
     * Filled on the first getInstance call; stays null while construction keeps failing.
     */
    private static ArchiveAIFProvider instance = null;
    private static final Logger logger =
        Logger.getLogger(ArchiveAIFProvider.class.getPackage().getName());
    /**
     * One configuration object shared by the constructor's initial load, the UI factory and later
     * updates, so edits made through the UI act on this instance.
     */
    private ConfigurationObject mediaSettings = 
    	new ConfigurationObject("MediaSettings",
                                ConfigurationStore.DEFAULT);
    private static boolean singletonEnabled = true;
    
    public static boolean isSingleton() {
        return singletonEnabled;
    }

    public static void setSingleton(boolean singletonEnabled) {
        ArchiveAIFProvider.singletonEnabled = singletonEnabled;
    }

    /**
     * Builds the provider on first use. If the constructor throws ConfigurationException, the
     * failure is logged and null is returned, and the next call tries again.
     */
    public static ArchiveAIFProvider getInstance() {        
        if (null == instance) {
            try {
            	instance = new ArchiveAIFProvider();
            }
            catch (ConfigurationException ce) {
            	logger.severe("Could not create ArchiveAIFProvider.  Details: " +  ce);
            	instance = null;
            }            
        }
        
        return instance;        
    }

    private ArchiveAIFProvider() throws ConfigurationException {
    	
    	super(new ServiceConfigurationParameters());
        
        // The settings must be loaded before syncing, or ArchiveErrorSetting would read an
        // unloaded object. A load or sync failure is only logged, so the provider is still
        // created.
        try {
            mediaSettings.autoLoad();
            ArchiveErrorSetting.getInstance().syncWithConfig(mediaSettings);
        }
        catch (ConfigurationServiceException ce) {
            logger.severe(ce.getLocalizedMessage());
        }
        
        // The UI factory is installed on registration rather than in the constructor, so the
        // configuration service only sees it once the service is registered.
        this.addListener(new IRegistrationListener() {

            public void registered(IServiceRegistrant registrant) {
            	registerConfigUI();
            }

            public void unregistered(IServiceRegistrant registrant) {
            	onUnregistered();
            }
        });

    }

    private void registerConfigUI() {

        // Passes this object as the IConfigured target, which is how edits made in the factory's
        // UI reach update.
        try {
            (ConfigurationServiceSetup.getInstance())
                .addConfigurationFactory(new ArchiveConfigUIFactory(mediaSettings), this);
        }
        catch (ConfigurationServiceSetup.InstallException ie) {
            logger.severe("Could not set up Provider Configuration.  Details: " + ie);
        }        
    }

    private void onUnregistered() {
        // nothing to do on unregistration
    }

	/**
	 * Called with the factory whose configuration changed. The object is cast to
	 * ConfigurationObject, saved with apply and then pushed into ArchiveErrorSetting. With a null
	 * object nothing is applied. The same factory is always returned.
	 */
	public IConfigurationFactory update(IConfigurationFactory factory) {
		
		ConfigurationObject configObject = (ConfigurationObject)factory.getConfigurationObject();
		if (configObject != null)
		{
			logger.info("Configuration changed for:" + configObject.getDefaultPath());
		
		}
		
        try {
        	if (configObject != null)
        	{
	            // Saving comes before the sync so the error settings read the values just applied.
	            // If apply throws, the sync is skipped and the failure is logged.
	            configObject.apply();
	            ArchiveErrorSetting.getInstance().syncWithConfig(configObject);
	            logger.info("ArchiveErrorSetting=" + ArchiveErrorSetting.getInstance().toString());
        	}
        }
        catch (ConfigurationServiceException ce) {

            logger.severe("Failed to update configuration" + ce);
        }

		return factory;
	}
}
