/*
 * Configuration panel that keeps a settings object but shows no controls of its own. apply and
 * reset log a message and call helper methods whose bodies are empty, so neither changes the
 * settings or the panel. The one-argument constructor still builds
 * BrokerServiceProviderConfigurationSettings, which loads the stored values and republishes them
 * as system properties.
 */
package com.dratetro.dms.broker.aifprovider.configuration;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.IConfigurationUI;

import java.util.logging.Logger;

import javax.swing.JPanel;

public class BrokerServiceProviderDMSStatusConfigurationPanel extends JPanel implements IConfigurationUI  {

	private static final long serialVersionUID = 1L;

	private BrokerServiceProviderConfigurationSettings       configurationSettings;
	private ConfigurationObject             configurationObject;


    private static final Logger s_logger = Logger.getLogger( 
    		BrokerServiceProviderDMSStatusConfigurationPanel.class.getPackage().getName());
    
	public BrokerServiceProviderDMSStatusConfigurationPanel() {
		super();

		initialize();

		// Both references stay null here, and nothing in this class dereferences them.
		configurationObject = null;
		configurationSettings = null;	}
	
	public BrokerServiceProviderDMSStatusConfigurationPanel(ConfigurationObject configObj) {
		super();

		initialize();

		configurationObject = configObj;
		// Creating the settings object loads the stored values and sets the system properties as a
		// side effect.
		configurationSettings = new BrokerServiceProviderConfigurationSettings( configurationObject );
		configurationSettings.setAutoUpdate(true);

		initFromConfigurationSettings();
	}

	/**
	 * This method initializes this
	 *
	 */
	private void initialize() {
        // Only sets a size, and no components are added.
        this.setSize(300, 200);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dratetro.workgroup.configuration.IConfigurationUI#apply()
	 */
	public boolean apply() {
		s_logger.info("Configuration changes applied.");
		
		updateConfigurationSettings();

		// Always reports success.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dratetro.workgroup.configuration.IConfigurationUI#reset()
	 */
	public void reset() {
		s_logger.info("Configuration changes reset.");
		
		initFromConfigurationSettings();
	}


	/**
	* Initializes the UI from the ConfigurationSettings
	*/
	private void initFromConfigurationSettings() {
	}
	/**
	* Updates the Configuration Settings from the current field values
	*/
	private void updateConfigurationSettings() {
	}


}
