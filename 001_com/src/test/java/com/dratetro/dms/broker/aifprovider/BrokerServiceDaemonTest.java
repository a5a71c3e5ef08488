package com.dratetro.dms.broker.aifprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.workgroup.configuration.ConfigurationStore;
import com.dratetro.workgroup.remoting.DiscoveryConfiguration;
import com.dratetro.workgroup.remoting.TestWorkgroup;
import com.dratetro.workgroup.setup.RemotingSetup;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.ServiceDiscoveryManager;
import net.jini.lookup.entry.Name;

import org.hsqldb.server.Server;
import org.junit.Test;

/**
 * The broker service daemon started as its own program in application mode (its licence check
 * skipped by design) on a HyperSQL server at a free loopback port: it joins the test workgroup,
 * and its BrokerService, found in the workgroup's lookup service, manages services and profiles
 * of its broker.
 */
public class BrokerServiceDaemonTest
{
    private static int freePort() throws Exception
    {
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    @Test(timeout = 120000)
    public void joinsTheWorkgroupAndItsBrokerServiceReachesTheBroker() throws Exception
    {
        TestWorkgroup.start();
        int dbPort = freePort();
        Server database = new Server();
        database.setLogWriter(null);
        database.setErrWriter(null);
        database.setSilent(true);
        database.setAddress("127.0.0.1");
        database.setPort(dbPort);
        database.setDatabaseName(0, "dmsdb");
        database.setDatabasePath(0, "mem:brokerservicedaemontest");
        database.start();

        File dir = Files.createTempDirectory("brokerdaemon").toFile();
        Files.copy(new File("jetty.xml").toPath(), new File(dir, "jetty.xml").toPath());
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.add("-Duser.home=" + dir.getAbsolutePath());
        command.add("-D" + ConfigurationStore.DIRECTORY_PROPERTY + "=" + new File(dir, "config").getAbsolutePath());
        for (String property : new String[] { RemotingSetup.GROUP_PROPERTY, RemotingSetup.LOOKUP_HOST_PROPERTY,
                RemotingSetup.LOOKUP_PORT_PROPERTY, "java.rmi.server.hostname" })
            command.add("-D" + property + "=" + System.getProperty(property));
        command.add("-Ddratetro.license.lookupTimeout=1000");
        command.add("-Djetty.host=127.0.0.1");
        command.add("-Djetty.port=" + freePort());
        command.add("-Dcom.dratetro.dms.broker.db.Port=" + dbPort);
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(BrokerServiceDaemon.class.getName());
        command.add("application");
        Process daemon = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "daemon.log")).start();
        ServiceDiscoveryManager sdm = new ServiceDiscoveryManager(DiscoveryConfiguration.getDiscoveryManager(), null);
        try
        {
            ServiceItem item = sdm.lookup(new ServiceTemplate(null, new Class[] { BrokerService.class },
                    new Entry[] { new Name("BrokerService") }), null, 60000);
            assertNotNull("BrokerService not found: " + new String(Files.readAllBytes(new File(dir, "daemon.log").toPath()), "UTF-8"), item);
            boolean hasURL = false;
            for (Entry entry : item.attributeSets)
                hasURL |= entry instanceof BrokerServiceEntry && ((BrokerServiceEntry) entry).m_brokerURL.getPath().equals("/Broker");
            assertTrue(hasURL);
            // the service daemon keeps the service broker's settings file
            assertTrue(new File(dir, "InterplaySphereMediaServices/DMS Broker.ini").exists());

            BrokerService broker = (BrokerService) item.service;
            ServiceInfo info = new ServiceInfo();
            info.setName("com.dratetro.dms.transcodeservice");
            info.setUIName("Transcode");
            info.setVersion("1.0.0");
            info.setManufacturer("test");
            assertEquals(DMSResult.errNone, broker.addService("com.dratetro.dms.transcodeservice", info));
            assertEquals(DMSResult.errSameVersionServiceExists, broker.addService("com.dratetro.dms.transcodeservice", info));
            Profile profile = new Profile();
            profile.setParameters(new ParameterList());
            assertEquals(DMSResult.errNone, broker.AddProfile("com.dratetro.dms.transcodeservice", "fast", profile));
            assertEquals(DMSResult.errNone, broker.GetProfile("com.dratetro.dms.transcodeservice", "fast", new Profile()));
            assertEquals(DMSResult.errNone, broker.DeleteProfile("com.dratetro.dms.transcodeservice", "fast"));
            assertEquals(DMSResult.errUnknownProfile, broker.GetProfile("com.dratetro.dms.transcodeservice", "fast", new Profile()));
            assertEquals(DMSResult.errNone, broker.deleteService("com.dratetro.dms.transcodeservice"));
        }
        finally
        {
            sdm.terminate();
            daemon.destroyForcibly().waitFor();
            database.shutdown();
        }
    }
}
