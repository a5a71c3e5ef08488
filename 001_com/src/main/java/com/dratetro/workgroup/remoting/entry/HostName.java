/*
 * Jini entry that holds a single host name, either passed to the constructor or taken from the
 * local machine by getLocalHostName().
 */
package com.dratetro.workgroup.remoting.entry;

import java.net.InetAddress;
import java.net.UnknownHostException;

import net.jini.entry.AbstractEntry;

/**
 * A Jini entry naming the host a process runs on.
 */
public class HostName extends AbstractEntry {

    private static final long serialVersionUID = 1L;

    public String m_hostName;

    public HostName() {
    }

    public HostName(String hostName) {
        m_hostName = hostName;
    }

    /**
     * Throws UnknownHostException when the local host's name cannot be resolved to an address.
     */
    public static HostName getLocalHostName() throws UnknownHostException {
        return new HostName(InetAddress.getLocalHost().getHostName());
    }
}
