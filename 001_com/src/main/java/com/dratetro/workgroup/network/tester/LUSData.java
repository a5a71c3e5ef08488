package com.dratetro.workgroup.network.tester;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;

/**
 * Gathers every service item from one lookup service on a background thread. getResults() blocks
 * until that thread has finished.
 */
public final class LUSData {
    
    /**
     * Create a new LUSData that will retrieve all service attributes from
     * the lookup service specified by the service registrar.
     */
    public LUSData(final ServiceRegistrar registrar) {
        m_registrar = registrar;
        // Gives toString() a value before the background thread replaces it. The field is volatile
        // because it is written from that thread.
        m_description = m_registrar.toString();
    }
    
    /**
     * Begin query.
     */
    public void start() {
        // Do lookup in separate thread because it can take a relatively long time.
        //
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // produce a description that shows the locator alongside the registrar
                    //
                    m_description = m_registrar.getLocator().toString() + " == " + m_registrar.toString();
                } catch (final RemoteException re) {
                    // ignore it
                }
                
                try {
                    // A template with all fields null matches every service, and Integer.MAX_VALUE
                    // requests all matches in one call.
                    final ServiceMatches matches = m_registrar.lookup(new ServiceTemplate(null, null, null),
                            Integer.MAX_VALUE);
                    
                    if (0 < matches.totalMatches) {
                        synchronized (m_items) {
                            for (final ServiceItem item : matches.items) {
                                m_items.add(item);
                            }
                        }
                    }
                } catch (final RemoteException ex) {
                    s_logger.log(Level.SEVERE, "registrar lookup failed, " + m_registrar, ex);
                } finally {
                    // Runs even when the lookup fails, so waiters in getResults() are always
                    // released once the thread ends.
                    synchronized (m_items) {
                        m_finished = true;
                        m_items.notifyAll();
                    }
                }
            }

        }).start();
    }

    /**
     * Get all service items found during query.
     * @return collection of service items
     */
    public List<ServiceItem> getResults() {
        synchronized (m_items) {
            // The loop re-checks the flag after each wakeup. If start() was never called, this
            // waits indefinitely.
            while (!m_finished) {
                try {
                    m_items.wait();
                } catch (InterruptedException e) {
                    s_logger.log(Level.SEVERE, "interrupted", e);
                    // An interrupt yields an empty result rather than partial items.
                    return Collections.emptyList();
                }
            }
            
            // Had to make copies because apparently, the ServiceItem objects
            // returned by the lookup can have null entries imbedded in them.
            //
            final List<ServiceItem> truncatedItems = new ArrayList<ServiceItem>();
            for (final ServiceItem item : m_items) {
                if (null != item) {
                    if (null != item.serviceID) {
                        final List<Entry> attributes = new ArrayList<Entry>();
                        for (final Entry entry : item.attributeSets) {
                            if (null != entry) {
                                attributes.add(entry);
                            }
                        }
                        // Each copy keeps only the service ID and the non-null attributes. The
                        // service proxy is set to null, and items without an ID are dropped.
                        final ServiceItem truncatedItem = new ServiceItem(item.serviceID, null, attributes.toArray(new Entry[attributes.size()]));
                        truncatedItems.add(truncatedItem);
                    }
                }
            }
            
            return truncatedItems;
        }
    }

    @Override
    public String toString() {
        return m_description;
    }
    

    private final ServiceRegistrar m_registrar;
    private boolean m_finished = false;
    private final List<ServiceItem> m_items = new ArrayList<ServiceItem>();
    private volatile String m_description = null;
    
    private static final Logger s_logger = Logger.getLogger(LUSData.class.getPackage().getName());

}
