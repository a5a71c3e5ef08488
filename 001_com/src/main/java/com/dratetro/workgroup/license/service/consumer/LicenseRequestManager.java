/*
 * Builds licence parameters that always carry the node and product given at construction, and runs
 * each request on a new daemon thread. That thread looks up the licence service, calls
 * requestLicense on it once, and passes the resulting token to the listener. Failures in the
 * lookup or in the remote call are logged and become a SERVER_UNAVAILABLE token, so the listener
 * gets a token instead of an exception.
 */
package com.dratetro.workgroup.license.service.consumer;

import com.dratetro.workgroup.license.service.common.FeatureID;
import com.dratetro.workgroup.license.service.common.GroupID;
import com.dratetro.workgroup.license.service.common.ILicenseParams;
import com.dratetro.workgroup.license.service.common.ILicenseService;
import com.dratetro.workgroup.license.service.common.ILicenseToken;
import com.dratetro.workgroup.license.service.common.ILockID;
import com.dratetro.workgroup.license.service.common.INodeID;
import com.dratetro.workgroup.license.service.common.LicenseStatus;
import com.dratetro.workgroup.license.service.common.LicenseToken;
import com.dratetro.workgroup.license.service.common.ProductID;
import com.dratetro.workgroup.remoting.DiscoveryConfiguration;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.ServiceDiscoveryManager;

/**
 * Asks the workgroup's licence service for licences of one node and product. A request runs on
 * its own thread: it looks for the licence service in the workgroup (for at most the
 * milliseconds of the system property dratetro.license.lookupTimeout, default 10000), asks it,
 * and hands the answer to the listener; without a licence service the status is
 * SERVER_UNAVAILABLE.
 */
public class LicenseRequestManager
{
    private static final Logger s_logger = Logger.getLogger(LicenseRequestManager.class.getName());

    /**
     * Read with Long.getLong at each request, so a later change of the system property affects
     * later requests; a missing or non-numeric value gives 10000 ms.
     */
    public static final String LOOKUP_TIMEOUT_PROPERTY = "dratetro.license.lookupTimeout";

    private final INodeID m_nodeID;

    private final ProductID m_productID;

    public LicenseRequestManager(INodeID nodeID, ProductID productID)
    {
        m_nodeID = nodeID;
        m_productID = productID;
    }

    /**
     * Fills in this manager's product and node, so callers choose only the feature, group and
     * lock.
     */
    public ILicenseParams createLicenseParams(FeatureID featureID, GroupID groupID, ILockID lockID)
    {
        return new LicenseParams(m_productID, featureID, groupID, lockID, m_nodeID);
    }

    /**
     * Returns at once; the listener runs later on the request's own thread, not the caller's, so
     * any state it touches is shared between threads.
     */
    public void request(final ILicenseParams params, final ILicenseRequestListener listener)
    {
        // The thread name shows the feature through FeatureID.toString, e.g. "LicenseRequest 7"
        // for feature 7.
        Thread thread = new Thread("LicenseRequest " + params.getFeatureID())
        {
            public void run()
            {
                listener.callback(ask(params));
            }
        };
        // Daemon, so a request still waiting on the lookup does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    private static ILicenseToken ask(ILicenseParams params)
    {
        ServiceDiscoveryManager sdm = null;
        try
        {
            // A new discovery manager for each request, built on the shared discovery management
            // and terminated in the finally block whether or not the lookup succeeds.
            sdm = new ServiceDiscoveryManager(DiscoveryConfiguration.getDiscoveryManager(), null);
            // Blocks for up to the timeout for a service implementing ILicenseService; the null ID
            // and attributes match any such service.
            ServiceItem item = sdm.lookup(new ServiceTemplate(null, new Class[] { ILicenseService.class }, null), null,
                Long.getLong(LOOKUP_TIMEOUT_PROPERTY, 10000L));
            if (item != null)
            {
                return ((ILicenseService) item.service).requestLicense(params);
            }
            s_logger.warning("No licence service found in the workgroup");
        }
        catch (Throwable t)
        {
            // Catching Throwable means that errors as well as exceptions end in a token for the
            // listener.
            s_logger.log(Level.WARNING, "Licence request failed: " + t, t);
        }
        finally
        {
            if (sdm != null)
            {
                sdm.terminate();
            }
        }
        // Reached when no service was found or the call failed; this class creates no other status
        // itself, so DENIED can only come from the service.
        return new LicenseToken(params, LicenseStatus.SERVER_UNAVAILABLE);
    }

    /**
     * Immutable holder sent by value in the remote call, so the lock and node objects placed in it
     * are serialized along with it.
     */
    private static class LicenseParams implements ILicenseParams
    {
        private static final long serialVersionUID = 1L;

        private final ProductID m_productID;
        private final FeatureID m_featureID;
        private final GroupID m_groupID;
        private final ILockID m_lockID;
        private final INodeID m_nodeID;

        LicenseParams(ProductID productID, FeatureID featureID, GroupID groupID, ILockID lockID, INodeID nodeID)
        {
            m_productID = productID;
            m_featureID = featureID;
            m_groupID = groupID;
            m_lockID = lockID;
            m_nodeID = nodeID;
        }

        public ProductID getProductID()
        {
            return m_productID;
        }

        public FeatureID getFeatureID()
        {
            return m_featureID;
        }

        public GroupID getGroupID()
        {
            return m_groupID;
        }

        public ILockID getLockID()
        {
            return m_lockID;
        }

        public INodeID getNodeID()
        {
            return m_nodeID;
        }
    }
}
