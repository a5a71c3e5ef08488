/*
 * Supplies the time synchronization settings page: it holds a configuration object and builds a
 * panel bound to it on request, so edits made in that panel are applied to this object through the
 * panel's wrapper.
 */
package com.dratetro.workgroup.timesync.provider.configuration;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.configuration.IConfigurationObject;

import javax.swing.JPanel;

public class AvidTimeSynchronizationServiceConfigUIFactory implements IConfigurationFactory
{

	private static final long serialVersionUID = -4438091042407398143L;
	ConfigurationObject m_configurationObject;

	public AvidTimeSynchronizationServiceConfigUIFactory(ConfigurationObject configurationObject)
	{
		super();
		m_configurationObject = configurationObject;
	}

	public JPanel getUI()
	{
		// Each call builds a new panel; a later setConfigurationObject affects only panels built
		// after it.
		return new AvidTimeSynchronizationServiceConfigPanel(m_configurationObject);
	}

	public String getName()
	{
		return "Time Synchronization Settings";
	}

	public IConfigurationObject getConfigurationObject()
	{
		return m_configurationObject;
	}

	public void setConfigurationObject(ConfigurationObject configurationObject)
	{
		this.m_configurationObject = configurationObject;
	}

}
