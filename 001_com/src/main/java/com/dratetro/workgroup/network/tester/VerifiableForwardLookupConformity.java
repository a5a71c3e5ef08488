/*
 * Checks that every name server returned every address found for a host. provideInput snapshots
 * the servers and the collected addresses. verify() then gives each distinct address a status
 * listing the servers that did not return it. Call provideInput before verify(); statuses are
 * rebuilt on each run.
 */
package com.dratetro.workgroup.network.tester;

import com.dratetro.workgroup.network.tester.provider.VerifiableInetAddress;
import com.dratetro.workgroup.network.tester.results.Status;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("nls")
public class VerifiableForwardLookupConformity implements IVerifiable {
		
	/**
	 * Contents are copied, so later changes to the caller's sets do not affect the next run.
	 */
	public void provideInput(Set<VerifiableNameResolver> allResolvers, Set<VerifiableInetAddress> allAddresses) {
		m_allResolvers.clear();
		m_allResolvers.addAll(allResolvers);
		
		m_allAddresses.clear();
		m_allAddresses.addAll(allAddresses);
	}
	
	@Override
	public void verify() {
		m_statuses.clear();
		// Keyed by the bare InetAddress, so the same address returned by several servers shares
		// one entry.
		Map<InetAddress, Set<NameServerReference>> resultsPerIP = new HashMap<InetAddress, Set<NameServerReference>>();
		Set<NameServerReference> allReferences = new HashSet<NameServerReference>();
		for (VerifiableNameResolver resolver: m_allResolvers) {
			allReferences.add(resolver.getNameServerReference());
		}
		for (VerifiableInetAddress ip: m_allAddresses) {
			Set<NameServerReference> serversShouldHaveResolved = resultsPerIP.get(ip.getAddress()); 
			if (serversShouldHaveResolved == null) {
				serversShouldHaveResolved = new HashSet<NameServerReference>();
				serversShouldHaveResolved.addAll(allReferences);
				resultsPerIP.put(ip.getAddress(), serversShouldHaveResolved);
			}
		}
		
		for (VerifiableInetAddress ip: m_allAddresses) {
			Set<NameServerReference> serversShouldHaveResolved = resultsPerIP.get(ip.getAddress());
			serversShouldHaveResolved.remove(ip.getNameServerReference());
		}
		
		for (InetAddress ip: resultsPerIP.keySet()) {
			Set<NameServerReference> inconformServers = resultsPerIP.get(ip);
			Status status = new Status();
			if (inconformServers.size() == 0) {
				status.setCheckedStatus(Status.CheckStatus.Succeeded);
			} else {
				status.setCheckedStatus(Status.CheckStatus.Problematic);
				status.setErrorMessage("Missing from " + inconformServers.toString());
			}
			// m_statuses is cleared at the start of each run, so it holds only this run's addresses.
			// getStatuses() returns this live map.
			m_statuses.put(ip, status);
		}
	}
	
	public Map<InetAddress, Status> getStatuses() {
		return m_statuses;
	}
		
	private final Set<VerifiableNameResolver>   m_allResolvers = new HashSet<VerifiableNameResolver>();
	private final Set<VerifiableInetAddress>    m_allAddresses = new HashSet<VerifiableInetAddress>();
	private final Map<InetAddress, Status>      m_statuses = new HashMap<InetAddress, Status>();
}
