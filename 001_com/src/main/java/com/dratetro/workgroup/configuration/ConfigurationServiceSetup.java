package com.dratetro.workgroup.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Keeps the configuration factories a process offers, each with the object it configures, and
 * hands an edited factory back to that object. The first factory offered publishes them in the
 * workgroup as the remote IConfigurationService.
 */
public class ConfigurationServiceSetup
{
    private static final Logger s_logger = Logger.getLogger(ConfigurationServiceSetup.class.getPackage().getName());

    private static final ConfigurationServiceSetup s_instance = new ConfigurationServiceSetup();

    /** Thrown when a factory cannot be offered. */
    public static class InstallException extends Exception
    {
        private static final long serialVersionUID = 1L;

        public InstallException(String message)
        {
            super(message);
        }

        public InstallException(String message, Throwable cause)
        {
            super(message, cause);
        }
    }

    private final Map<String, IConfigurationFactory> m_factories = new LinkedHashMap<String, IConfigurationFactory>();

    private final Map<String, IConfigured> m_configured = new LinkedHashMap<String, IConfigured>();

    private ConfigurationService m_service;

    public static ConfigurationServiceSetup getInstance()
    {
        return s_instance;
    }

    private ConfigurationServiceSetup()
    {
    }

    /**
     * Offers the factory; an edited copy of it comes back to configured.update(). A factory with
     * the same class, name and ID replaces the earlier one.
     */
    public void addConfigurationFactory(IConfigurationFactory factory, IConfigured configured) throws InstallException
    {
        if (factory == null || configured == null)
        {
            throw new InstallException("A configuration factory needs the object it configures");
        }
        String key = getKey(factory);
        synchronized (this)
        {
            m_factories.put(key, factory);
            m_configured.put(key, configured);
            if (m_service == null)
            {
                try
                {
                    m_service = new ConfigurationService(this);
                    m_service.register();
                }
                catch (Exception e)
                {
                    m_service = null;
                    throw new InstallException("Could not publish the configuration service: " + e, e);
                }
            }
        }
        s_logger.info("Configuration factory offered: " + factory.getName());
    }

    /**
     * @return the offered factories, in the order they were first offered.
     */
    public synchronized List<IConfigurationFactory> getConfigurationFactories()
    {
        return new ArrayList<IConfigurationFactory>(m_factories.values());
    }

    /**
     * Hands an edited factory to the object it configures.
     *
     * @return the factory as that object returns it.
     */
    public IConfigurationFactory update(IConfigurationFactory factory) throws InstallException
    {
        String key = getKey(factory);
        IConfigured configured;
        synchronized (this)
        {
            configured = m_configured.get(key);
        }
        if (configured == null)
        {
            throw new InstallException("No configuration factory offered as " + factory.getName());
        }
        IConfigurationFactory updated = configured.update(factory);
        synchronized (this)
        {
            m_factories.put(key, updated);
        }
        return updated;
    }

    private static String getKey(IConfigurationFactory factory)
    {
        String id = factory instanceof IIdentifiableConfigurationFactory
            ? ((IIdentifiableConfigurationFactory) factory).getID() : "";
        return factory.getClass().getName() + "/" + factory.getName() + "/" + id;
    }
}
