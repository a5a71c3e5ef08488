package com.dratetro.workgroup.remoting;

import com.dratetro.workgroup.configuration.ConfigurationStore;
import com.dratetro.workgroup.setup.RemotingSetup;

import com.sun.jini.reggie.LookupServiceLauncher;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

/**
 * One workgroup for the tests of a test run: a lookup service on a free loopback port and a
 * configuration directory of its own, pointed at through the settings.
 */
public class TestWorkgroup
{
    public static final String GROUP = "testworkgroup";

    private static LookupServiceLauncher s_lookupService;

    public static synchronized void start() throws Exception
    {
        if (s_lookupService != null)
        {
            return;
        }
        File configDir = Files.createTempDirectory("wgconfig").toFile();
        configDir.deleteOnExit();
        System.setProperty(ConfigurationStore.DIRECTORY_PROPERTY, configDir.getPath());
        int port;
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        System.setProperty(RemotingSetup.GROUP_PROPERTY, GROUP);
        System.setProperty(RemotingSetup.LOOKUP_HOST_PROPERTY, "127.0.0.1");
        System.setProperty(RemotingSetup.LOOKUP_PORT_PROPERTY, Integer.toString(port));
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        s_lookupService = LookupServiceLauncher.start(GROUP, "127.0.0.1", port);
    }
}
