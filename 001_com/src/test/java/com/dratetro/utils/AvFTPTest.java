/*
 * Exercises AvURL parsing and AvFTP against a TestFtpServer serving a temporary folder with login
 * dms and pw: walking a URL's directories, an ASCII upload, and the integer codes returned on
 * failure.
 */
package com.dratetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AvFTPTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private TestFtpServer server;
	private int port;

	@Before
	public void startFtp() throws Exception {
		// A new server per test, rooted in that test's temporary folder, so an upload is checked
		// by reading the file straight from disk.
		server = new TestFtpServer(tmp.getRoot(), "dms", "pw");
		port = server.port;
	}

	@After
	public void stopFtp() {
		server.close();
	}

	@Test
	public void urlWalksItsDirectoriesAndNamesItsFile() throws Exception {
		AvURL url = new AvURL("ftp://me:pw@host.example:2121/a/b/report.txt");
		assertEquals("host.example", url.getHost());
		assertEquals(2121, url.getPort());
		assertEquals("me", url.getUserName());
		assertEquals("pw", url.getPassword());
		assertEquals("report.txt", url.getFile());
		// getNextDir hands out the path's directories one per call, a then b, then null; the last
		// segment is the file, not a directory.
		assertEquals("a", url.getNextDir());
		assertEquals("b", url.getNextDir());
		assertNull(url.getNextDir());
		AvURL dirOnly = new AvURL("ftp://host.example/logs/");
		// With no port the default 21 is used; no user info gives a null user, and a path ending
		// in a slash gives an empty file name.
		assertEquals(21, dirOnly.getPort());
		assertNull(dirOnly.getUserName());
		assertEquals("", dirOnly.getFile());
		assertEquals("logs", dirOnly.getNextDir());
	}

	@Test
	public void uploadsTextIntoTheUrlsDirectory() throws Exception {
		new File(tmp.getRoot(), "notes").mkdir();
		AvURL url = new AvURL("ftp://dms:pw@127.0.0.1:" + port + "/notes/job.txt");
		AvFTP ftp = new AvFTP(false);
		assertEquals(0, ftp.connect(url.getHost(), url.getPort(), url.getUserName(), url.getPassword()));
		String dir;
		while ((dir = url.getNextDir()) != null) assertEquals(0, ftp.changeDir(dir));
		assertEquals(0, ftp.putASCIIString("job completed", url.getFile()));
		ftp.disconnect();
		assertEquals("job completed",
				new String(Files.readAllBytes(new File(tmp.getRoot(), "notes/job.txt").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void errorsAreMappedToTheBrokersCodes() {
		AvFTP ftp = new AvFTP(false);
		// A wrong password returns -5, a missing directory -8 and an unresolvable host -2; each
		// failed connect uses a fresh AvFTP.
		assertEquals(-5, ftp.connect("127.0.0.1", port, "dms", "wrong"));
		AvFTP ok = new AvFTP(false);
		assertEquals(0, ok.connect("127.0.0.1", port, "dms", "pw"));
		assertEquals(-8, ok.changeDir("no-such-dir"));
		ok.disconnect();
		assertEquals(-2, new AvFTP(false).connect("no-such-host.invalid", port, "dms", "pw"));
	}
}
