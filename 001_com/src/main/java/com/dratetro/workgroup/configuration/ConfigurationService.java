/*
 * Remote face of ConfigurationServiceSetup. It is built with service parameters that name it
 * SERVICE_NAME, with a lookup Name entry of the same text, and it forwards both remote calls to
 * the setup object it was given, which holds the factories and the objects they configure.
 */
package com.dratetro.workgroup.configuration;

import com.dratetro.workgroup.remoting.AbstractServiceImpl;
import com.dratetro.workgroup.remoting.ServiceConfigurationParameters;

import java.util.List;

import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.lookup.entry.Name;

/**
 * Publishes the configuration factories of ConfigurationServiceSetup in the workgroup.
 */
class ConfigurationService extends AbstractServiceImpl implements IConfigurationService
{
    static final String SERVICE_NAME = "ConfigurationService";

    private final ConfigurationServiceSetup m_setup;

    ConfigurationService(ConfigurationServiceSetup setup) throws ConfigurationException
    {
        super(new ServiceConfigurationParameters(SERVICE_NAME, new Entry[] { new Name(SERVICE_NAME) }));
        m_setup = setup;
    }

    public List<IConfigurationFactory> getConfigurationFactories()
    {
        return m_setup.getConfigurationFactories();
    }

    public IConfigurationFactory update(IConfigurationFactory factory) throws ConfigurationServiceSetup.InstallException
    {
        // The setup finds the configured object by the factory's class, name and ID, and throws
        // InstallException when none was offered under that key.
        return m_setup.update(factory);
    }
}
