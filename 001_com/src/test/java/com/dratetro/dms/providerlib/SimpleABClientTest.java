/*
 * Checks the asset client against an in-memory asset engine seeded before each test. Each seeding
 * adds a user and checks in one AAF file with known bytes at the root folder. The main test checks
 * that file out, changes it, checks it in under a new moniker and checks the new version out
 * again. The other test expects a refused login.
 */
package com.dratetro.dms.providerlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dratetro.dms.utils.Encrypter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.nxn.JXDK.AssetEngine;
import net.nxn.JXDK.CommandFailedException;
import net.nxn.JXDK.ref.ObjectMoniker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Log in, check an AAF out and check the edited file back in, against the in-memory asset engine.
 */
public class SimpleABClientTest {

    /**
     * The same host name creates the engine and is passed to the client's login, which is how the
     * client reaches this engine.
     */
    private static final String HOST = "assetengine.test";

    @Rule
    public TemporaryFolder m_dir = new TemporaryFolder();

    private String m_moniker;

    @Before
    public void seedEngine() throws Exception {
        AssetEngine engine = AssetEngine.create(HOST);
        engine.addUser("editor", "secret", "editor@example.test", false);
        File clip = m_dir.newFile("clip1.aaf");
        Files.write(clip.toPath(), "first version".getBytes(StandardCharsets.UTF_8));
        // Seeding runs before every test, so each test gets a fresh file and moniker.
        m_moniker = new ObjectMoniker(engine.getRootFolder().checkIn(clip)).toString();
    }

    @Test
    public void checkedOutFileIsCheckedInBesideTheOriginal() throws Exception {
        File out = m_dir.newFolder("out");
        SimpleABClient client = new SimpleABClient();
        // The client is given the encrypted form of the password; wrongPasswordIsRefused passes a
        // plain wrong string instead.
        client.AB_connect_login(HOST, "editor", Encrypter.getEncryptedPassword("secret"), null);

        String file = client.AB_checkoutAAF(m_moniker, out.getPath());
        // The checked-out file is expected in the target folder under the clip's own name.
        assertEquals(new File(out, "clip1.aaf").getPath(), file);
        assertArrayEquals("first version".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(file).toPath()));

        Files.write(new File(file).toPath(), "edited".getBytes(StandardCharsets.UTF_8));
        // Check-in of the edited file must return a moniker different from the original; the
        // edited content is then read back through it.
        String newMoniker = client.AB_checkinAAF(file);
        assertNotEquals(m_moniker, newMoniker);

        File again = m_dir.newFolder("again");
        String edited = client.AB_checkoutAAF(newMoniker, again.getPath());
        assertArrayEquals("edited".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(edited).toPath()));
    }

    @Test(expected = CommandFailedException.class)
    public void wrongPasswordIsRefused() throws Exception {
        new SimpleABClient().AB_connect_login(HOST, "editor", "wrong", null);
    }
}
