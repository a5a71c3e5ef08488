package com.dratetro.workgroup.remoting;

import com.dratetro.workgroup.setup.RemotingSetup;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;

import java.io.IOException;

import net.jini.core.discovery.LookupLocator;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupDiscovery;
import net.jini.discovery.LookupDiscoveryManager;

/**
 * How this process finds the workgroup's lookup services: by unicast to the lookup service the
 * remoting setup names (no multicast), shared by all services of the process.
 */
public class DiscoveryConfiguration
{
    private static DiscoveryManagement s_discoveryManager;

    private DiscoveryConfiguration()
    {
    }

    /**
     * @return the workgroup's groups; never null.
     */
    public static String[] getGroups()
    {
        return WorkgroupProcessSetup.getInstance().getRemotingSetup().getGroups();
    }

    /**
     * @return the process's discovery manager, made at the first call.
     */
    public static synchronized DiscoveryManagement getDiscoveryManager() throws IOException
    {
        if (s_discoveryManager == null)
        {
            RemotingSetup remoting = WorkgroupProcessSetup.getInstance().getRemotingSetup();
            LookupLocator locator = new LookupLocator(remoting.getLookupHost(), remoting.getLookupPort());
            s_discoveryManager = new LookupDiscoveryManager(LookupDiscovery.NO_GROUPS, new LookupLocator[] { locator }, null);
        }
        return s_discoveryManager;
    }
}
