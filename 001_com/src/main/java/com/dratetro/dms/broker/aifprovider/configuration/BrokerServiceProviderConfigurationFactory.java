/*
 * Connects the broker settings to the configuration framework through IConfigurationFactory. It
 * holds one ConfigurationObject, returns it on request and builds a
 * BrokerServiceProviderConfigurationPanel over it when a UI is asked for.
 */
package com.dratetro.dms.broker.aifprovider.configuration;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.configuration.IConfigurationObject;

import java.util.logging.Logger;

import javax.swing.JPanel;

public class BrokerServiceProviderConfigurationFactory implements IConfigurationFactory {

	private static final long serialVersionUID = 1L;

	private static final Logger s_logger = Logger.getLogger( BrokerServiceProviderConfigurationFactory.class.getPackage().getName());

	/**
	 * Shared with every panel that getUI builds. Replacing it through setConfigurationObject
	 * affects only panels built afterwards.
	 */
	ConfigurationObject m_configurationObject;

	public BrokerServiceProviderConfigurationFactory(ConfigurationObject configurationObject) {
		s_logger.fine("Creating BrokerServiceProviderConfigurationFactory...");
		m_configurationObject = configurationObject;
	}

	public JPanel getUI() {
		// Each call builds a new panel, and each new panel loads the current values from the held
		// object.
		return new BrokerServiceProviderConfigurationPanel( m_configurationObject );
	}

	public String getName() {			
		// Fixed label reported to the framework.
		return "Broker";
	}

	public IConfigurationObject getConfigurationObject() {
		return m_configurationObject;
	}

	public void setConfigurationObject( ConfigurationObject configurationObject ) {
		m_configurationObject = configurationObject;
	}

}
