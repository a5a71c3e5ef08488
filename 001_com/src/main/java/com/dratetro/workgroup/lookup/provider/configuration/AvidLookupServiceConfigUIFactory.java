/*
 * Holds a configuration object and creates a new lookup settings panel bound to it on each getUI
 * call, also giving the display name and the held object.
 */
package com.dratetro.workgroup.lookup.provider.configuration;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.configuration.IConfigurationObject;

import javax.swing.JPanel;

/**
 * Factory for the Lookup service config UI.
 * 
 */
public class AvidLookupServiceConfigUIFactory implements IConfigurationFactory {

    private static final long serialVersionUID = 1L;

    /** The configuration object that we use to build the UI */
    ConfigurationObject m_configurationObject;

    public AvidLookupServiceConfigUIFactory(final ConfigurationObject configurationObject) {
        m_configurationObject = configurationObject;
    }

    @Override
    public JPanel getUI() {
        // Each call builds a fresh panel with its own wrapper, so separate panels do not share
        // cached edits.
        return new AvidLookupServiceConfigPanel(m_configurationObject);
    }

    @Override
    public String getName() {
        return "Lookup Service Settings";
    }

    @Override
    public IConfigurationObject getConfigurationObject() {
        return m_configurationObject;
    }

    @Override
    public void setConfigurationObject(final ConfigurationObject configurationObject) {
        // Affects only panels created later; existing panels keep the object they were built with.
        m_configurationObject = configurationObject;
    }
    
}
