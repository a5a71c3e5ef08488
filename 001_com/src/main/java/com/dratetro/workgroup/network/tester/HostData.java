/*
 * Collects everything checked for one host name: the name servers to ask, the addresses they
 * return, its codebases, a host-name status per name server and a forward-lookup conformity
 * result. verify() walks a snapshot of the name servers and resolves the host through each usable
 * one, recording the returned addresses. After each successful lookup it verifies the addresses
 * and codebases, and at the end it compares which servers returned which address. All mutable
 * collections share the m_sync lock, and the getters hand out copies taken under it.
 * setNameServerData must run before verify(), or the loop does nothing and the conformity result
 * is empty.
 */
package com.dratetro.workgroup.network.tester;

import com.dratetro.workgroup.network.tester.provider.VerifiableCodebase;
import com.dratetro.workgroup.network.tester.provider.VerifiableInetAddress;
import com.dratetro.workgroup.network.tester.results.Status;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Abstraction of a host for which we want to verify the network configuration.
 */
public class HostData implements IVerifiable, Comparable<HostData> {
    
    /**
     * Read once per instance from a system property, 750 ms when unset; a lookup slower than this
     * marks that server's status Questionable.
     */
    private final int MaxDnsLookupTimeMs = Integer.getInteger("com.dratetro.util.network.MaxDnsLookupTimeMs", 750);
    
    /**
     * Creates a host data.
     * @param hostName the host name. It is expected to be the actual hostname as returned by java.net.InetAddress.getHostName()
     */
    public HostData(final String hostName) {
        m_hostname = hostName;
    }

    public String getHostName() {
        return m_hostname;
    }
    
    public void addCodebase(final String s) {
        synchronized (m_sync) {
            m_codebases.add(new VerifiableCodebase(s));
        }
    }

    /**
     * Replaces the whole set; entries are copied, so the caller's set can change afterwards
     * without effect here.
     */
    public void setNameServerData(final Set<VerifiableNameResolver> nameServerData) {
        synchronized (m_sync) {
            m_nameServerData.clear();
            m_nameServerData.addAll(nameServerData);
        }
    }
    
    public Set<VerifiableNameResolver> getNameServerDataCopy() {
        Set<VerifiableNameResolver> result = new HashSet<VerifiableNameResolver>();
        synchronized (m_sync) {
            result.addAll(m_nameServerData);
        }
        // The copy is filled under the lock, so callers can iterate it without holding m_sync.
        return Collections.unmodifiableSet(result);
    }
    
    public Set<VerifiableInetAddress> getIpAddressesCopy() {
        Set<VerifiableInetAddress> result = new HashSet<VerifiableInetAddress>();
        synchronized (m_sync) {
            result.addAll(m_ipAddresses);
        }
        return Collections.unmodifiableSet(result);
    }
    
    public Set<VerifiableCodebase> getCodebaseUrlsCopy() {
        Set<VerifiableCodebase> result = new HashSet<VerifiableCodebase>();
        synchronized (m_sync) {
            result.addAll(m_codebases);
        }
        return Collections.unmodifiableSet(result);
    }
    
    public Map<NameServerReference, Status> getHostNameStatusesCopy() {
        Map<NameServerReference, Status> result = new HashMap<NameServerReference, Status>();
        synchronized (m_sync) {
            result.putAll(m_hostNameStatuses);
        }
        return Collections.unmodifiableMap(result);
    }
    
    public Map<InetAddress, Status> getLookupConformityStatusCopy() {
        Map<InetAddress, Status> result = new HashMap<InetAddress, Status>();
        synchronized (m_sync) {
            result.putAll(m_forwardConformity.getStatuses());
        }
        return result;
    }
    
    @Override
    public void verify() {
        for (VerifiableNameResolver resolver: getNameServerDataCopy()) {
            Status previousStatus = resolver.getStatus();
            Status status;
            // Only a name server whose own status succeeded is queried; otherwise its status and
            // message are copied as this host's status for that server, e.g. a Problematic server
            // yields Problematic here without a lookup.
            if (previousStatus.getCheckedStatus() == Status.CheckStatus.Succeeded) {
                status = verifyHostName(resolver);
                if (status.getCheckedStatus() == Status.CheckStatus.Succeeded) {
                    // Runs after each successful lookup over all addresses gathered so far, so
                    // with two good servers the first server's addresses are verified twice.
                    verifyIPAddresses();
                    verifyCodebases();
                }
            } else {
                status = new Status();
                status.setCheckedStatus(previousStatus.getCheckedStatus());
                status.setErrorMessage(previousStatus.getErrorMessage());
            }
            setHostNameStatus(resolver.getNameServerReference(), status);
        }
        verifyForwardResolveConformity();
    }

    private Status verifyHostName(INameResolver resolver) {
        Status status = new Status();
        try {
            // The timed span also covers adding the addresses under m_sync.
            long start = System.currentTimeMillis();
            InetAddress[] addys = resolver.resolve(m_hostname);
            addIpAddresses(resolver, addys);
            long end = System.currentTimeMillis();
            // Time is checked before the count, so a lookup of 900 ms that returns nothing is
            // reported as Questionable, not Problematic.
            if (end - start > MaxDnsLookupTimeMs) {
                status.setCheckedStatus(Status.CheckStatus.Questionable);
                status.setErrorMessage("DNS lookup took too long. (" + (end - start) + " > " + MaxDnsLookupTimeMs + ")");
            } else if (addys.length == 0) {
                status.setCheckedStatus(Status.CheckStatus.Problematic);
                status.setErrorMessage("No IP addresses returned.");
            } else {
                status.setCheckedStatus(Status.CheckStatus.Succeeded);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            status.setCheckedStatus(Status.CheckStatus.Problematic);
            status.setErrorMessage(ex.getMessage());
        }
        return status;
    }
    
    private void verifyForwardResolveConformity() {
        // since all IP addresses are collected while verifying forward name resolving we need 
        // to do forward resolve conformity verification after forward name resolving is finished
        synchronized (m_sync) {
            m_forwardConformity.provideInput(m_nameServerData, m_ipAddresses);
            m_forwardConformity.verify();
        }
    }
    private void verifyIPAddresses() {
        synchronized (m_sync) {
            for (IVerifiable verifiableIpAddress : m_ipAddresses) {
                verifiableIpAddress.verify();
            }
        }
    }
    private void addIpAddresses(INameResolver resolver, InetAddress[] addys) {
        synchronized (m_sync) {
            for (InetAddress addy: addys) {
                // Each address keeps the host and the resolver that returned it, which the
                // conformity check later reads to see which servers answered.
                m_ipAddresses.add(new VerifiableInetAddress(addy, m_hostname, resolver));
            }
        }        
    }
    
    private void verifyCodebases() {
        synchronized (m_sync) {
            for (IVerifiable ch : m_codebases) {
                ch.verify();
            }
        }
    }
    
    private void setHostNameStatus(NameServerReference reference, Status statusToSet) {
        synchronized (m_sync) {
            m_hostNameStatuses.put(reference, statusToSet);
        }
    }

    @Override
    public int compareTo(final HostData that) {
        // Orders by plain String comparison of host names, which is case-sensitive.
        return m_hostname.compareTo(that.m_hostname);
    }

    
    private String m_hostname;
    private Map<NameServerReference, Status> m_hostNameStatuses = new HashMap<NameServerReference, Status>();
    private Set<VerifiableInetAddress> m_ipAddresses = new HashSet<VerifiableInetAddress>();
    private Set<VerifiableCodebase> m_codebases = new HashSet<VerifiableCodebase>();
    private Set<VerifiableNameResolver> m_nameServerData = new HashSet<VerifiableNameResolver>();
    /**
     * Reused across runs; provideInput replaces its input each time.
     */
    private VerifiableForwardLookupConformity m_forwardConformity = new VerifiableForwardLookupConformity();
    
    /**
     * Guards every collection above and m_forwardConformity.
     */
    private final Object m_sync = new Object();

}
