package com.dratetro.workgroup.network.tester;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A resolver answers forward and reverse lookups against the name server given by
 * getNameServerReference().
 */
public interface INameResolver {
    /**
     * Provides the set of IP addresses registered by a name server for a given
     * host name
     * @param hostName
     *            the hostName to look for
     * @return the IP addresses registered for that host name
     * @throws UnknownHostException
     */
    public InetAddress[] resolve(String hostName) throws UnknownHostException;
    /**
     * Provides host name for specified IP
     * @param address IP address
     * @return host name
     * @throws UnknownHostException
     */
    public String reverseLookup(byte[] address) throws UnknownHostException;

	/**
	 * The returned reference is the key HostData uses for its per-server host name statuses.
	 */
	public NameServerReference getNameServerReference();
}
