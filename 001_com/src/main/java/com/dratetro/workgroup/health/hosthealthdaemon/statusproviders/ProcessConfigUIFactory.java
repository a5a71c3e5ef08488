/*
 * Builds the process-monitoring configuration panel for a status provider. It also gives the
 * configuration object that panel edits, the provider ID it was built with, and a localized
 * display name.
 */
package com.dratetro.workgroup.health.hosthealthdaemon.statusproviders;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.IConfigurationObject;
import com.dratetro.workgroup.configuration.IIdentifiableConfigurationFactory;

import javax.swing.JPanel;

public class ProcessConfigUIFactory implements IIdentifiableConfigurationFactory  {
	
	private ConfigurationObject m_configurationObject;
	
	private String m_statusProviderID;
	
	public ProcessConfigUIFactory(ConfigurationObject configObject,
								  String statusProviderID)
	{
		m_configurationObject = configObject;
		m_statusProviderID = statusProviderID;
	}

	/**
	 * Each call creates a new panel, which reads the current contents of the shared configuration
	 * object when it is built.
	 */
	public JPanel getUI() {
		return new ProcessConfigUI2(m_configurationObject);
	}
	
	public String getName()
	{
		return Messages.getString("ProcessConfigUIFactory.ProcessLabel"); //$NON-NLS-1$
	}

	public IConfigurationObject getConfigurationObject() {
		return m_configurationObject;
	}

	public String getID() {
		return m_statusProviderID;
	}

}
