package com.dratetro.workgroup.remoting;

import net.jini.core.entry.Entry;

/**
 * The name a service is kept under and the entries it registers with besides the process's.
 */
public class ServiceConfigurationParameters
{
    private final String m_serviceName;
    private final Entry[] m_entries;

    /**
     * No name (the service's class names it) and no entries of its own.
     */
    public ServiceConfigurationParameters()
    {
        this(null, new Entry[0]);
    }

    public ServiceConfigurationParameters(String serviceName, Entry[] entries)
    {
        m_serviceName = serviceName;
        m_entries = entries == null ? new Entry[0] : entries;
    }

    /**
     * @return the service's name, or null when none was given.
     */
    public String getServiceName()
    {
        return m_serviceName;
    }

    public Entry[] getEntries()
    {
        return m_entries.clone();
    }
}
