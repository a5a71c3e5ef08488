/*
 * Delegates resolving and reverse lookups to the resolver the factory returns for a name server
 * reference, and adds a verify step that records a Status. Instances are identified by their
 * reference, so a set holds one per name server.
 */
package com.dratetro.workgroup.network.tester;

import com.dratetro.workgroup.network.tester.results.Status;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.naming.NameNotFoundException;

/**
 * A name server to check the hosts against. verify() checks the server itself: it is usable when
 * it answers a lookup of this machine's name, with addresses or with "no such name".
 */
public class VerifiableNameResolver implements INameResolver, IVerifiable {

    /**
     * The factory chooses the resolver for the reference; this class only wraps it.
     */
    public VerifiableNameResolver(final NameServerReference reference) {
        m_resolver = NameResolverFactory.getInstance().getResolver(reference);
    }

    @Override
    public InetAddress[] resolve(final String hostName) throws UnknownHostException {
        return m_resolver.resolve(hostName);
    }

    @Override
    public String reverseLookup(final byte[] address) throws UnknownHostException {
        return m_resolver.reverseLookup(address);
    }

    @Override
    public NameServerReference getNameServerReference() {
        return m_resolver.getNameServerReference();
    }

    @Override
    public void verify() {
        final Status status = new Status();
        try {
            final String localHost = InetAddress.getLocalHost().getHostName();
            // The OS resolver is not queried: it passes once InetAddress.getLocalHost succeeds,
            // and that call's own UnknownHostException leads to Problematic like any other.
            if (getNameServerReference() != NameServerReference.OS_CONFIG_REFERENCE) {
                resolve(localHost);
            }
            status.setCheckedStatus(Status.CheckStatus.Succeeded);
        } catch (final UnknownHostException ex) {
            // An answer of no such name still shows that the server responds, so it counts as
            // success; any other cause marks the server Problematic with the exception's message.
            if (ex.getCause() instanceof NameNotFoundException) {
                status.setCheckedStatus(Status.CheckStatus.Succeeded);
            } else {
                status.setCheckedStatus(Status.CheckStatus.Problematic);
                status.setErrorMessage("Name server does not answer: " + ex.getMessage());
            }
        }
        // Built fully in a local variable and then published through the volatile field, so a
        // reader of getStatus sees either the old status or the finished new one.
        m_status = status;
    }

    public Status getStatus() {
        return m_status;
    }

    /**
     * Equality and hash code follow the name server reference only, which lets HostDiscovery's
     * LinkedHashSet drop a server listed twice.
     */
    @Override
    public boolean equals(final Object object) {
        return object instanceof VerifiableNameResolver
            && getNameServerReference().equals(((VerifiableNameResolver) object).getNameServerReference());
    }

    @Override
    public int hashCode() {
        return getNameServerReference().hashCode();
    }

    @Override
    public String toString() {
        return getNameServerReference().toString();
    }

    private final INameResolver m_resolver;
    /**
     * An empty Status until verify runs.
     */
    private volatile Status m_status = new Status();
}
