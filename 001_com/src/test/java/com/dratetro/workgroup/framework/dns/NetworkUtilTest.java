/*
 * Runs a small DNS responder on a loopback UDP socket, points NetworkUtil at its port through a
 * system property, and checks forward, reverse and unknown-name queries sent to 127.0.0.1.
 * startResponder fills the record map and starts the serving thread before each test.
 * stopResponder clears the property and closes the socket after it, which also ends that thread.
 * answer parses each request and replies from the map, keyed by lower-case name, a slash and the
 * numeric record type.
 */
package com.dratetro.workgroup.framework.dns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Asks a DNS responder on loopback, started here, through the JDK's DNS provider.
 */
public class NetworkUtilTest {

    private static final int TYPE_A = 1;
    private static final int TYPE_PTR = 12;

    private DatagramSocket m_socket;
    /**
     * Keys look like "host1.example.test/1"; each value is the raw record data, four address bytes
     * for A or a wire-format name for PTR.
     */
    private final Map<String, byte[]> m_records = new HashMap<>();

    @Before
    public void startResponder() throws Exception {
        m_records.put("host1.example.test/" + TYPE_A, new byte[] { 10, 1, 2, 3 });
        m_records.put("3.2.1.10.in-addr.arpa/" + TYPE_PTR, encodeName("host1.example.test."));
        // Port 0 lets the system pick a free port, which is then handed to NetworkUtil through the
        // property below.
        m_socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        System.setProperty(NetworkUtil.PORT_PROPERTY, String.valueOf(m_socket.getLocalPort()));
        Thread t = new Thread(this::serve, "dns responder");
        // Daemon, so a thread still blocked in receive cannot keep the test JVM running.
        t.setDaemon(true);
        t.start();
    }

    @After
    public void stopResponder() {
        // Cleared so the responder's port does not carry over into later tests in the same JVM.
        System.clearProperty(NetworkUtil.PORT_PROPERTY);
        m_socket.close();
    }

    @Test(timeout = 20000)
    public void forwardAndReverseAnswersComeFromTheChosenServer() throws Exception {
        InetAddress[] addresses = NetworkUtil.queryNameServer("127.0.0.1", "host1.example.test");
        assertEquals(1, addresses.length);
        assertArrayEquals(new byte[] { 10, 1, 2, 3 }, addresses[0].getAddress());
        assertEquals("host1.example.test", addresses[0].getHostName());

        assertEquals("host1.example.test", NetworkUtil.queryNameServerReverse("127.0.0.1", new byte[] { 10, 1, 2, 3 }));
    }

    @Test(timeout = 20000, expected = UnknownHostException.class)
    public void unknownNameIsUnknownHost() throws Exception {
        // The responder replies "no such name" with no records, and that must surface as
        // UnknownHostException.
        NetworkUtil.queryNameServer("127.0.0.1", "nohost.example.test");
    }

    private void serve() {
        // 512 bytes is the classic UDP DNS message size; reusing the buffer works because each
        // reply is built before the next receive.
        byte[] buf = new byte[512];
        while (!m_socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buf, buf.length);
                m_socket.receive(request);
                byte[] reply = answer(request.getData(), request.getLength());
                m_socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (Exception e) {
                // socket closed at the end of the test
            }
        }
    }

    /** One question in; the matching record as the answer, else "no such name". */
    private byte[] answer(byte[] q, int length) {
        // The question starts after the 12-byte header as length-prefixed labels ending in a zero
        // byte. For host1.example.test the labels are read at 12, 18 and 26 and the zero sits at
        // 31. The type is at 32-33 and the class at 34-35, so questionEnd is 36.
        int pos = 12;
        StringBuilder name = new StringBuilder();
        while (q[pos] != 0) {
            int len = q[pos];
            name.append(name.length() == 0 ? "" : ".").append(new String(q, pos + 1, len));
            pos += len + 1;
        }
        int type = ((q[pos + 1] & 0xFF) << 8) | (q[pos + 2] & 0xFF);
        int questionEnd = pos + 5;
        // Lower-cased so the match ignores the case of the asked name.
        byte[] rdata = m_records.get(name.toString().toLowerCase() + "/" + type);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(q[0]);
        out.write(q[1]);
        // Header flags: a response with recursion desired and available. The low nibble of the
        // next byte is the response code, 3 for no such name and 0 for success.
        out.write(0x81);
        out.write(rdata == null ? 0x83 : 0x80);
        // One question, then one answer or none, and no authority or additional records.
        out.write(new byte[] { 0, 1, 0, rdata == null ? (byte) 0 : (byte) 1, 0, 0, 0, 0 }, 0, 8);
        out.write(q, 12, questionEnd - 12);
        if (rdata != null) {
            // The answer's name is a pointer to offset 12, the question's name. Then come the type
            // with a zero high byte (enough for A and PTR), class IN, a TTL of 60 seconds and a
            // one-byte data length.
            out.write(new byte[] { (byte) 0xC0, 12, 0, (byte) type, 0, 1, 0, 0, 0, 60, 0, (byte) rdata.length }, 0, 12);
            out.write(rdata, 0, rdata.length);
        }
        return out.toByteArray();
    }

    private static byte[] encodeName(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // split drops the trailing empty string, so "host1.example.test." gives three labels, and
        // the zero byte below closes the name.
        for (String label : name.split("\\.")) {
            out.write(label.length());
            out.write(label.getBytes(), 0, label.length());
        }
        out.write(0);
        return out.toByteArray();
    }
}
