package com.dratetro.dmfengine.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratetro.dmfengine.util.WorkflowUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.nativehost.NativeHostStandIn;

/**
 * The engine's out-of-process native calls (host start, link, prep, lock and licence question) over
 * the socket protocol, against the native host stand-in on a free loopback port.
 */
public class NativeHostProtocolTest {

    /**
     * Static because the class-level setup and teardown methods share it.
     */
    private static NativeHostStandIn host;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startHost() throws Exception {
        // Port 0 lets the operating system pick a free port; getPort reports the port actually
        // bound, and that value is what the engine is told.
        host = new NativeHostStandIn(0);
        WorkflowUtils.getProperties().setProperty("nativehostport", Integer.toString(host.getPort()));
        WorkflowUtils.setOutOfProc(true);
    }

    @AfterClass
    public static void stopHost() throws Exception {
        host.stop();
    }

    @Test(timeout = 30000)
    public void linksAndPreparesMediaThroughTheHost() throws Exception {
        AMAHostImpl amaHost = AMAHostImpl.getInstance();
        assertTrue(amaHost.startHost());
        assertTrue(AMAHostImpl.isAMAHostStarted());

        File volume = tmp.newFolder("card");
        Files.write(new File(volume, "clip1.mxf").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(volume, "clip2.mov").toPath(), "b".getBytes(StandardCharsets.UTF_8));
        String options = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><profileSettings/><autoCheckin>true</autoCheckin>";

        // The answer is a pair: the path of the written AAF, and an error text that is empty on
        // success. The AAF is named after the clip, so clip1.mxf becomes link/clip1.aaf under the
        // temporary root.
        String[] linked = amaHost.extractAAFFromFile(new File(volume, "clip1.mxf").getPath(), tmp.getRoot() + "/link", options);
        assertEquals(new File(tmp.getRoot(), "link/clip1.aaf").getAbsolutePath(), linked[0]);
        assertEquals("", linked[1]);
        assertTrue(new File(linked[0]).isFile());

        List<String> fromVolume = amaHost.extractAAFFromVolume(volume.getPath(), tmp.getRoot() + "/vol", options);
        // A volume holding two clips gives three entries, and the test expects the last one to be
        // empty.
        assertEquals(3, fromVolume.size());
        assertEquals("", fromVolume.get(2));

        // A missing clip is reported in the returned pair, with an empty path and a non-empty
        // error, rather than by an exception.
        String[] missing = amaHost.extractAAFFromFile(new File(volume, "none.mxf").getPath(), tmp.getRoot() + "/link", options);
        assertEquals("", missing[0]);
        assertFalse(missing[1].isEmpty());

        assertEquals("card", amaHost.isVolumeSupported(volume.getPath(), options));
        // The temporary root, which holds the card, link and vol folders, is not accepted as a
        // volume; the refusal comes back as a string starting with "__ERROR:" rather than as an
        // exception.
        assertTrue(amaHost.isVolumeSupported(tmp.getRoot().getPath(), options).startsWith("__ERROR:"));
        assertEquals(1, amaHost.validateAMAVolume(tmp.getRoot().getPath(), options, false, null).size());

        String[] prepared = AAFPrepImpl.getInstance().prepTranscodeAAF(linked[0], tmp.getRoot() + "/prep", options);
        assertTrue(new File(prepared[0]).isFile());
        // The prepared file must be free for an exclusive lock, so nothing in the call chain may
        // still hold it open.
        assertEquals(FileSystemImpl.STATUS_ACCESS_GRANTED, FileSystemImpl.getInstance().canGetExclusiveLock(prepared[0]));

        assertFalse(AvidLicensingImpl.getInstance().isValidAvidLicense());
    }
}
