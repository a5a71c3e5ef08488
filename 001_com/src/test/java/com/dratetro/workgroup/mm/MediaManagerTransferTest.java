package com.dratetro.workgroup.mm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.dratetro.omm.MMClient;
import com.dratetro.workgroup.mm.net.HTTPClient;
import com.dratetro.workgroup.mm.parsing.DOMXMLDragParser;
import com.dratetro.workgroup.mm.parsing.XMLDragParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.mediamanager.MediaManagerStandIn;

/**
 * The drag-and-drop transfer's first half: the dropped XML names the media manager and the clips,
 * and each clip's metadata is fetched from that media manager (the loopback stand-in).
 */
public class MediaManagerTransferTest {

    @Rule
    public TemporaryFolder m_dir = new TemporaryFolder();

    @Test(timeout = 20000)
    public void droppedClipsMetadataIsFetchedFromTheNamedMediaManager() throws Exception {
        byte[] metadata = "<clip id=\"a 1/b\">metadata</clip>".getBytes(StandardCharsets.UTF_8);
        // The file is named by the clip uid, which holds a colon, a space and an ampersand, all
        // characters with meaning in a URL.
        Files.write(new File(m_dir.getRoot(), "clip:a 1&b").toPath(), metadata);
        // Port 0 picks a free port, read back below with getPort.
        MediaManagerStandIn mm = new MediaManagerStandIn(0, m_dir.getRoot());
        try {
            XMLDragParser parser = new DOMXMLDragParser();
            parser.setXMLString("<WorkgroupTransfer mediaManager=\"127.0.0.1:" + mm.getPort() + "\" transferManager=\"tmhost\">"
                    + "<clip uid=\"clip:a 1&amp;b\"/><clip uid=\"missing\"/></WorkgroupTransfer>");
            assertEquals("tmhost", parser.getTransferManagerName());
            assertEquals(Arrays.asList("clip:a 1&b", "missing"), parser.getUIDList());

            HTTPClient client = new HTTPClient();
            try (InputStream in = client.getStreamForMetadata(parser.getMediaManagerName(), "clip:a 1&b")) {
                // The served bytes must come back unchanged.
                assertArrayEquals(metadata, in.readAllBytes());
            }
            try {
                // No file exists for this uid, so the fetch must throw IOException.
                client.getStreamForMetadata(parser.getMediaManagerName(), "missing");
                fail("a clip the media manager does not know must fail");
            } catch (IOException expected) {
            }
        } finally {
            // Stopped in finally so its port is freed even when an assertion fails.
            mm.stop();
        }
    }

    @Test
    public void attributeTheServerCannotSetIsNoSuccess() {
        assertNotEquals(MMClient.SUCCESS, new MMClient("mmhost").addAttribute("clip", "test1", "value1"));
    }

    @Test
    public void mobQueryTheServerCannotRunIsNoSuccess() {
        assertNotEquals(MMClient.SUCCESS, new MMClient("mmhost").queryMobsByID("clip", new Vector<>()));
    }

    @Test(expected = IllegalArgumentException.class)
    public void otherXmlIsNoTransfer() throws Exception {
        // Only a WorkgroupTransfer root counts as a transfer; this one must raise
        // IllegalArgumentException.
        new DOMXMLDragParser().setXMLString("<Transfer mediaManager=\"mm\" transferManager=\"tm\"/>");
    }
}
