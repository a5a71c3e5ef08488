/*
 * Stand-in for the workgroup's licence server, which cannot be had. It joins the workgroup as the
 * licence service and refuses every request (DENIED): no licence is ever granted here.
 * Start: ./run com.dratetro.workgroup.license.service.provider.LicenseServiceStandIn (runs until stopped)
 */
package com.dratetro.workgroup.license.service.provider;

import com.dratetro.workgroup.license.service.common.ILicenseParams;
import com.dratetro.workgroup.license.service.common.ILicenseService;
import com.dratetro.workgroup.license.service.common.ILicenseToken;
import com.dratetro.workgroup.license.service.common.LicenseStatus;
import com.dratetro.workgroup.license.service.common.LicenseToken;
import com.dratetro.workgroup.remoting.AbstractServiceImpl;
import com.dratetro.workgroup.remoting.ServiceConfigurationParameters;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;

import java.util.logging.Logger;

import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.lookup.entry.Name;

public class LicenseServiceStandIn extends AbstractServiceImpl implements ILicenseService
{
    private static final Logger s_logger = Logger.getLogger(LicenseServiceStandIn.class.getName());

    /** The running stand-in: kept here so that it stays exported (and the process alive) until stopped. */
    private static LicenseServiceStandIn s_instance;

    public LicenseServiceStandIn() throws ConfigurationException
    {
        super(new ServiceConfigurationParameters("LicenseService", new Entry[] { new Name("LicenseService") }));
    }

    public ILicenseToken requestLicense(ILicenseParams params)
    {
        s_logger.info("Licence refused: product " + params.getProductID() + ", feature " + params.getFeatureID()
            + ", node " + params.getNodeID());
        return new LicenseToken(params, LicenseStatus.DENIED);
    }

    public static void main(String[] args) throws Exception
    {
        WorkgroupProcessSetup.getInstance().install();
        s_instance = new LicenseServiceStandIn();
        s_instance.register();
        s_logger.info("Licence service stand-in registered; it refuses every request");
    }
}
