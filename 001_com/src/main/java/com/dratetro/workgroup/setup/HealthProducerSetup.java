/*
 * Keeps the process's health status providers in a list guarded by its own monitor and hands out
 * copies of that list. When an added provider also implements IConfigurableHealthStatusProvider,
 * its configuration factory is registered, together with the provider itself, with the
 * ConfigurationServiceSetup singleton.
 */
package com.dratetro.workgroup.setup;

import com.dratetro.workgroup.configuration.ConfigurationServiceSetup;
import com.dratetro.workgroup.health.common.IConfigurableHealthStatusProvider;
import com.dratetro.workgroup.health.common.IMutableHealthStatusProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * The health status providers of the process, kept for polling; the settings of configurable
 * providers are offered through ConfigurationServiceSetup.
 */
public class HealthProducerSetup
{
    private static final Logger s_logger = Logger.getLogger(HealthProducerSetup.class.getPackage().getName());

    private final List<IMutableHealthStatusProvider> m_providers = new ArrayList<IMutableHealthStatusProvider>();

    HealthProducerSetup()
    {
    }

    public void addStatusProvider(IMutableHealthStatusProvider provider)
    {
        // Only the list update is locked; the registration below runs outside the lock.
        synchronized (m_providers)
        {
            m_providers.add(provider);
        }
        if (provider instanceof IConfigurableHealthStatusProvider)
        {
            IConfigurableHealthStatusProvider configurable = (IConfigurableHealthStatusProvider) provider;
            try
            {
                ConfigurationServiceSetup.getInstance().addConfigurationFactory(configurable.getConfigurationFactory(), configurable);
            }
            catch (ConfigurationServiceSetup.InstallException e)
            {
                // The failure is logged and swallowed, and the provider stays in the list even
                // though its settings are not offered.
                s_logger.warning("Could not offer the settings of a health status provider.  Details: " + e);
            }
        }
    }

    /**
     * @return the providers, in the order added.
     */
    public List<IMutableHealthStatusProvider> getStatusProviders()
    {
        synchronized (m_providers)
        {
            // The copy is made under the lock, so callers can iterate over it while other threads
            // add providers.
            return new ArrayList<IMutableHealthStatusProvider>(m_providers);
        }
    }
}
