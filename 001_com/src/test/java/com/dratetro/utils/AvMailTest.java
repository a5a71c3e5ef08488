package com.dratetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * AvMail has no port setting, so the test runs a minimal SMTP server on 127.0.0.1:25 that keeps
 * the messages it receives.
 */
public class AvMailTest {

	private ServerSocket server;
	private final List<String> messages = new ArrayList<String>();

	@Before
	public void startSmtp() throws Exception {
		// Port 25 is fixed; another build on this machine may hold it for a moment.
		for (int tries = 0; server == null; tries++) {
			try {
				server = new ServerSocket(25, 5, InetAddress.getByName("127.0.0.1"));
			} catch (java.net.BindException e) {
				if (tries == 120) throw e;
				Thread.sleep(500);
			}
		}
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket s = server.accept()) {
					serve(s);
				} catch (Exception e) {
					// closed
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private void serve(Socket s) throws Exception {
		s.setSoTimeout(10000);
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
		PrintWriter out = new PrintWriter(s.getOutputStream(), true);
		out.print("220 localhost\r\n"); out.flush();
		String line;
		while ((line = in.readLine()) != null) {
			String cmd = line.toUpperCase();
			if (cmd.startsWith("DATA")) {
				out.print("354 go\r\n"); out.flush();
				StringBuilder msg = new StringBuilder();
				while (!(line = in.readLine()).equals(".")) msg.append(line).append('\n');
				synchronized (messages) { messages.add(msg.toString()); }
				out.print("250 ok\r\n");
			} else if (cmd.startsWith("QUIT")) {
				out.print("221 bye\r\n"); out.flush();
				return;
			} else {
				out.print("250 ok\r\n");
			}
			out.flush();
		}
	}

	@After
	public void stopSmtp() throws Exception {
		server.close();
	}

	@Test
	public void mainSendsTheMailGivenOnTheCommandLine() {
		AvMail.main(new String[] { "127.0.0.1", "to@example.com", "from@example.com", "Job done", "Job 42 completed" });
		assertEquals(1, messages.size());
		String msg = messages.get(0);
		assertTrue(msg, msg.contains("Subject: Job done"));
		assertTrue(msg, msg.contains("To: to@example.com"));
		assertTrue(msg, msg.contains("Job 42 completed"));
	}

	@Test
	public void authenticatedSendAfterAnUnauthenticatedOne() {
		assertTrue(new AvMail("127.0.0.1").Send("a@example.com", "b@example.com", "first", "one"));
		AvMail withUser = new AvMail("127.0.0.1", "user", "secret");
		assertTrue(withUser.getError(), withUser.Send("a@example.com", "b@example.com", "second", "two"));
		assertEquals(2, messages.size());
	}

	@Test
	public void badAddressIsReported() {
		AvMail mail = new AvMail("127.0.0.1");
		assertTrue(!mail.Send("a@@example.com", "b@example.com", "s", "m"));
		assertTrue(mail.getError(), mail.getError().startsWith("The TO: and/or FROM: address is invalid"));
	}
}
