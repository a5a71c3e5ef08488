/*
 * Checks the broker's health provider against a running test workgroup. The first test reads the
 * provider's initial items and then polls for changes three times; the order of those polls
 * matters, because each poll advances what the provider considers already reported. It then
 * registers the provider with the process-wide health producer and finds, through a Jini lookup of
 * the configuration service, the settings factory that registration offered. The second test
 * drives the item collection directly to show when a value or status change counts as changed.
 */
package com.dratetro.dms.broker.aifprovider.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.configuration.IConfigurationService;
import com.dratetro.workgroup.health.common.CategoryItem;
import com.dratetro.workgroup.health.common.IItemCollection;
import com.dratetro.workgroup.health.common.StrHealthStatusItem;
import com.dratetro.workgroup.remoting.DiscoveryConfiguration;
import com.dratetro.workgroup.remoting.TestWorkgroup;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;

import java.util.Vector;

import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.ServiceDiscoveryManager;

import org.junit.Test;

public class BrokerServiceProviderHealthProviderTest
{
    /**
     * The broker's health provider reports the licensing category and the dongle status (no dongle here), then only
     * what changed; added to the process's health producer, its settings factory is offered through the workgroup's
     * configuration service and an edited copy comes back to the provider.
     */
    @Test(timeout = 60000)
    public void reportsLicenceStatusAndOffersItsSettings() throws Exception
    {
        // The workgroup must be running before the configuration service lookup below, which
        // searches the workgroup's lookup service.
        TestWorkgroup.start();
        BrokerServiceProviderHealthProvider provider = new BrokerServiceProviderHealthProvider();

        // A raw Vector is returned; the category item comes first, followed by the licence status
        // item.
        Vector items = provider.getHealthStatusItems();
        assertEquals(2, items.size());
        assertEquals("Licensing", ((CategoryItem) items.get(0)).getName());
        StrHealthStatusItem licence = (StrHealthStatusItem) items.get(1);
        assertEquals("License Status", licence.getName());
        // Status code 2 is the one that accompanies the no-dongle message asserted on the next
        // line.
        assertEquals(2, licence.getStatus());
        assertEquals("No valid dongle found.", licence.getValue());

        // Each of these three polls depends on the ones before it, so adding, removing or
        // reordering a poll changes what the following one returns.
        assertNull("the first poll asks for a full read", provider.getMutableHealthUpdates());
        assertEquals("new items count as changed", 2, provider.getMutableHealthUpdates().size());
        assertTrue("nothing changed since", provider.getMutableHealthUpdates().isEmpty());

        // The health producer setup is a process-wide singleton, so the provider stays registered
        // after this test ends.
        WorkgroupProcessSetup.getInstance().getHealthProducerSetup().addStatusProvider(provider);
        assertTrue(WorkgroupProcessSetup.getInstance().getHealthProducerSetup().getStatusProviders().contains(provider));

        ServiceDiscoveryManager sdm = new ServiceDiscoveryManager(DiscoveryConfiguration.getDiscoveryManager(), null);
        try
        {
            // No attribute template is given, so any configuration service found within 30 s is
            // used; the lookup returns null on timeout.
            ServiceItem item = sdm.lookup(new ServiceTemplate(null, new Class[] { IConfigurationService.class }, null), null, 30000);
            assertNotNull("configuration service not found", item);
            IConfigurationService service = (IConfigurationService) item.service;
            IConfigurationFactory offered = null;
            // If more than one factory matches, the last matching one is kept.
            for (IConfigurationFactory factory : service.getConfigurationFactories())
            {
                if (factory instanceof BrokerServiceProviderHealthProviderConfigFactory)
                    offered = factory;
            }
            assertNotNull("health settings not offered", offered);
            assertEquals("BrokerServiceProviderHealthProvider", ((BrokerServiceProviderHealthProviderConfigFactory) offered).getID());
            // The factory is sent to the remote service and a copy comes back, which is why the
            // check compares classes rather than instances.
            IConfigurationFactory updated = service.update(offered);
            assertSame(updated.getClass(), offered.getClass());
        }
        finally
        {
            // Terminated in finally so its discovery threads stop even when an assertion fails.
            sdm.terminate();
        }
    }

    /** A collection hands out an item as changed once per change of its value or status, not for a value set again. */
    @Test
    public void changedItemsAreHandedOutOncePerChange()
    {
        IItemCollection collection = new IItemCollection();
        StrHealthStatusItem first = new StrHealthStatusItem("first");
        StrHealthStatusItem second = new StrHealthStatusItem("second");
        collection.add(first);
        collection.add(second);
        // Both newly added items count as changed on the first call.
        assertEquals(2, collection.getChanged().size());

        second.setValue("x");
        // Only second is counted on the next line: first was set to null, which the count of 1
        // shows is no change for a newly created item.
        first.setValue(null);
        assertEquals(1, collection.getChanged().size());
        second.setValue("x");
        // Setting the same value again and setting status 0 together produce no change.
        second.setStatus(0);
        assertTrue(collection.getChanged().isEmpty());
        second.setStatus(1);
        // The collection hands back the item object itself, not a copy.
        assertSame(second, collection.getChanged().get(0));
        // The full item list still holds both items, whatever the change tracking reports.
        assertEquals(2, collection.getItemsVector().size());
    }
}
