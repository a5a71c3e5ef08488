package com.dratetro.workgroup.network.tester;

import com.dratetro.workgroup.network.tester.discovery.HostDiscovery;
import com.dratetro.workgroup.remoting.entry.AvidProductInfoFactory;
import com.dratetro.workgroup.remoting.entry.SimpleProductType;
import com.dratetro.workgroup.setup.WorkgroupCapability;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import net.jini.config.ConfigurationException;

public class NetworkTester {
    /**
     * Connects to the ASF when no host list is given, then runs the network
     * test and waits for it to complete.
     */
    public static void main(final String [] args) throws Exception {
        
        NetworkTesterOptions options = new NetworkTesterOptions(args);
        
        // main() blocks until discovery has counted this latch down the number of times
        // HostDiscovery reports.
        final CountDownLatch done = new CountDownLatch(HostDiscovery.getLatchCount());
        
        // Without a host list, hosts come from discovery, so the framework connection must be set
        // up before discovery begins.
        if (options.m_hosts == null) {
        	System.out.println("Connecting to Framework...");
        	
            // Connect to the Asset Store Framework so we can do discovery
            //
            startASF(options);
            
            // The timeout is stored in milliseconds; for example, 90000 prints as 90.
            System.out.println("Beginning to discover services.  Will wait " + options.m_timeout / 1000 + " seconds before continuing.");
        } else {
        	// No ASF is needed in this case since we should be getting the host list from a file
        	System.out.println("Processing host list from file");
        }

        // Kick off the network discovery
        //
        HostDiscovery discovery = new HostDiscovery(options, done);
        discovery.begin();
        
        // Wait for all of the network tests to complete
        //
        waitForDone(done);
        discovery.terminate();

        System.out.println("Done.");
        
        // Ends the process even if non-daemon threads are still running.
        System.exit(0);
    }

    private static void startASF(final NetworkTesterOptions options) throws WorkgroupProcessSetup.SetupException, ConfigurationException {
        // Initialize workgroup to connect to 
        //
        WorkgroupProcessSetup wgps = WorkgroupProcessSetup.getInstance();
        // Setup is applied only once per process. The workgroup option has no effect if setup is
        // already installed.
        if (!wgps.isInstalled()) {
            final String APP_NAME = "Avid ASF Network Tester";
            
            wgps.addProductEntry(new AvidProductInfoFactory().create(APP_NAME, NetworkTester.class));
            wgps.addProductEntry(new SimpleProductType(Locale.ENGLISH, APP_NAME, APP_NAME));
            wgps.setDaemon();
            wgps.setCapabilities(WorkgroupCapability.NONE);
            // A null or empty workgroup leaves the default group in place.
            if (null != options.m_workgroup && !"".equals(options.m_workgroup))
            {
            	System.out.println("Setting workgroup to '" + options.m_workgroup + "'" );
            	wgps.getRemotingSetup().setGroup(options.m_workgroup);
            }                
            wgps.install();
        }
    }

    private static void waitForDone(final CountDownLatch done) {
        try {
            // Wait until all of the network tests have completed
            //
            done.await();
        } catch (InterruptedException ex) {
        	// After an interrupt, main still terminates discovery and exits.
        	System.out.println("Tester was interrupted.");
        }
    }
    
}
