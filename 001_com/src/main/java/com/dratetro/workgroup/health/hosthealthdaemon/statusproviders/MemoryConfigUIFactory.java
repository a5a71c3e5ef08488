package com.dratetro.workgroup.health.hosthealthdaemon.statusproviders;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.IConfigurationObject;
import com.dratetro.workgroup.configuration.IIdentifiableConfigurationFactory;

import javax.swing.JPanel;

/**
 * Configuration factory for the memory configuration.
 */
public class MemoryConfigUIFactory implements IIdentifiableConfigurationFactory
{
    //reference to the configuration object for this factory
    private ConfigurationObject m_configurationObject;
    
    //the status provider ID string for the memory status provider    
    private String m_statusProviderID;
    
    /**
     * Constructor.
     * 
     * @param configObject
     *            the configuration object for this factory.
     * @param statusProviderID
     *            the ID of the Status provider associated with this factory.
     */
    public MemoryConfigUIFactory(ConfigurationObject configObject, String statusProviderID)
    {
        // Both arguments are stored as given and handed back unchanged by getConfigurationObject
        // and getID.
        m_configurationObject = configObject;
        m_statusProviderID = statusProviderID;
    }
    
    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationFactory#getUI()
     */
    public JPanel getUI()
    {
        return new MemoryConfigUI(m_configurationObject);
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationFactory#getName()
     */
    public String getName()
    {
        // The display name comes from the message bundle, not from the status provider ID.
        return Messages.getString("MemoryConfigUIFactory.MemoryConfigUILabel");
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationFactory#getConfigurationObject()
     */
    public IConfigurationObject getConfigurationObject()
    {
        // Callers receive the concrete ConfigurationObject through its IConfigurationObject
        // interface.
        return m_configurationObject;
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IIdentifiableConfigurationFactory#getID()
     */
    public String getID()
    {
        // Returns the ID passed to the constructor, which links this factory to its status
        // provider.
        return m_statusProviderID;
    }
}
