package com.dratetro.workgroup.license.service.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dratetro.dms.broker.aifprovider.configuration.BrokerServiceProviderConfigurationConstants;
import com.dratetro.security.Security;
import com.dratetro.workgroup.configuration.ConfigurationStore;
import com.dratetro.workgroup.license.service.common.GroupID;
import com.dratetro.workgroup.license.service.common.ILicenseParams;
import com.dratetro.workgroup.license.service.common.ILicenseToken;
import com.dratetro.workgroup.license.service.common.LicenseStatus;
import com.dratetro.workgroup.license.service.common.LockID;
import com.dratetro.workgroup.license.service.common.NodeID;
import com.dratetro.workgroup.license.service.provider.LicenseServiceStandIn;
import com.dratetro.workgroup.remoting.TestWorkgroup;
import com.dratetro.workgroup.setup.RemotingSetup;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class LicenseRequestManagerTest
{
    /**
     * The broker's licence request, answered as the broker's listener does: with no licence service the status is
     * unavailable; the stand-in licence service, started in its own process, refuses and keeps running; the broker
     * stays unlicensed either way.
     */
    @Test(timeout = 60000)
    public void brokerLicenceIsNeverGranted() throws Exception
    {
        TestWorkgroup.start();
        LicenseRequestManager manager = new LicenseRequestManager(new NodeID("broker-node"),
            BrokerServiceProviderConfigurationConstants.CONFIG_LICENSEPRODUCT);
        // The group id is empty and the lock id fixed; the test only checks that the feature id
        // comes back on the token.
        ILicenseParams params = manager.createLicenseParams(BrokerServiceProviderConfigurationConstants.CONFIG_LICENSEFEATURE_RUNBROKER,
            new GroupID(""), new LockID("lock"));

        // A short lookup timeout makes the request without a licence service give up after half a
        // second.
        System.setProperty(LicenseRequestManager.LOOKUP_TIMEOUT_PROPERTY, "500");
        assertEquals(LicenseStatus.SERVER_UNAVAILABLE, requestAsBroker(manager, params).getStatus());

        Process licenseService = startLicenseService();
        try
        {
            // The child JVM needs time to start and register, hence the longer timeout for this
            // request.
            System.setProperty(LicenseRequestManager.LOOKUP_TIMEOUT_PROPERTY, "30000");
            ILicenseToken token = requestAsBroker(manager, params);
            assertEquals(LicenseStatus.DENIED, token.getStatus());
            assertEquals(BrokerServiceProviderConfigurationConstants.CONFIG_LICENSEFEATURE_RUNBROKER, token.getLicenseParams().getFeatureID());
            assertFalse(Security.getInstance(null).IsValidBroker());
            // waitFor returns false while the process is still alive after three seconds, so a
            // denial must not stop the service.
            assertFalse("the licence service keeps running", licenseService.waitFor(3, TimeUnit.SECONDS));
        }
        finally
        {
            // Destroyed and waited for even when an assertion fails, so the child does not outlive
            // the test.
            licenseService.destroy();
            licenseService.waitFor(20, TimeUnit.SECONDS);
            System.clearProperty(LicenseRequestManager.LOOKUP_TIMEOUT_PROPERTY);
        }
    }

    /** Starts the licence service stand-in as the README does, in a JVM of its own, in the test's workgroup. */
    private static Process startLicenseService() throws Exception
    {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        // Passes this JVM's own arguments, such as system properties and agents, on to the child.
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        for (String property : new String[] { RemotingSetup.GROUP_PROPERTY, RemotingSetup.LOOKUP_PORT_PROPERTY,
            ConfigurationStore.DIRECTORY_PROPERTY })
        {
            // Copies the values this JVM holds, so the child uses the same group, lookup port and
            // configuration directory.
            command.add("-D" + property + "=" + System.getProperty(property));
        }
        // RMI stubs exported by the child name the loopback address.
        command.addAll(Arrays.asList("-Djava.rmi.server.hostname=127.0.0.1", "-cp", System.getProperty("java.class.path"),
            LicenseServiceStandIn.class.getName()));
        // Output is merged and discarded, so the child never blocks on a pipe that nobody reads.
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    }

    private static ILicenseToken requestAsBroker(LicenseRequestManager manager, ILicenseParams params) throws InterruptedException
    {
        // Capacity one: a single answer is expected per request.
        final BlockingQueue<ILicenseToken> answers = new ArrayBlockingQueue<ILicenseToken>(1);
        manager.request(params, new ILicenseRequestListener()
        {
            public void callback(ILicenseToken licenseToken)
            {
                // Only a SUCCESS status marks the broker licence valid; any other status clears
                // it.
                Security.getInstance(null).setValidDMSBrokerSoftwareLicense(LicenseStatus.SUCCESS.equals(licenseToken.getStatus()));
                answers.add(licenseToken);
            }
        });
        // Waits longer than the 30-second lookup timeout, and gives null if no answer arrives
        // within 45 seconds.
        return answers.poll(45, TimeUnit.SECONDS);
    }
}
