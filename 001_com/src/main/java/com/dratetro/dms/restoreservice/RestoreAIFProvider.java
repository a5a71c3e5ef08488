package com.dratetro.dms.restoreservice;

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
 * This class hooks Restore with WG5 machinery
 */
public class RestoreAIFProvider extends AbstractServiceImpl implements
        IConfigured {
    private static RestoreAIFProvider instance = null;
    
    private static final Logger s_logger = Logger.getLogger( RestoreAIFProvider.class
            .getPackage().getName() );

    private ConfigurationObject m_VolumeConfig = new ConfigurationObject(
            "MediaSettings", ConfigurationStore.DEFAULT );
    
    private static boolean s_singleton = true;

	public static boolean isSingleton() {
		return s_singleton;
	}

	public static void setSingleton(boolean ss) {
		s_singleton = ss;
	}

	/**
	 * Returns null when construction throws ConfigurationException; instance stays null, so the
	 * next call tries to construct again.
	 */
	public static RestoreAIFProvider getInstance() {
		if (null == instance) {
			try {
				instance = new RestoreAIFProvider();
			} catch (ConfigurationException e) {
				s_logger.severe("Could not create RestoreAIFProvider.  Details: " + e );
				instance = null;
			}
		}
		return instance;
	}

    /**
     * Constructor.  We'll add a listener on ourself (AIF I/F) to handle 
     * when we get registered so we can properly (w/in AIF) to register
     * our Configuration UI object.
     * 
     * @throws ConfigurationException
     */
    private RestoreAIFProvider() throws ConfigurationException {
        super( new ServiceConfigurationParameters() );

        // A load failure is only logged; the error settings are then not synced, but construction
        // goes on and the registration listener is still added.
        try {
            m_VolumeConfig.autoLoad();
            // Get the current user config out and set the Java control rules
            RestoreErrorSetting.getInstance().syncWithConfig(m_VolumeConfig);
        } catch (ConfigurationServiceException e) {
            s_logger.severe(e.getLocalizedMessage());
        }

        // Handle when we get registered...
        this.addListener( new IRegistrationListener() {
            public void registered(IServiceRegistrant p_registrant) {
                registerConfigUI();
            }

            public void unregistered(IServiceRegistrant p_registrant) {
                onUnregistered();
            }
        } );

    }

    /**
     * We've been registered with the Registry, now we can register with
     * AIF Configuration machinery.
     * 
     */
    private void registerConfigUI() {
        try {
            // The factory shares m_VolumeConfig, so edits made through its panel land in the
            // object update() later receives.
            ConfigurationServiceSetup.getInstance().addConfigurationFactory(
            		new RestoreConfigUIFactory( m_VolumeConfig ), this );
        }
        catch (ConfigurationServiceSetup.InstallException e) {
            s_logger.severe( "Could not set up Provider Configuration.  Details: " + e );
        }
    }

    /**
     * Nothing to do when our AIF proxy is unregistered.
     */
    private void onUnregistered() {
    }

    /** 
     * This method is invoked by AIF when the user changes our configuration
     * data via the configuration UI.  This method should not return until 
     * the service is prepared to incorporate the new configuration data.
     * 
     * @param oSource
     * @return the given factory
     */
    public IConfigurationFactory update(IConfigurationFactory oSource)
    {
        // The factory may hand back no configuration object; then nothing is applied or synced,
        // and the source is still returned.
        ConfigurationObject CfgObj = (ConfigurationObject) oSource.getConfigurationObject();
        if (CfgObj != null) {
        	s_logger.info("Configuration changed for:" + CfgObj.getDefaultPath());
        }
        try {
            // See if we have a ConfigurationObject
            if (CfgObj != null) {
            	// Applied before syncing, so RestoreErrorSetting reads the object as it stands
            	// after apply.
            	CfgObj.apply();
            	
            	RestoreErrorSetting.getInstance().syncWithConfig(CfgObj);
            	s_logger.info("RestoreErrorSetting=" + RestoreErrorSetting.getInstance().toString());
            }        	
        }
        catch (ConfigurationServiceException cse) {
            // A failed apply is only logged; the caller still gets oSource back and the error
            // settings are left as before.
            s_logger.severe( "Failed to update configuration" + cse );
        }
        return oSource;
    }
}
