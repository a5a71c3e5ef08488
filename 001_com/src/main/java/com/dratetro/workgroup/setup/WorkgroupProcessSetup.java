package com.dratetro.workgroup.setup;

import com.dratetro.workgroup.remoting.DiscoveryConfiguration;
import com.dratetro.workgroup.remoting.entry.ProductInfo;
import com.dratetro.workgroup.remoting.entry.WorkgroupName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.lookup.JoinManager;
import net.jini.lookup.ServiceIDListener;

/**
 * Joins this process to the workgroup: install() registers the process with its product entries
 * and the workgroup names in the workgroup's lookup services. The process's services register
 * with the same entries.
 */
public class WorkgroupProcessSetup
{
    private static final Logger s_logger = Logger.getLogger(WorkgroupProcessSetup.class.getPackage().getName());

    private static final WorkgroupProcessSetup s_instance = new WorkgroupProcessSetup();

    /** Thrown when the process cannot join the workgroup. */
    public static class SetupException extends Exception
    {
        private static final long serialVersionUID = 1L;

        public SetupException(String message, Throwable cause)
        {
            super(message, cause);
        }
    }

    private final List<Entry> m_entries = new ArrayList<Entry>();

    private final RemotingSetup m_remotingSetup = new RemotingSetup();

    private final HealthProducerSetup m_healthProducerSetup = new HealthProducerSetup();

    private boolean m_daemon;

    private WorkgroupCapability m_capability = WorkgroupCapability.NONE;

    private JoinManager m_joinManager;

    private WorkgroupProcessSetup()
    {
    }

    public static WorkgroupProcessSetup getInstance()
    {
        return s_instance;
    }

    public synchronized void setDaemon()
    {
        m_daemon = true;
    }

    public synchronized void setCapabilities(WorkgroupCapability capability)
    {
        m_capability = capability;
    }

    public synchronized void addProductEntry(Entry entry)
    {
        m_entries.add(entry);
    }

    /**
     * @return the product entries added, then the workgroup name of each group.
     */
    public synchronized Entry[] getProcessEntries()
    {
        List<Entry> entries = new ArrayList<Entry>(m_entries);
        entries.addAll(Arrays.asList(WorkgroupName.getWorkgroupNamesForGroups(DiscoveryConfiguration.getGroups())));
        return entries.toArray(new Entry[entries.size()]);
    }

    /**
     * @return the product entry added, or null before one is.
     */
    public synchronized ProductInfo getProductInfo()
    {
        for (Entry entry : m_entries)
        {
            if (entry instanceof ProductInfo)
            {
                return (ProductInfo) entry;
            }
        }
        return null;
    }

    public RemotingSetup getRemotingSetup()
    {
        return m_remotingSetup;
    }

    public HealthProducerSetup getHealthProducerSetup()
    {
        return m_healthProducerSetup;
    }

    public synchronized boolean isInstalled()
    {
        return m_joinManager != null;
    }

    /**
     * Registers the process in the workgroup's lookup services; later calls do nothing.
     */
    public synchronized void install() throws SetupException
    {
        if (m_joinManager != null)
        {
            return;
        }
        try
        {
            m_joinManager = new JoinManager(new WorkgroupProcess(m_daemon, m_capability), getProcessEntries(),
                (ServiceIDListener) null, DiscoveryConfiguration.getDiscoveryManager(), null);
        }
        catch (Exception e)
        {
            throw new SetupException("Could not join the workgroup: " + e, e);
        }
        s_logger.info("Joined workgroup " + Arrays.toString(DiscoveryConfiguration.getGroups()));
    }
}
