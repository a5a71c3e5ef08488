package com.sun.jini.reggie;

import com.dratetro.workgroup.setup.RemotingSetup;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;

import java.util.logging.Logger;

/**
 * Starts the workgroup's Jini lookup service (reggie, transient) on the group and the unicast
 * host and port of the remoting setup, without multicast:
 * ./run com.sun.jini.reggie.LookupServiceLauncher [group]
 * It lives in reggie's package because the transient lookup service's constructor is protected.
 */
public class LookupServiceLauncher extends TransientRegistrarImpl
{
    private static final Logger s_logger = Logger.getLogger(LookupServiceLauncher.class.getName());

    private LookupServiceLauncher(String[] configOptions) throws Exception
    {
        super(configOptions, null);
    }

    /**
     * Starts a lookup service; destroy() stops it.
     */
    public static LookupServiceLauncher start(String group, String host, int port) throws Exception
    {
        String exporter = "new net.jini.jeri.BasicJeriExporter("
            + "net.jini.jeri.tcp.TcpServerEndpoint.getInstance(\"" + host + "\", 0), new net.jini.jeri.BasicILFactory())";
        String[] options = new String[] {
            "-",
            "com.sun.jini.reggie.initialMemberGroups=new String[] { \"" + group + "\" }",
            "com.sun.jini.reggie.unicastDiscoveryHost=\"" + host + "\"",
            "com.sun.jini.reggie.initialUnicastDiscoveryPort=" + port,
            "com.sun.jini.reggie.multicastInterfaces=new java.net.NetworkInterface[] {}",
            "com.sun.jini.reggie.serverExporter=" + exporter
        };
        LookupServiceLauncher lookupService = new LookupServiceLauncher(options);
        s_logger.info("Lookup service of group " + group + " at " + lookupService.getLocator());
        return lookupService;
    }

    public static void main(String[] args) throws Exception
    {
        RemotingSetup remoting = WorkgroupProcessSetup.getInstance().getRemotingSetup();
        if (args.length > 0)
        {
            remoting.setGroup(args[0]);
        }
        start(remoting.getGroups()[0], remoting.getLookupHost(), remoting.getLookupPort());
    }
}
