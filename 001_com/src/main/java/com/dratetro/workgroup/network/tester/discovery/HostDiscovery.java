/*
 * Runs one network check on its own daemon thread. It gathers hosts into a case-insensitive map,
 * verifies each name server, then verifies every host against all of them on a fixed pool, waits
 * for every check and writes the reports. Host names come from the options' list or, failing that,
 * from HostName entries in the lookup services that share a group with the workgroup, which are
 * also dumped to a file. terminate may be called from another thread to stop the pool and detach
 * the discovery listener.
 */
package com.dratetro.workgroup.network.tester.discovery;

import com.dratetro.workgroup.network.tester.HostData;
import com.dratetro.workgroup.network.tester.LUSData;
import com.dratetro.workgroup.network.tester.NameServerReference;
import com.dratetro.workgroup.network.tester.NetworkTesterOptions;
import com.dratetro.workgroup.network.tester.VerifiableNameResolver;
import com.dratetro.workgroup.network.tester.results.ResultsWriter;
import com.dratetro.workgroup.remoting.DiscoveryConfiguration;
import com.dratetro.workgroup.remoting.entry.HostName;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URI;
import java.rmi.server.RMIClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import javax.naming.Context;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.DiscoveryManagement;

/**
 * Finds the hosts to check (the host list, else the hosts named by the HostName entries in the
 * workgroup's lookup services, found within the timeout), checks each against each name server
 * and writes the reports. The latch is counted down when all is written, or the run failed.
 * <p>
 * Name servers: the system property com.dratetro.workgroup.network.tester.nameServers (IPv4
 * addresses separated by commas or spaces, "OS" for the resolver the JVM uses), else the OS
 * resolver and the DNS servers of the OS configuration. The DNS port is NetworkUtil's setting.
 */
public class HostDiscovery {

    public static final String NAME_SERVERS_PROPERTY = "com.dratetro.workgroup.network.tester.nameServers";

    /**
     * Matched ignoring case, so "os" in the property also selects the JVM's resolver.
     */
    private static final String OS_NAME_SERVER = "OS";
    /**
     * begin counts the latch down this many times, so callers size their latch from getLatchCount.
     */
    private static final int LATCH_COUNT = 1;
    /**
     * Number of host checks that run at once; further checks wait in the pool's queue.
     */
    private static final int THREADS = 8;

    public HostDiscovery(final NetworkTesterOptions options, final CountDownLatch done) {
        m_options = options;
        m_done = done;
    }

    /** @return how often the latch handed in is counted down. */
    public static int getLatchCount() {
        return LATCH_COUNT;
    }

    /**
     * Returns at once; an exception from test is printed, not rethrown, and the latch is released
     * in finally, so waiters are released after a failed run as well.
     */
    public void begin() {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    test();
                } catch (final Exception ex) {
                    ex.printStackTrace();
                } finally {
                    for (int i = 0; i < LATCH_COUNT; i++) {
                        m_done.countDown();
                    }
                }
            }
        }, "HostDiscovery");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * shutdownNow interrupts running checks and makes later submits throw; the listener is removed
     * only if discovery had started.
     */
    public void terminate() {
        m_pool.shutdownNow();
        if (m_discovery != null) {
            m_discovery.removeDiscoveryListener(m_listener);
        }
    }

    private void test() throws Exception {
        // Keys ignore case, so "HostA" and "hosta" become one entry, kept under the first spelling
        // seen, because host() stores only names it does not find.
        final Map<String, HostData> hosts = new TreeMap<String, HostData>(String.CASE_INSENSITIVE_ORDER);
        // A host list in the options replaces discovery entirely, so the lookup dump and the
        // codebase check happen only without one.
        if (m_options.m_hosts != null) {
            for (final String name : m_options.m_hosts) {
                host(hosts, name);
            }
        } else {
            discover(hosts);
        }

        // Each server is verified once, on this thread, before any host check starts.
        final Set<VerifiableNameResolver> resolvers = getNameServers();
        for (final VerifiableNameResolver resolver : resolvers) {
            resolver.verify();
        }
        final List<Future<?>> checks = new ArrayList<Future<?>>();
        for (final HostData host : hosts.values()) {
            // Every host gets the same resolver set, so each host is checked against each server.
            host.setNameServerData(resolvers);
            checks.add(m_pool.submit(new Runnable() {
                @Override
                public void run() {
                    host.verify();
                }
            }));
        }
        // get waits for each check and rethrows a check's failure wrapped in ExecutionException,
        // which ends test before any report is written.
        for (final Future<?> check : checks) {
            check.get();
        }
        writeResults(hosts.values());
    }

    private void discover(final Map<String, HostData> hosts) throws IOException, InterruptedException {
        // Synchronized because discovery events arrive on other threads while this one sleeps.
        final List<ServiceRegistrar> registrars = Collections.synchronizedList(new ArrayList<ServiceRegistrar>());
        m_listener = new DiscoveryListener() {
            @Override
            public void discovered(final DiscoveryEvent event) {
                registrars.addAll(Arrays.asList(event.getRegistrars()));
            }

            @Override
            public void discarded(final DiscoveryEvent event) {
            }
        };
        m_discovery = DiscoveryConfiguration.getDiscoveryManager();
        m_discovery.addDiscoveryListener(m_listener);
        // A fixed wait: only the lookup services announced by the end of it are read below.
        Thread.sleep(m_options.m_timeout);

        final List<String> groups = Arrays.asList(DiscoveryConfiguration.getGroups());
        final List<ServiceRegistrar> workgroupRegistrars = new ArrayList<ServiceRegistrar>();
        final List<LUSData> lusData = new ArrayList<LUSData>();
        // Holding the list's lock while iterating blocks the listener from adding during the loop,
        // which would otherwise make the iterator throw ConcurrentModificationException.
        synchronized (registrars) {
            for (final ServiceRegistrar registrar : registrars) {
                // A registrar counts when it shares at least one group with the workgroup's
                // groups.
                if (!Collections.disjoint(groups, Arrays.asList(registrar.getGroups()))) {
                    workgroupRegistrars.add(registrar);
                    final LUSData data = new LUSData(registrar);
                    // All LUSData objects are started in this loop before any result is read
                    // below.
                    data.start();
                    lusData.add(data);
                }
            }
        }

        // Goes to the console instead of the file when the options say so; close then only
        // flushes.
        final PrintWriter out = open(m_options.m_lusDumpFile);
        try {
            out.println(lusData.size() + " lookup services of workgroup " + groups);
            for (final LUSData data : lusData) {
                final List<ServiceItem> items = data.getResults();
                out.println();
                out.println(data + ": " + items.size() + " services");
                for (final ServiceItem item : items) {
                    out.println("  " + item.serviceID);
                    for (final Entry entry : item.attributeSets) {
                        out.println("    " + entry);
                        // Only HostName entries yield hosts; a name already present reuses its
                        // entry.
                        final String hostName = hostName(entry);
                        if (hostName != null) {
                            host(hosts, hostName);
                        }
                    }
                }
            }
        } finally {
            close(out);
        }

        if (m_options.m_checkCodebase) {
            // LUSData drops the service proxies; their codebase is asked for here.
            for (final ServiceRegistrar registrar : workgroupRegistrars) {
                // The empty template matches every service, and Integer.MAX_VALUE asks for all
                // matches.
                for (final ServiceItem item : registrar.lookup(new ServiceTemplate(null, null, null), Integer.MAX_VALUE).items) {
                    // A null item or proxy, or a proxy class without a codebase annotation, gives
                    // null, and then the loop below adds nothing.
                    final String codebase = item == null || item.service == null ? null
                        : RMIClassLoader.getClassAnnotation(item.service.getClass());
                    for (int i = 0; codebase != null && i < item.attributeSets.length; i++) {
                        final String hostName = hostName(item.attributeSets[i]);
                        if (hostName != null) {
                            // Creates the host if it was not in the dump, then records the
                            // codebase on it.
                            host(hosts, hostName).addCodebase(codebase);
                        }
                    }
                }
            }
        }
    }

    private static String hostName(final Entry entry) {
        return entry instanceof HostName ? ((HostName) entry).m_hostName : null;
    }

    /**
     * Returns the existing entry or creates and stores a new one, so repeated names share one
     * HostData.
     */
    private static HostData host(final Map<String, HostData> hosts, final String name) {
        HostData host = hosts.get(name);
        if (host == null) {
            host = new HostData(name);
            hosts.put(name, host);
        }
        return host;
    }

    private static Set<VerifiableNameResolver> getNameServers() throws IOException {
        final List<String> names = new ArrayList<String>();
        final String setting = System.getProperty(NAME_SERVERS_PROPERTY);
        if (setting != null) {
            // Trimming first keeps leading separators from producing an empty first name; any mix
            // of commas and whitespace splits, e.g. " OS , x" gives "OS" and "x".
            names.addAll(Arrays.asList(setting.trim().split("[\\s,]+")));
        } else {
            names.add(OS_NAME_SERVER);
            names.addAll(getOsDnsServers());
        }
        // LinkedHashSet keeps the listed order and, through VerifiableNameResolver.equals, drops a
        // server named twice.
        final Set<VerifiableNameResolver> result = new LinkedHashSet<VerifiableNameResolver>();
        for (final String name : names) {
            if (OS_NAME_SERVER.equalsIgnoreCase(name)) {
                result.add(new VerifiableNameResolver(NameServerReference.OS_CONFIG_REFERENCE));
            } else {
                // getByName also accepts a host name and resolves it; a name it cannot resolve
                // throws UnknownHostException, which ends getNameServers and the run.
                final byte[] ip = InetAddress.getByName(name).getAddress();
                // Only 4-byte IPv4 addresses are kept; an IPv6 server is skipped without notice.
                if (ip.length == 4) {
                    result.add(new VerifiableNameResolver(new NameServerReference(ip)));
                }
            }
        }
        return result;
    }

    /** The DNS servers the JDK's DNS provider takes from the OS configuration. */
    private static List<String> getOsDnsServers() {
        final List<String> servers = new ArrayList<String>();
        try {
            final Hashtable<String, String> env = new Hashtable<String, String>();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
            final DirContext context = new InitialDirContext(env);
            final Object urls = context.getEnvironment().get(Context.PROVIDER_URL);
            context.close();
            for (final String url : String.valueOf(urls).trim().split("\\s+")) {
                final String host = new URI(url).getHost();
                if (host != null) {
                    servers.add(host);
                }
            }
        } catch (final Exception ex) {
            // Any failure is only reported on the console, and the servers found so far are
            // returned, so the list of name servers may end up holding only the OS resolver.
            System.out.println("No DNS servers found in the OS configuration: " + ex);
        }
        return servers;
    }

    private void writeResults(final Collection<HostData> hosts) throws IOException {
        final PrintWriter text = open(m_options.m_resultsDumpFile);
        try {
            ResultsWriter.writeText(hosts, text);
        } finally {
            close(text);
        }
        // With console output only the text report is written; the HTML report and the summary
        // line need file output.
        if (!m_options.m_printToConsole) {
            // Opened directly rather than through open(), because the HTML report never goes to
            // the console.
            final PrintWriter html = new PrintWriter(new FileWriter(m_options.m_htmlFile));
            try {
                ResultsWriter.writeHtml(hosts, html);
            } finally {
                html.close();
            }
            System.out.println("Results written to " + m_options.m_resultsDumpFile + " and " + m_options.m_htmlFile);
        }
    }

    /** The file, or the console when the results go there. */
    private PrintWriter open(final File file) throws IOException {
        return m_options.m_printToConsole ? new PrintWriter(System.out) : new PrintWriter(new FileWriter(file));
    }

    private void close(final PrintWriter out) {
        // Flushes rather than closes, so System.out stays open for the rest of the program.
        if (m_options.m_printToConsole) {
            out.flush();
        } else {
            out.close();
        }
    }

    private final NetworkTesterOptions m_options;
    private final CountDownLatch m_done;
    /**
     * Created with the object and shut down only by terminate.
     */
    private final ExecutorService m_pool = Executors.newFixedThreadPool(THREADS);
    /**
     * Volatile because terminate may read these from another thread while discover sets them.
     */
    private volatile DiscoveryManagement m_discovery;
    private volatile DiscoveryListener m_listener;
}
