/*
 * Factory that gives the configuration framework a name, a configuration object and a Swing panel
 * for the administrator settings. getUI builds a new AdministratorSettingsConfigPanel on each
 * call, bound to whichever object the factory holds at that moment, and setConfigurationObject
 * replaces that object after checking it for a stored password digest.
 */
package com.dratetro.workgroup.avidsystemconfigurationservice.provider.configuration;

import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.configuration.IConfigurationObject;
import com.dratetro.workgroup.configuration.IConfigurationProperty;

import java.util.logging.Logger;

import javax.swing.JPanel;

public class AdministratorSettingsConfigUIFactory implements IConfigurationFactory
{
    private static final Logger s_logger = Logger.getLogger(AdministratorSettingsConfigUIFactory.class.getPackage().getName());

    private static final long serialVersionUID = 1L;

    /**
     * The configuration object to which changes made using the configuration UI will be committed.
     */
    IConfigurationObject m_configurationObject;

    public AdministratorSettingsConfigUIFactory(IConfigurationObject configurationObject)
    {
        m_configurationObject = configurationObject;
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationFactory#getUI()
     */
    public JPanel getUI()
    {
        // Each panel keeps its own reference, so a later setConfigurationObject does not reach a
        // panel already built.
        return new AdministratorSettingsConfigPanel(m_configurationObject);
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationFactory#getName()
     */
    public String getName()
    {
            // Fixed title, independent of the configuration object.
            return "Administrator Password";
    }
    
    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationFactory#getConfigurationObject()
     */
    public IConfigurationObject getConfigurationObject()
    {
        return m_configurationObject;
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationFactory#setConfigurationObject(com.dratetro.workgroup.configuration.IConfigurationObject)
     */
    public void setConfigurationObject(IConfigurationObject configurationObject)
    {
        // A missing digest only logs a warning, and the object is stored regardless; a null
        // argument throws here before the field changes.
        IConfigurationProperty cp = configurationObject.getProperty("administratorsettings","AdministratorPasswordDigest");
        if (cp == null)
        {
            s_logger.warning("Config Object appears empty");
        }
        
        m_configurationObject = configurationObject;
    }
}
