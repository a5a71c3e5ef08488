package com.dratetro.workgroup.network.tester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratetro.workgroup.framework.dns.NetworkUtil;
import com.dratetro.workgroup.network.tester.discovery.HostDiscovery;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the network tester on a host list against two DNS responders on loopback (same port,
 * 127.0.0.1 and 127.0.0.2): good.test resolves both ways on both; bad.test has a wrong reverse
 * entry on the first and is unknown to the second.
 */
public class NetworkTesterTest {

    private static final int TYPE_A = 1;
    private static final int TYPE_PTR = 12;

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    private DatagramSocket m_first;
    private DatagramSocket m_second;

    @After
    public void stopResponders() {
        if (m_first != null) {
            m_first.close();
            m_second.close();
        }
    }

    @Test(timeout = 90000)
    public void hostListIsCheckedAgainstEachNameServerAndReported() throws Exception {
        final Map<String, byte[]> first = new HashMap<>();
        first.put("good.test/" + TYPE_A, new byte[] { 10, 1, 1, 1 });
        first.put("1.1.1.10.in-addr.arpa/" + TYPE_PTR, encodeName("good.test."));
        first.put("bad.test/" + TYPE_A, new byte[] { 10, 2, 2, 2 });
        first.put("2.2.2.10.in-addr.arpa/" + TYPE_PTR, encodeName("other.test."));
        final Map<String, byte[]> second = new HashMap<>();
        second.put("good.test/" + TYPE_A, new byte[] { 10, 1, 1, 1 });
        second.put("1.1.1.10.in-addr.arpa/" + TYPE_PTR, encodeName("good.test."));
        m_first = start(new DatagramSocket(0, InetAddress.getByName("127.0.0.1")), first);
        m_second = start(new DatagramSocket(m_first.getLocalPort(), InetAddress.getByName("127.0.0.2")), second);

        final File hostList = m_folder.newFile("hosts.txt");
        Files.write(hostList.toPath(), "# workgroup hosts\ngood.test\nbad.test\n".getBytes(StandardCharsets.US_ASCII));
        final File outDir = new File(m_folder.getRoot(), "out");
        final Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"),
            "-D" + NetworkUtil.PORT_PROPERTY + "=" + m_first.getLocalPort(),
            "-D" + HostDiscovery.NAME_SERVERS_PROPERTY + "=127.0.0.1,127.0.0.2",
            "-Dcom.dratetro.util.network.MaxDnsLookupTimeMs=20000",
            NetworkTester.class.getName(), "-hostlist", hostList.getPath(), "-outdir", outDir.getPath())
            .redirectErrorStream(true).redirectOutput(m_folder.newFile("console.txt")).start();
        try {
            assertTrue("tester finished", process.waitFor(60, TimeUnit.SECONDS));
        } finally {
            process.destroyForcibly();
        }
        assertEquals(0, process.exitValue());

        final String text = read(new File(outDir, "NetworkTesterDump.txt"));
        final String good = text.substring(text.indexOf("Host good.test"));
        final String bad = text.substring(text.indexOf("Host bad.test"), text.indexOf("Host good.test"));
        assertTrue(text, text.startsWith("Network test of 2 hosts"));
        assertTrue(good, good.contains("Name lookup on name server 127.0.0.1: Succeeded"));
        assertTrue(good, good.contains("Name lookup on name server 127.0.0.2: Succeeded"));
        assertTrue(good, good.contains("Reverse lookup of 10.1.1.1 on name server 127.0.0.1: Succeeded"));
        assertTrue(good, good.contains("Reverse lookup of 10.1.1.1 on name server 127.0.0.2: Succeeded"));
        assertTrue(good, good.contains("Address 10.1.1.1 given by all name servers: Succeeded"));
        assertTrue(bad, bad.contains("Name lookup on name server 127.0.0.1: Succeeded"));
        assertTrue(bad, bad.contains("Name lookup on name server 127.0.0.2: Problematic"));
        assertTrue(bad, bad.contains(
            "Reverse lookup of 10.2.2.2 on name server 127.0.0.1: Problematic: Reverse lookup gives other.test, not bad.test"));
        assertTrue(bad, bad.contains("Address 10.2.2.2 given by all name servers: Problematic: Missing from [127.0.0.2]"));

        final String html = read(new File(outDir, "NetworkTesterDump.html"));
        assertTrue(html, html.contains("<h2>bad.test</h2>") && html.contains("<h2>good.test</h2>"));
        assertTrue(html, html.contains("bgcolor=\"#ff8080\">Problematic: Reverse lookup gives other.test, not bad.test"));
    }

    @Test
    public void argumentsAfterGuiAreRead() {
        final NetworkTesterOptions options = new NetworkTesterOptions(new String[] { "-gui", "-workgroup", "wg", "-timeout", "5" });
        assertTrue(options.m_gui);
        assertEquals("wg", options.m_workgroup);
        assertEquals(5000, options.m_timeout);
    }

    private static String read(final File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private static DatagramSocket start(final DatagramSocket socket, final Map<String, byte[]> records) {
        final Thread t = new Thread(() -> serve(socket, records), "dns responder");
        t.setDaemon(true);
        t.start();
        return socket;
    }

    private static void serve(final DatagramSocket socket, final Map<String, byte[]> records) {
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
        int pos = 12;
        final StringBuilder name = new StringBuilder();
        while (q[pos] != 0) {
            final int len = q[pos];
            name.append(name.length() == 0 ? "" : ".").append(new String(q, pos + 1, len, StandardCharsets.US_ASCII));
            pos += len + 1;
        }
        final int type = ((q[pos + 1] & 0xFF) << 8) | (q[pos + 2] & 0xFF);
        final byte[] rdata = records.get(name.toString().toLowerCase() + "/" + type);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(q[0]);
        out.write(q[1]);
        out.write(0x81);
        out.write(rdata == null ? 0x83 : 0x80);
        out.write(new byte[] { 0, 1, 0, rdata == null ? (byte) 0 : (byte) 1, 0, 0, 0, 0 }, 0, 8);
        out.write(q, 12, pos + 5 - 12);
        if (rdata != null) {
            out.write(new byte[] { (byte) 0xC0, 12, 0, (byte) type, 0, 1, 0, 0, 0, 60, 0, (byte) rdata.length }, 0, 12);
            out.write(rdata, 0, rdata.length);
        }
        return out.toByteArray();
    }

    private static byte[] encodeName(final String name) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (final String label : name.split("\\.")) {
            out.write(label.length());
            out.write(label.getBytes(StandardCharsets.US_ASCII), 0, label.length());
        }
        out.write(0);
        return out.toByteArray();
    }
}
