/*
 * Starts two DNS responders on loopback before each test and runs NetworkTester against them in a
 * child JVM. It runs once on a host list file and once on the hosts registered in a test
 * workgroup, then reads the text, HTML and lookup-service reports written to a temporary output
 * folder. The child learns the responders' shared port and both addresses from system properties
 * on its command line. Two further tests parse NetworkTesterOptions directly, without a child
 * process. Each responder answers from its own record map through answer, and closing the sockets
 * after each test ends the serving threads.
 */
package com.dratetro.workgroup.network.tester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratetro.workgroup.framework.dns.NetworkUtil;
import com.dratetro.workgroup.configuration.ConfigurationStore;
import com.dratetro.workgroup.network.tester.discovery.HostDiscovery;
import com.dratetro.workgroup.remoting.TestWorkgroup;
import com.dratetro.workgroup.remoting.entry.HostName;
import com.dratetro.workgroup.setup.RemotingSetup;

import java.io.ByteArrayOutputStream;
import java.lang.management.ManagementFactory;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceRegistration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the network tester on a host list, and on the hosts of a workgroup, against two DNS
 * responders on loopback (same port, 127.0.0.1 and 127.0.0.2): good.test resolves both ways on
 * both; bad.test has a wrong reverse entry on the first and is unknown to the second.
 */
public class NetworkTesterTest {

    private static final int TYPE_A = 1;
    private static final int TYPE_PTR = 12;

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    private DatagramSocket m_first;
    private DatagramSocket m_second;
    private File m_outDir;

    @Before
    public void startResponders() throws Exception {
        // First server: both names resolve, but bad.test's address reverses to other.test.
        final Map<String, byte[]> first = new HashMap<>();
        first.put("good.test/" + TYPE_A, new byte[] { 10, 1, 1, 1 });
        first.put("1.1.1.10.in-addr.arpa/" + TYPE_PTR, encodeName("good.test."));
        first.put("bad.test/" + TYPE_A, new byte[] { 10, 2, 2, 2 });
        first.put("2.2.2.10.in-addr.arpa/" + TYPE_PTR, encodeName("other.test."));
        // Second server: knows only good.test, so bad.test is an unknown name there.
        final Map<String, byte[]> second = new HashMap<>();
        second.put("good.test/" + TYPE_A, new byte[] { 10, 1, 1, 1 });
        second.put("1.1.1.10.in-addr.arpa/" + TYPE_PTR, encodeName("good.test."));
        m_first = start(new DatagramSocket(0, InetAddress.getByName("127.0.0.1")), first);
        m_second = start(new DatagramSocket(m_first.getLocalPort(), InetAddress.getByName("127.0.0.2")), second);
        // The tester is handed this path and writes its reports into it.
        m_outDir = new File(m_folder.getRoot(), "out");
    }

    @After
    public void stopResponders() {
        m_first.close();
        m_second.close();
    }

    @Test(timeout = 90000)
    public void hostListIsCheckedAgainstEachNameServerAndReported() throws Exception {
        final File hostList = m_folder.newFile("hosts.txt");
        // One comment line and two hosts; the report header must count two.
        Files.write(hostList.toPath(), "# workgroup hosts\ngood.test\nbad.test\n".getBytes(StandardCharsets.US_ASCII));
        runTester(new ArrayList<String>(), "-hostlist", hostList.getPath(), "-outdir", m_outDir.getPath());

        final String text = read(new File(m_outDir, "NetworkTesterDump.txt"));
        // The report puts bad.test's section before good.test's, so good runs from its heading to
        // the end and bad runs up to good's heading.
        final String good = text.substring(text.indexOf("Host good.test"));
        final String bad = text.substring(text.indexOf("Host bad.test"), text.indexOf("Host good.test"));
        assertTrue(text, text.startsWith("Network test of 2 hosts"));
        assertTrue(good, good.contains("Name lookup on name server 127.0.0.1: Succeeded"));
        assertTrue(good, good.contains("Name lookup on name server 127.0.0.2: Succeeded"));
        assertTrue(good, good.contains("Reverse lookup of 10.1.1.1 on name server 127.0.0.1: Succeeded"));
        assertTrue(good, good.contains("Reverse lookup of 10.1.1.1 on name server 127.0.0.2: Succeeded"));
        assertTrue(good, good.contains("Address 10.1.1.1 given by all name servers: Succeeded"));
        // For bad.test the first server resolves the name and the second does not know it. Its
        // reverse entry names another host, and its address is missing from the second server.
        assertTrue(bad, bad.contains("Name lookup on name server 127.0.0.1: Succeeded"));
        assertTrue(bad, bad.contains("Name lookup on name server 127.0.0.2: Problematic"));
        assertTrue(bad, bad.contains(
            "Reverse lookup of 10.2.2.2 on name server 127.0.0.1: Problematic: Reverse lookup gives other.test, not bad.test"));
        assertTrue(bad, bad.contains("Address 10.2.2.2 given by all name servers: Problematic: Missing from [127.0.0.2]"));

        final String html = read(new File(m_outDir, "NetworkTesterDump.html"));
        assertTrue(html, html.contains("<h2>bad.test</h2>") && html.contains("<h2>good.test</h2>"));
        // The HTML marks the problem cell by its background colour.
        assertTrue(html, html.contains("bgcolor=\"#ff8080\">Problematic: Reverse lookup gives other.test, not bad.test"));
    }

    /**
     * Without a host list the hosts are those named in the workgroup's lookup service.
     */
    @Test(timeout = 90000)
    public void hostsOfTheWorkgroupAreFoundInItsLookupService() throws Exception {
        TestWorkgroup.start();
        // Registers straight with the lookup service on the test workgroup's lookup port; the
        // HostName entry carries the host the tester should find.
        final ServiceRegistrar registrar = new LookupLocator("127.0.0.1",
            Integer.getInteger(RemotingSetup.LOOKUP_PORT_PROPERTY)).getRegistrar();
        final ServiceRegistration registration = registrar.register(new ServiceItem(null, "a service",
            new Entry[] { new HostName("good.test") }), 60000);
        try {
            final List<String> jvmArgs = new ArrayList<String>(ManagementFactory.getRuntimeMXBean().getInputArguments());
            // The child needs the lookup port and configuration directory; the group itself is
            // passed as the -workgroup argument.
            for (final String property : new String[] { RemotingSetup.LOOKUP_PORT_PROPERTY, ConfigurationStore.DIRECTORY_PROPERTY }) {
                jvmArgs.add("-D" + property + "=" + System.getProperty(property));
            }
            // The timeout is given in seconds, here 2.
            runTester(jvmArgs, "-workgroup", TestWorkgroup.GROUP, "-timeout", "2", "-outdir", m_outDir.getPath());
        } finally {
            registration.getLease().cancel();
        }

        final String lus = read(new File(m_outDir, "NetworkTesterLUS.txt"));
        // One lookup service found, whose listing shows the registered entry's host name.
        assertTrue(lus, lus.startsWith("1 lookup services of workgroup [" + TestWorkgroup.GROUP + "]"));
        assertTrue(lus, lus.contains("m_hostName=good.test"));
        final String text = read(new File(m_outDir, "NetworkTesterDump.txt"));
        // Only good.test is registered, so one host is tested.
        assertTrue(text, text.startsWith("Network test of 1 hosts"));
        assertTrue(text, text.contains("Reverse lookup of 10.1.1.1 on name server 127.0.0.1: Succeeded"));
    }

    @Test
    public void hostListTakesAddressesAndTrailingComments() throws Exception {
        final File hostList = m_folder.newFile("hosts.txt");
        // An IP address is kept as it is, and a trailing comment is cut off together with the
        // space before it.
        Files.write(hostList.toPath(), "10.1.1.1\ngood.test # editor\n".getBytes(StandardCharsets.US_ASCII));
        assertEquals(Arrays.asList("10.1.1.1", "good.test"),
            new NetworkTesterOptions(new String[] { "-hostlist", hostList.getPath() }).m_hosts);
    }

    @Test
    public void argumentsAfterGuiAreRead() {
        // Arguments after -gui are still parsed; a timeout of 5 seconds is held as 5000
        // milliseconds.
        final NetworkTesterOptions options = new NetworkTesterOptions(new String[] { "-gui", "-workgroup", "wg", "-timeout", "5" });
        assertTrue(options.m_gui);
        assertEquals("wg", options.m_workgroup);
        assertEquals(5000, options.m_timeout);
    }

    /** Runs NetworkTester in a JVM of its own (it ends with System.exit) against the responders. */
    private void runTester(final List<String> command, final String... args) throws Exception {
        // The java executable goes first, ahead of any JVM arguments the caller put in the list.
        command.add(0, new File(System.getProperty("java.home"), "bin/java").getPath());
        // Both responders share one port; the name server list names the two addresses, and the
        // DNS lookup time property is set to 20000.
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"),
            "-D" + NetworkUtil.PORT_PROPERTY + "=" + m_first.getLocalPort(),
            "-D" + HostDiscovery.NAME_SERVERS_PROPERTY + "=127.0.0.1,127.0.0.2",
            "-Dcom.dratetro.util.network.MaxDnsLookupTimeMs=20000", NetworkTester.class.getName()));
        command.addAll(Arrays.asList(args));
        // Console output goes to a file in the temporary folder, so the child never blocks on a
        // full pipe and the output stays readable after a failure.
        final Process process = new ProcessBuilder(command).redirectErrorStream(true)
            .redirectOutput(new File(m_folder.getRoot(), "console.txt")).start();
        try {
            // The tester must exit within 60 seconds; destroyForcibly in finally ends it if it did
            // not.
            assertTrue("tester finished", process.waitFor(60, TimeUnit.SECONDS));
        } finally {
            process.destroyForcibly();
        }
        // The tester must exit with status 0.
        assertEquals(0, process.exitValue());
    }

    private static String read(final File file) throws Exception {
        // Decoded with the platform default charset.
        return new String(Files.readAllBytes(file.toPath()));
    }

    private static DatagramSocket start(final DatagramSocket socket, final Map<String, byte[]> records) {
        // One daemon thread per socket, so a blocked receive cannot keep the JVM alive.
        final Thread t = new Thread(() -> serve(socket, records), "dns responder");
        t.setDaemon(true);
        t.start();
        return socket;
    }

    private static void serve(final DatagramSocket socket, final Map<String, byte[]> records) {
        // 512 bytes is the classic UDP DNS limit; reusing the buffer works because each reply is
        // built before the next receive.
        final byte[] buf = new byte[512];
        while (!socket.isClosed()) {
            try {
                final DatagramPacket request = new DatagramPacket(buf, buf.length);
                socket.receive(request);
                final byte[] reply = answer(request.getData(), records);
                socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (Exception e) {
                // socket closed at the end of the test
            }
        }
    }

    /** One question in; the matching record as the answer, else "no such name". */
    private static byte[] answer(final byte[] q, final Map<String, byte[]> records) {
        // The name starts after the 12-byte header as length-prefixed labels ending in a zero
        // byte. For good.test the labels sit at 12 and 17, the zero at 22 and the type at 23-24.
        int pos = 12;
        final StringBuilder name = new StringBuilder();
        while (q[pos] != 0) {
            final int len = q[pos];
            name.append(name.length() == 0 ? "" : ".").append(new String(q, pos + 1, len, StandardCharsets.US_ASCII));
            pos += len + 1;
        }
        final int type = ((q[pos + 1] & 0xFF) << 8) | (q[pos + 2] & 0xFF);
        // Lower-cased so the match ignores the case of the asked name.
        final byte[] rdata = records.get(name.toString().toLowerCase() + "/" + type);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(q[0]);
        out.write(q[1]);
        // A response with recursion desired and available; the next byte's response code is 3 (no
        // such name) when nothing matches, else 0.
        out.write(0x81);
        out.write(rdata == null ? 0x83 : 0x80);
        out.write(new byte[] { 0, 1, 0, rdata == null ? (byte) 0 : (byte) 1, 0, 0, 0, 0 }, 0, 8);
        // Copies the question back (name, type and class), pos + 5 - 12 bytes, which is 15 for
        // good.test.
        out.write(q, 12, pos + 5 - 12);
        if (rdata != null) {
            // Answer record: a pointer to the question name at offset 12, the type with a zero
            // high byte, class IN, a TTL of 60 seconds and a one-byte data length.
            out.write(new byte[] { (byte) 0xC0, 12, 0, (byte) type, 0, 1, 0, 0, 0, 60, 0, (byte) rdata.length }, 0, 12);
            out.write(rdata, 0, rdata.length);
        }
        return out.toByteArray();
    }

    private static byte[] encodeName(final String name) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A trailing dot yields no empty label, since split drops trailing empty strings; the zero
        // byte below closes the name.
        for (final String label : name.split("\\.")) {
            out.write(label.length());
            out.write(label.getBytes(StandardCharsets.US_ASCII), 0, label.length());
        }
        out.write(0);
        return out.toByteArray();
    }
}
