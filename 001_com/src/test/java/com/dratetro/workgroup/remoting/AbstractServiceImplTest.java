/*
 * Checks a remote service's round trip through the test workgroup's lookup service. The process is
 * set up as a daemon with a product entry, and an Echo service registers. A client then finds it
 * by interface and entries and calls it, and the service unregisters. Registration events arrive
 * through a listener and are awaited with latches. The last step shows that a new instance of the
 * same service gets the service id the first one had.
 */
package com.dratetro.workgroup.remoting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dratetro.workgroup.remoting.entry.AvidName;
import com.dratetro.workgroup.remoting.entry.AvidProductInfo;
import com.dratetro.workgroup.remoting.entry.AvidProductInfoFactory;
import com.dratetro.workgroup.remoting.entry.WorkgroupName;
import com.dratetro.workgroup.setup.WorkgroupCapability;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.ServiceDiscoveryManager;

import org.junit.Test;

public class AbstractServiceImplTest
{
    /**
     * Remote interface the client looks up by type and calls.
     */
    public interface Echo extends Remote
    {
        String echo(String text) throws RemoteException;
    }

    static class EchoService extends AbstractServiceImpl implements Echo
    {
        EchoService() throws ConfigurationException
        {
            // Configuration name EchoService plus a name entry; the id check at the end relies on
            // a second instance using the same name.
            super(new ServiceConfigurationParameters("EchoService", new Entry[] { new AvidName("Echo Service") }));
        }

        public String echo(String text)
        {
            return "echo " + text;
        }
    }

    /** A process joins, a service registers; a client finds it by type and the product entries, calls it; listeners fire. */
    @Test(timeout = 60000)
    public void serviceIsFoundAndCalledThroughTheLookupService() throws Exception
    {
        TestWorkgroup.start();
        WorkgroupProcessSetup setup = WorkgroupProcessSetup.getInstance();
        setup.setDaemon();
        setup.setCapabilities(WorkgroupCapability.DAEMON);
        // Ties the product name Echo Product to EchoService; the lookup template below matches on
        // that name.
        setup.addProductEntry(new AvidProductInfoFactory().create("Echo Product", EchoService.class));
        setup.install();
        assertTrue(setup.isInstalled());

        // Latches turn the asynchronous listener calls into waits of up to five seconds.
        final CountDownLatch registered = new CountDownLatch(1);
        final CountDownLatch unregistered = new CountDownLatch(1);
        EchoService service = new EchoService();
        service.addListener(new IRegistrationListener()
        {
            public void registered(IServiceRegistrant registrant)
            {
                registered.countDown();
            }

            public void unregistered(IServiceRegistrant registrant)
            {
                unregistered.countDown();
            }
        });
        service.register();
        assertTrue(registered.await(5, TimeUnit.SECONDS));

        ServiceDiscoveryManager sdm = new ServiceDiscoveryManager(DiscoveryConfiguration.getDiscoveryManager(), null);
        try
        {
            // Matches services that implement Echo and carry both entries; null fields in an entry
            // template match any value.
            ServiceTemplate template = new ServiceTemplate(null, new Class[] { Echo.class },
                new Entry[] { new AvidProductInfo("Echo Product", null), new WorkgroupName(TestWorkgroup.GROUP) });
            // Waits up to 30 seconds for a match, and gives null if none appears.
            ServiceItem item = sdm.lookup(template, null, 30000);
            assertNotNull("service not found in the lookup service", item);
            // Same id, so the item found is this service.
            assertEquals(service.getServiceConfiguration().getServiceID(), item.serviceID);
            assertEquals("echo hello", ((Echo) item.service).echo("hello"));
        }
        finally
        {
            // Terminated in finally so it stops discovering even when an assertion fails.
            sdm.terminate();
        }

        service.unregister();
        assertTrue(unregistered.await(5, TimeUnit.SECONDS));
        // A second instance built with the same configuration name gets the id the first one was
        // given.
        assertEquals("the service id is kept", service.getServiceConfiguration().getServiceID(),
            new EchoService().getServiceConfiguration().getServiceID());
    }
}
