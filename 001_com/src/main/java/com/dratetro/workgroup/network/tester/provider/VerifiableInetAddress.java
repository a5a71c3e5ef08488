/*
 * Checks that a name server's address for a host maps back to that host's name on the same name
 * server, and keeps the outcome as a Status. verify() asks the resolver for the name of the raw
 * address bytes and compares it with sameHost(). The new status replaces the previous one in a
 * single volatile write. Instances are equal when they hold the same address and the same name
 * server, so one address from two name servers counts as two checks.
 */
package com.dratetro.workgroup.network.tester.provider;

import com.dratetro.workgroup.network.tester.INameResolver;
import com.dratetro.workgroup.network.tester.IVerifiable;
import com.dratetro.workgroup.network.tester.NameServerReference;
import com.dratetro.workgroup.network.tester.results.Status;

import java.net.InetAddress;

/**
 * An address a name server gave for a host. verify() asks the same name server for the address's
 * name, which must be the host's (the short or the full name, in any case).
 */
public class VerifiableInetAddress implements IVerifiable {

    public VerifiableInetAddress(final InetAddress address, final String hostName, final INameResolver resolver) {
        m_address = address;
        m_hostName = hostName;
        m_resolver = resolver;
    }

    public InetAddress getAddress() {
        return m_address;
    }

    public NameServerReference getNameServerReference() {
        return m_resolver.getNameServerReference();
    }

    public Status getStatus() {
        return m_status;
    }

    @Override
    public void verify() {
        final Status status = new Status();
        try {
            // The resolver gets the raw address bytes. A null name makes sameHost() false, so the
            // message then reads "Reverse lookup gives null, not ..." with the host name.
            final String name = m_resolver.reverseLookup(m_address.getAddress());
            if (sameHost(name, m_hostName)) {
                status.setCheckedStatus(Status.CheckStatus.Succeeded);
            } else {
                status.setCheckedStatus(Status.CheckStatus.Problematic);
                status.setErrorMessage("Reverse lookup gives " + name + ", not " + m_hostName);
            }
        } catch (final Exception ex) {
            status.setCheckedStatus(Status.CheckStatus.Problematic);
            status.setErrorMessage("Reverse lookup failed: " + ex.getMessage());
        }
        m_status = status;
    }

    /**
     * For example, "Host1" and "host1.example.org" match: they differ ignoring case, but "Host1"
     * has no dot and the first labels match. "a.x.org" and "a.y.org" do not match, because both
     * names are qualified and they differ.
     */
    private static boolean sameHost(final String a, final String b) {
        if (a == null || b == null) {
            return false;
        }
        if (a.equalsIgnoreCase(b)) {
            return true;
        }
        // one of them unqualified: compare the first labels
        return (a.indexOf('.') < 0 || b.indexOf('.') < 0) && a.split("\\.")[0].equalsIgnoreCase(b.split("\\.")[0]);
    }

    @Override
    public boolean equals(final Object object) {
        if (!(object instanceof VerifiableInetAddress)) {
            return false;
        }
        final VerifiableInetAddress other = (VerifiableInetAddress) object;
        // The host name and the status are left out of equality, and hashCode below uses the same
        // two parts so that it agrees with equals.
        return m_address.equals(other.m_address) && getNameServerReference().equals(other.getNameServerReference());
    }

    @Override
    public int hashCode() {
        return 31 * m_address.hashCode() + getNameServerReference().hashCode();
    }

    private final InetAddress m_address;
    private final String m_hostName;
    private final INameResolver m_resolver;
    private volatile Status m_status = new Status();
}
