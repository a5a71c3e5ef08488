package com.dratetro.workgroup.license.service.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dratetro.dms.broker.aifprovider.configuration.BrokerServiceProviderConfigurationConstants;
import com.dratetro.security.Security;
import com.dratetro.workgroup.license.service.common.GroupID;
import com.dratetro.workgroup.license.service.common.ILicenseParams;
import com.dratetro.workgroup.license.service.common.ILicenseToken;
import com.dratetro.workgroup.license.service.common.LicenseStatus;
import com.dratetro.workgroup.license.service.common.LockID;
import com.dratetro.workgroup.license.service.common.NodeID;
import com.dratetro.workgroup.license.service.provider.LicenseServiceStandIn;
import com.dratetro.workgroup.remoting.TestWorkgroup;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class LicenseRequestManagerTest
{
    /**
     * The broker's licence request, answered as the broker's listener does: with no licence service the status is
     * unavailable; the stand-in licence service refuses; the broker stays unlicensed either way.
     */
    @Test(timeout = 60000)
    public void brokerLicenceIsNeverGranted() throws Exception
    {
        TestWorkgroup.start();
        LicenseRequestManager manager = new LicenseRequestManager(new NodeID("broker-node"),
            BrokerServiceProviderConfigurationConstants.CONFIG_LICENSEPRODUCT);
        ILicenseParams params = manager.createLicenseParams(BrokerServiceProviderConfigurationConstants.CONFIG_LICENSEFEATURE_RUNBROKER,
            new GroupID(""), new LockID("lock"));

        System.setProperty(LicenseRequestManager.LOOKUP_TIMEOUT_PROPERTY, "500");
        assertEquals(LicenseStatus.SERVER_UNAVAILABLE, requestAsBroker(manager, params).getStatus());

        LicenseServiceStandIn licenseService = new LicenseServiceStandIn();
        licenseService.register();
        try
        {
            System.setProperty(LicenseRequestManager.LOOKUP_TIMEOUT_PROPERTY, "30000");
            ILicenseToken token = requestAsBroker(manager, params);
            assertEquals(LicenseStatus.DENIED, token.getStatus());
            assertEquals(BrokerServiceProviderConfigurationConstants.CONFIG_LICENSEFEATURE_RUNBROKER, token.getLicenseParams().getFeatureID());
            assertFalse(Security.getInstance(null).IsValidBroker());
        }
        finally
        {
            licenseService.unregister();
            System.clearProperty(LicenseRequestManager.LOOKUP_TIMEOUT_PROPERTY);
        }
    }

    private static ILicenseToken requestAsBroker(LicenseRequestManager manager, ILicenseParams params) throws InterruptedException
    {
        final BlockingQueue<ILicenseToken> answers = new ArrayBlockingQueue<ILicenseToken>(1);
        manager.request(params, new ILicenseRequestListener()
        {
            public void callback(ILicenseToken licenseToken)
            {
                Security.getInstance(null).setValidDMSBrokerSoftwareLicense(LicenseStatus.SUCCESS.equals(licenseToken.getStatus()));
                answers.add(licenseToken);
            }
        });
        return answers.poll(45, TimeUnit.SECONDS);
    }
}
