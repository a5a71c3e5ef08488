/*
 * Answers forward and reverse lookups for one name server reference. The shared
 * OS_CONFIG_REFERENCE goes through java.net.InetAddress and the system resolver, and any other
 * reference sends the query through NetworkUtil to that server's address. The reference is fixed
 * at construction, and equality and hashing rest on it alone, so two resolvers for the same server
 * are interchangeable.
 */
package com.dratetro.workgroup.network.tester;

import com.dratetro.workgroup.framework.dns.NetworkUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DefaultNameResolver implements INameResolver {
	
	public DefaultNameResolver(NameServerReference nameServerReference) {
		if (nameServerReference == null) {
			throw new IllegalArgumentException("Name server reference cannot be null");
		}
		
		m_nameServerRef = nameServerReference;
	}
	
    /**
     * Provides the set of IP addresses registered by a name server for a given
     * host name
     * @param hostName
     *            the hostName to look for
     * @return the IP addresses registered for that host name
     * @throws UnknownHostException
     */
	@Override
    public InetAddress[] resolve(final String hostName) throws UnknownHostException  {
    	InetAddress[] result = null;
		// The test is by identity, so only the shared constant takes the system path; a BY_IP
		// reference always goes to NetworkUtil.
		if (m_nameServerRef == NameServerReference.OS_CONFIG_REFERENCE) {
			result = InetAddress.getAllByName(hostName);
		} else {
	    	result = NetworkUtil.queryNameServer(m_nameServerRef.getStringIP(), hostName);
		}
		return result;
    }
    
	@Override
	public String reverseLookup(byte[] address) throws UnknownHostException {
		String result = null;
		if (m_nameServerRef == NameServerReference.OS_CONFIG_REFERENCE) {
			InetAddress ip = InetAddress.getByAddress(address);
			// getByAddress does no lookup; getHostName does the reverse lookup and gives back the
			// address text when it fails.
			result = ip.getHostName();
		} else {
			result = NetworkUtil.queryNameServerReverse(m_nameServerRef.getStringIP(), address);
		}
		return result;
	}
	
	@Override
	public NameServerReference getNameServerReference() {
		return m_nameServerRef;
	}
	
	private final NameServerReference m_nameServerRef;

	@Override
	public boolean equals(Object object) {
		if (object == null) return false;
		if (object == this) return true;
		if (object.getClass() != getClass()) return false;
		return equals((DefaultNameResolver) object);
	}
	
	public boolean equals(DefaultNameResolver other) {
		return m_nameServerRef.equals(other.m_nameServerRef);
	}
	
	@Override
	public int hashCode() {
		return m_nameServerRef.hashCode();
	}

}
