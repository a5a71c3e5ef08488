package com.dratetro.workgroup.servicestarter.provider.configuration;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.configuration.IConfigurationObject;

import javax.swing.JPanel;

/**
 * Defines a class for generating instances of the
 * Service Starter configuration panel.
 *
  */
public class AvidServiceStarterServiceConfigUIFactory implements IConfigurationFactory
{
    private static final long serialVersionUID = 1L;

    private ConfigurationObject  m_configurationObject;


    /**
     *  Class Constructor.  Creates a factory for the Service Starter
     *  configuration panel with the specified configuration information.
     *
     *  @param configurationObject the ConfigurationObject containing the
     *                             configuration settings the caller wishes
     *                             the panel to wrap and manage.
     */
    public AvidServiceStarterServiceConfigUIFactory(ConfigurationObject configurationObject)
    {
        // The object is stored, not copied, so this factory and every panel it builds share it.
        m_configurationObject = configurationObject;
    }


    /**
     * Creates the UI panel for the current configuration object.
     *
     * @return The JPanel object the UI manager shall display.
     */
    public JPanel getUI()
    {
        // Builds a new panel on every call around the current configuration object; panels already
        // created keep the object they were given.
        return new AvidServiceStarterServiceConfigPanel(m_configurationObject);
    }

    /**
     * Returns The name of the panel - used for labels and display.
     */
    public String getName()
    {
        return "Service Starter Options";
    }


    /**
     * Returns The configuration object this UI manager is joined to.
     *
     * @return IConfigurationObject object representing the configuration data
     *         the UI manager is interrogating and manipulating.
     */
    public IConfigurationObject getConfigurationObject()
    {
        return m_configurationObject;
    }



    /**
     * An ConfigurationObject instance representing the configuration data this UI
     * manager shall use to read/write UI configuration data to.
     *
     * @param configurationObject the configuration to join the UI to
     */
    public void setConfigurationObject(ConfigurationObject configurationObject)
    {
        // Only panels created by later getUI() calls see the new object.
        m_configurationObject = configurationObject;
    }

 }
