/*
 * Base class for a remote service that publishes itself in the workgroup. register() and
 * unregister() change the exporter and the join manager only while holding the lock on this. A
 * non-null m_joinManager means the service is registered. Listeners are told after the lock is
 * released. The configuration is built without options, so it is empty and every getEntry returns
 * its default.
 */
package com.dratetro.workgroup.remoting;

import com.dratetro.workgroup.setup.WorkgroupProcessSetup;

import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.export.Exporter;
import net.jini.jeri.BasicILFactory;
import net.jini.jeri.BasicJeriExporter;
import net.jini.jeri.tcp.TcpServerEndpoint;
import net.jini.lookup.JoinManager;

/**
 * A service published in the workgroup: register() exports the service (its remote interfaces)
 * and joins it to the workgroup's lookup services with its own entries and the process's entries
 * (workgroup names included), under the service id its configuration keeps.
 */
public abstract class AbstractServiceImpl implements IServiceRegistrant, Remote
{
    private static final Logger s_logger = Logger.getLogger(AbstractServiceImpl.class.getName());

    /** The Jini configuration component of the services. */
    public static final String COMPONENT = "com.dratetro.workgroup.remoting";

    private final ServiceConfigurationParameters m_parameters;

    private final ServiceConfiguration m_serviceConfiguration;

    /**
     * A copy-on-write list lets listeners be added while a notification loop runs over it, without
     * taking the lock.
     */
    private final List<IRegistrationListener> m_listeners = new CopyOnWriteArrayList<IRegistrationListener>();

    private Exporter m_exporter;

    /**
     * Guarded by this. It is non-null exactly while the service is registered, and both register()
     * and unregister() test it first.
     */
    private JoinManager m_joinManager;

    protected AbstractServiceImpl(ServiceConfigurationParameters parameters) throws ConfigurationException
    {
        m_parameters = parameters;
        // Without a name the class name is used. This name is also the key of the stored service
        // id, so unnamed instances of one class share one id.
        String name = parameters.getServiceName() == null ? getClass().getName() : parameters.getServiceName();
        m_serviceConfiguration = new ServiceConfiguration(null, name);
    }

    public ServiceConfiguration getServiceConfiguration()
    {
        return m_serviceConfiguration;
    }

    public void addListener(IRegistrationListener listener)
    {
        m_listeners.add(listener);
    }

    public void register() throws RegistrationException
    {
        synchronized (this)
        {
            // Registering again does nothing and does not notify the listeners a second time.
            if (m_joinManager != null)
            {
                return;
            }
            try
            {
                String host = WorkgroupProcessSetup.getInstance().getRemotingSetup().getExportHost();
                // With the empty configuration this always gives the default exporter: Jini ERI
                // over TCP on the process's export host, where port 0 lets the system choose a
                // free port.
                m_exporter = (Exporter) m_serviceConfiguration.getEntry(COMPONENT, "serverExporter", Exporter.class,
                    new BasicJeriExporter(TcpServerEndpoint.getInstance(host, 0), new BasicILFactory()));
                // The service is exported first because the join manager needs the proxy that
                // export returns.
                Remote proxy = m_exporter.export(this);

                List<Entry> entries = new ArrayList<Entry>(Arrays.asList(m_parameters.getEntries()));
                // The process's entries come after the service's own entries in the array that is
                // registered.
                entries.addAll(Arrays.asList(WorkgroupProcessSetup.getInstance().getProcessEntries()));
                m_joinManager = new JoinManager(proxy, entries.toArray(new Entry[entries.size()]),
                    m_serviceConfiguration.getServiceID(), DiscoveryConfiguration.getDiscoveryManager(), null);
            }
            catch (Exception e)
            {
                // On failure the service is unexported again and m_joinManager stays null, so a
                // later register() can try again from the start.
                if (m_exporter != null)
                {
                    m_exporter.unexport(true);
                    m_exporter = null;
                }
                throw new RegistrationException("Could not register " + getClass().getName() + ": " + e, e);
            }
        }
        // Listeners run outside the lock. A listener that throws a RuntimeException is logged and
        // does not stop the others from being told.
        for (IRegistrationListener listener : m_listeners)
        {
            try
            {
                listener.registered(this);
            }
            catch (RuntimeException e)
            {
                s_logger.log(Level.WARNING, "Registration listener failed: " + e, e);
            }
        }
    }

    public void unregister()
    {
        synchronized (this)
        {
            if (m_joinManager == null)
            {
                return;
            }
            // The lookup registrations end first, and only then is the service unexported. Passing
            // true forces the unexport even while calls are in progress.
            m_joinManager.terminate();
            m_joinManager = null;
            m_exporter.unexport(true);
            m_exporter = null;
        }
        for (IRegistrationListener listener : m_listeners)
        {
            try
            {
                listener.unregistered(this);
            }
            catch (RuntimeException e)
            {
                s_logger.log(Level.WARNING, "Registration listener failed: " + e, e);
            }
        }
    }
}
