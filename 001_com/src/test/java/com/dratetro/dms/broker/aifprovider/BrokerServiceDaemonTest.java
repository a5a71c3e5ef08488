/*
 * Runs two checks on the broker's workgroup side. The first starts the broker service daemon as a
 * separate process through the database helper, copying this process's discovery settings into its
 * command line. It then looks the daemon up with a Jini ServiceDiscoveryManager and drives service
 * and profile calls through the returned proxy. The second builds the Broker settings page over a
 * configuration store in a temporary folder, types into one named field, applies the page and
 * reads the stored property back. Both tests release what they set up in finally blocks: the
 * discovery manager and database in one, the system properties in the other.
 */
package com.dratetro.dms.broker.aifprovider;

import com.dratetro.dms.broker.application.BrokerWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dratetro.dms.HeadlessBroker;
import com.dratetro.dms.broker.aifprovider.configuration.BrokerServiceProviderConfigurationConstants;
import com.dratetro.dms.broker.aifprovider.configuration.BrokerServiceProviderConfigurationFactory;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.ConfigurationStore;
import com.dratetro.workgroup.configuration.IConfigurationUI;
import com.dratetro.workgroup.remoting.DiscoveryConfiguration;
import com.dratetro.workgroup.remoting.TestWorkgroup;
import com.dratetro.workgroup.setup.RemotingSetup;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JTextField;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.ServiceDiscoveryManager;
import net.jini.lookup.entry.Name;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The broker service daemon started as its own program in application mode (its licence check
 * skipped by design) on a HyperSQL server at a free loopback port: it joins the test workgroup,
 * and its BrokerService, found in the workgroup's lookup service, manages services and profiles
 * of its broker. Its "Broker" settings page is applied as the configuration tool applies it.
 */
public class BrokerServiceDaemonTest
{
    /**
     * Gives each test a new directory that JUnit deletes afterwards; only the settings-page test
     * uses it, as the root of its configuration store.
     */
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /**
     * The 120 s limit has to cover starting the child process plus the lookup below, which alone
     * may wait up to 60 s.
     */
    @Test(timeout = 120000)
    public void joinsTheWorkgroupAndItsBrokerServiceReachesTheBroker() throws Exception
    {
        // Must run before the loop below, which copies this process's group, lookup host, lookup
        // port and RMI host name into the child's command line; an unset property would be passed
        // as the text "null" by the string concatenation.
        TestWorkgroup.start();
        HeadlessBroker database = HeadlessBroker.database();
        // The daemon's own directory holds both its configuration store and, as checked further
        // down, the service broker's settings file.
        File dir = database.home("daemon");
        List<String> properties = new ArrayList<String>();
        // Every entry that starts with -D becomes a system property of the daemon, and the last
        // plain entry, "application", is the mode argument, so "application" has to stay after all
        // the -D entries.
        properties.add("-D" + ConfigurationStore.DIRECTORY_PROPERTY + "=" + new File(dir, "config").getAbsolutePath());
        for (String property : new String[] { RemotingSetup.GROUP_PROPERTY, RemotingSetup.LOOKUP_HOST_PROPERTY,
                RemotingSetup.LOOKUP_PORT_PROPERTY, "java.rmi.server.hostname" })
            properties.add("-D" + property + "=" + System.getProperty(property));
        properties.add("-Ddratetro.license.lookupTimeout=1000");
        // The embedded web server is bound to loopback on a port the helper reports free, so it
        // does not clash with other servers on the machine.
        properties.add("-Djetty.host=127.0.0.1");
        properties.add("-Djetty.port=" + HeadlessBroker.freePort());
        properties.add("application");
        // The daemon is started by class name; whatever it logs under "daemon" is what the
        // assertion below prints if the lookup fails.
        database.start("daemon", BrokerServiceDaemon.class.getName(), properties.toArray(new String[0]));
        // The null lease renewal manager lets the discovery manager create its own; it must be
        // terminated in the finally block or its discovery threads outlive the test.
        ServiceDiscoveryManager sdm = new ServiceDiscoveryManager(DiscoveryConfiguration.getDiscoveryManager(), null);
        try
        {
            // Blocks for up to 60000 ms until a service is registered that implements
            // BrokerService and carries a Name entry equal to "BrokerService". It returns null on
            // timeout, which is why the daemon's log is attached to the assertion.
            ServiceItem item = sdm.lookup(new ServiceTemplate(null, new Class[] { BrokerService.class },
                    new Entry[] { new Name("BrokerService") }), null, 60000);
            assertNotNull("BrokerService not found: " + database.log("daemon"), item);
            boolean hasURL = false;
            // The instanceof test is evaluated before the cast, so entries of other types are
            // skipped. The |= makes any single BrokerServiceEntry whose broker URL path is
            // "/Broker" enough to pass.
            for (Entry entry : item.attributeSets)
                hasURL |= entry instanceof BrokerServiceEntry && ((BrokerServiceEntry) entry).m_brokerURL.getPath().equals("/Broker");
            assertTrue(hasURL);
            // the service daemon keeps the service broker's settings file
            assertTrue(new File(new File(dir, BrokerWindow.kBrokerServiceName), "DMS Broker.ini").exists());

            // The service object is the remote proxy, so each call below is a remote call to the
            // daemon's broker.
            BrokerService broker = (BrokerService) item.service;
            ServiceInfo info = new ServiceInfo();
            info.setName("com.dratetro.dms.transcodeservice");
            info.setUIName("Transcode");
            info.setVersion("1.0.0");
            info.setManufacturer("test");
            assertEquals(DMSResult.errNone, broker.addService("com.dratetro.dms.transcodeservice", info));
            // Adding the same name with the same version a second time is rejected, which shows
            // the first add was kept by the broker.
            assertEquals(DMSResult.errSameVersionServiceExists, broker.addService("com.dratetro.dms.transcodeservice", info));
            Profile profile = new Profile();
            // The profile is given an empty parameter list rather than none before it is added.
            profile.setParameters(new ParameterList());
            assertEquals(DMSResult.errNone, broker.AddProfile("com.dratetro.dms.transcodeservice", "fast", profile));
            assertEquals(DMSResult.errNone, broker.GetProfile("com.dratetro.dms.transcodeservice", "fast", new Profile()));
            assertEquals(DMSResult.errNone, broker.DeleteProfile("com.dratetro.dms.transcodeservice", "fast"));
            // After the delete, the same lookup that succeeded two lines up reports an unknown
            // profile.
            assertEquals(DMSResult.errUnknownProfile, broker.GetProfile("com.dratetro.dms.transcodeservice", "fast", new Profile()));
            assertEquals(DMSResult.errNone, broker.deleteService("com.dratetro.dms.transcodeservice"));
        }
        finally
        {
            // The discovery manager is terminated before the database stops, whether or not the
            // assertions passed.
            sdm.terminate();
            database.stop();
        }
    }

    @Test
    public void brokerSettingsPageStoresTheEngineHostName() throws Exception
    {
        // the settings publish themselves as system properties, which the broker tests read
        Properties saved = (Properties) System.getProperties().clone();
        try
        {
            // The configuration store is rooted in the temporary folder, so the settings written
            // by apply stay inside this test.
            ConfigurationObject config = new ConfigurationObject(new ConfigurationStore(m_folder.getRoot()));
            config.autoLoad(BrokerServiceProviderConfigurationConstants.CONFIG_PATH);
            // The panel returned here must also implement IConfigurationUI, because the cast at
            // apply relies on it.
            JPanel panel = new BrokerServiceProviderConfigurationFactory(config).getUI();
            // Only the panel's direct children are searched, by component name. The cast to
            // JTextField holds for a password field too, since JPasswordField extends JTextField.
            // If no child has that name, nothing is typed and the property check below fails.
            for (Component c : panel.getComponents())
                if ("jPasswordField1".equals(c.getName()))
                    ((JTextField) c).setText("wgserver");
            // apply reports success with true and writes the typed text into the configuration
            // object read on the next line.
            assertTrue(((IConfigurationUI) panel).apply());
            assertEquals("wgserver", config.getProperty(BrokerServiceProviderConfigurationConstants.CONFIG_PATH,
                    BrokerServiceProviderConfigurationConstants.INTERPLAY_ENGINE_HOSTNAME).getValue());
        }
        finally
        {
            // Putting the saved clone back undoes every property that applying the page published,
            // whether the test passed or not.
            System.setProperties(saved);
        }
    }
}
