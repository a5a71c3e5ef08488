/*
 * Builds one lazily created service object that loads the "MediaSettings" configuration, copies it
 * into the copy-media error settings, and ties a configuration UI to service registration. The
 * registration listener is attached in the constructor, so it is in place before any register call
 * on the instance. When registered, a UI factory wrapping the same settings object is installed,
 * with this object as the IConfigured target. Edits made through that UI come back through update,
 * which saves the changed object and resyncs the error settings.
 */
package com.dratetro.dms.CopyMediaService;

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

public class CopyMediaAIFProvider extends AbstractServiceImpl implements IConfigured{

	/**
	 * Created on the first getInstance call; stays null if construction throws
	 * ConfigurationException.
	 */
	private static CopyMediaAIFProvider instance = null;
    private static final Logger LOGGER = Logger.getLogger(CopyMediaAIFProvider.class.getPackage().getName());
    /**
     * Shared settings object: loaded in the constructor, then handed to the UI factory at
     * registration, so both see the same values.
     */
    private ConfigurationObject mediaSettings = new ConfigurationObject("MediaSettings", ConfigurationStore.DEFAULT);
    private static boolean singleton = true;
    
    public static boolean isSingleton() {
		return singleton;
	}

	public static void setSingleton(boolean singleton) {
		CopyMediaAIFProvider.singleton = singleton;
	}

	/**
     *
     * @return The singleton instance of this class
     */
    public static CopyMediaAIFProvider getInstance() {
        // Constructed only on the first call; a failure is logged and null is returned, and the
        // next call tries again.
        if (null == instance) {
            try {
            	instance = new CopyMediaAIFProvider();
            } catch (ConfigurationException e) {
                LOGGER.severe("Could not create CopyMediaAIFProvider.  Details: " + e);
                e.printStackTrace();
                instance = null;
            }
        }

        return instance;
    }

	/**
     * Our default constructor.
     *
     *
     * @throws ConfigurationException
     */
    private CopyMediaAIFProvider() throws ConfigurationException {

        super(new ServiceConfigurationParameters());
        // A load or sync failure is only logged, so construction goes on with whatever the
        // settings object holds and the service can still start.
        try {
            mediaSettings.autoLoad();
            CopyMediaErrorSetting.getInstance().syncWithConfig(mediaSettings);
        } catch (ConfigurationServiceException e) {
            LOGGER.severe(e.getLocalizedMessage());
        }
        // Registering installs the configuration factory; unregistering calls unregisterConfigUI.
        addListener(new IRegistrationListener() {

            public void registered(IServiceRegistrant registrant) {

                registerConfigUI();
            }

            public void unregistered(IServiceRegistrant registrant) {

                unregisterConfigUI();
            }
        });

    }
   
    private void registerConfigUI() {

        try {
            // Passing this as the IConfigured target is what routes later edits from the factory's
            // panel back into update.
            ConfigurationServiceSetup.getInstance().addConfigurationFactory(new CopyMediaConfigUIFactory(mediaSettings), this);
        } catch (ConfigurationServiceSetup.InstallException e) {
            LOGGER.severe("Could not set up Provider Configuration.  Details: " + e);
        }

    }

    private void unregisterConfigUI() {
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigured#update(com.dratetro.workgroup.configuration.IConfigurationFactory)
     */
    public IConfigurationFactory update(IConfigurationFactory factory) {

        // The cast relies on the factory returning a ConfigurationObject, as
        // CopyMediaConfigUIFactory does.
        ConfigurationObject conf = (ConfigurationObject) factory.getConfigurationObject();

        if (conf != null)
        {
            LOGGER.info("Configuration changed for:" + conf.getDefaultPath());
        }

        // A null object skips both steps; if apply throws, the sync is skipped too, so the error
        // settings keep their previous values.
        try {
            if (conf != null) {
                conf.apply();
                CopyMediaErrorSetting.getInstance().syncWithConfig(conf);
                LOGGER.info("CopyMediaErrorSetting=" + CopyMediaErrorSetting.getInstance().toString());
            }
        } catch (ConfigurationServiceException e) {
            LOGGER.severe("Failed to update configuration" + e);
        }

        // The same factory is returned whether or not the apply succeeded.
        return factory;
    }


}
