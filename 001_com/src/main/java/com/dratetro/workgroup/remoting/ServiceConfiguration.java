/*
 * Wraps a Jini Configuration and passes every getEntry call straight to it, and also provides a
 * service id that persists across runs. getServiceID() reads the id kept under the service's name
 * in the store. If there is no such id it makes a new one and stores it, then caches the result in
 * the instance. The method is synchronized, so one instance never hands out two different ids.
 */
package com.dratetro.workgroup.remoting;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.ConfigurationServiceException;
import com.dratetro.workgroup.configuration.ConfigurationStore;
import com.dratetro.workgroup.configuration.IConfigurationProperty;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationProvider;
import net.jini.config.EmptyConfiguration;
import net.jini.core.lookup.ServiceID;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * The Jini configuration of a service (from the options, a configuration file and overrides, or
 * empty without options), and the service's id, made once and kept in the configuration store
 * under the service's name.
 */
public class ServiceConfiguration implements Configuration
{
    private static final Logger s_logger = Logger.getLogger(ServiceConfiguration.class.getName());

    /** The configuration path of the kept service ids. */
    static final String SERVICE_IDS_PATH = "ServiceIDs";

    private final Configuration m_configuration;

    private final String m_serviceName;

    private ServiceID m_serviceID;

    public ServiceConfiguration(String[] options) throws ConfigurationException
    {
        this(options, null);
    }

    public ServiceConfiguration(String[] options, String serviceName) throws ConfigurationException
    {
        // Null options give Jini's empty configuration. getEntry with a default then returns that
        // default, and getEntry without one throws.
        m_configuration = options == null ? EmptyConfiguration.INSTANCE : ConfigurationProvider.getInstance(options);
        // Instances built without a name all share the stored id kept under "default".
        m_serviceName = serviceName == null ? "default" : serviceName;
    }

    public Object getEntry(String component, String name, Class type) throws ConfigurationException
    {
        return m_configuration.getEntry(component, name, type);
    }

    public Object getEntry(String component, String name, Class type, Object defaultValue) throws ConfigurationException
    {
        return m_configuration.getEntry(component, name, type, defaultValue);
    }

    public Object getEntry(String component, String name, Class type, Object defaultValue, Object data)
        throws ConfigurationException
    {
        return m_configuration.getEntry(component, name, type, defaultValue, data);
    }

    /**
     * @return the service's id: the kept one, else a new one, which is kept.
     */
    public synchronized ServiceID getServiceID()
    {
        // The store is consulted only on the first call. Later calls return the cached id.
        if (m_serviceID == null)
        {
            ConfigurationObject ids = new ConfigurationObject(SERVICE_IDS_PATH, ConfigurationStore.DEFAULT);
            Uuid uuid = null;
            try
            {
                ids.autoLoad();
                IConfigurationProperty kept = ids.getProperty(SERVICE_IDS_PATH, m_serviceName);
                if (kept != null)
                {
                    // UuidFactory.create parses the stored text. Text it cannot parse throws
                    // IllegalArgumentException, which is caught below, so a damaged id is replaced
                    // with a new one that is stored.
                    uuid = UuidFactory.create(kept.stringValue());
                }
            }
            catch (ConfigurationServiceException | IllegalArgumentException e)
            {
                // A read failure is only logged, and uuid stays null, so a new id is made below.
                s_logger.log(Level.WARNING, "Could not read the service id of " + m_serviceName + ": " + e, e);
            }
            if (uuid == null)
            {
                uuid = UuidFactory.generate();
                ids.addProperty(m_serviceName, uuid.toString());
                try
                {
                    ids.apply();
                }
                catch (ConfigurationServiceException e)
                {
                    // If storing fails the new id is still used for this instance, but a later
                    // instance would not find it and would make another one.
                    s_logger.log(Level.WARNING, "Could not keep the service id of " + m_serviceName + ": " + e, e);
                }
            }
            // The ServiceID takes the same 128 bits as the Uuid, so the stored text and the
            // registered id describe the same value.
            m_serviceID = new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
        }
        return m_serviceID;
    }
}
