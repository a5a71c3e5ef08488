/*
 * Holds the health provider's configuration object and status ID for the configuration framework,
 * reports a fixed display name, and offers no UI panel.
 */
package com.dratetro.dms.broker.aifprovider.health;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.IConfigurationObject;
import com.dratetro.workgroup.configuration.IIdentifiableConfigurationFactory;

import javax.swing.JPanel;

public class BrokerServiceProviderHealthProviderConfigFactory
	implements IIdentifiableConfigurationFactory
{
	private static final long serialVersionUID = 1L;
	private ConfigurationObject m_configurationObject;
    private String m_statusProviderID;

    public BrokerServiceProviderHealthProviderConfigFactory(ConfigurationObject configObject,
            String statusProviderID)
    {
        m_configurationObject = configObject;
        m_statusProviderID = statusProviderID;
    }

    /**
     * getUI returns this public, non-final static field, which stays null unless it is assigned
     * elsewhere.
     */
    public static JPanel NO_UI_PANEL = null;
    public JPanel getUI()
    {
        return NO_UI_PANEL;
    }

    public String getName()
    {
        return "Avid AIF DMS Service";
    }

    public IConfigurationObject getConfigurationObject()
    {
        return m_configurationObject;
    }

    public String getID()
    {
        return m_statusProviderID;
    }
}
