/*
 * Runs a small SMTP server for tests on a daemon thread that serves one connection at a time. Each
 * session gets a 220 greeting, an EHLO reply offering AUTH PLAIN, and a 250 for any command it
 * does not handle. Decoded logins and message bodies go into the public lists, each guarded by its
 * own monitor, so tests lock them too while reading.
 */
package com.dratetro.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * A minimal SMTP server on 127.0.0.1:25 (AvMail has no port setting) that keeps the messages it
 * receives and the AUTH PLAIN logins ("user password").
 */
public class TestMailServer implements AutoCloseable {

	public final List<String> mails = new ArrayList<String>();
	public final List<String> logins = new ArrayList<String>();
	private ServerSocket server;

	public TestMailServer() throws Exception {
		// Port 25 is fixed; another build on this machine may hold it for a moment.
		for (int tries = 0; server == null; tries++) {
			try {
				server = new ServerSocket(25, 5, InetAddress.getByName("127.0.0.1"));
			} catch (java.net.BindException e) {
				// Attempts 0 to 120 make 121 binds with a 500 ms sleep after each of the first
				// 120, so the constructor waits about 60 seconds before rethrowing.
				if (tries == 120) throw e;
				Thread.sleep(500);
			}
		}
		// Any exception, including the one close() causes in accept, ends only the current
		// connection; the loop then stops once the socket is closed.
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
		// The 10-second read timeout makes a silent client throw out of serve, so the accept loop
		// moves on.
		s.setSoTimeout(10000);
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
		PrintWriter out = new PrintWriter(s.getOutputStream(), true);
		out.print("220 localhost\r\n"); out.flush();
		String line;
		while ((line = in.readLine()) != null) {
			String cmd = line.toUpperCase();
			if (cmd.startsWith("EHLO")) {
				out.print("250-localhost\r\n250 AUTH PLAIN\r\n");
			} else if (cmd.startsWith("AUTH PLAIN")) {
				// The credentials follow the 10-character command on the same line or, when
				// nothing follows, come on the next line after a 334 prompt.
				String response = line.substring(10).trim();
				if (response.isEmpty()) {
					out.print("334 \r\n"); out.flush();
					response = in.readLine();
				}
				synchronized (logins) {
					// The decoded form is authzid NUL user NUL password, so with an empty authzid
					// the entry reads " user password" with a leading space.
					logins.add(new String(Base64.getDecoder().decode(response), StandardCharsets.UTF_8).replace('\0', ' '));
				}
				out.print("235 ok\r\n");
			} else if (cmd.startsWith("DATA")) {
				out.print("354 go\r\n"); out.flush();
				// Body lines are joined with \n up to the lone dot; dot-stuffed lines are kept as
				// sent.
				StringBuilder msg = new StringBuilder();
				while (!(line = in.readLine()).equals(".")) msg.append(line).append('\n');
				synchronized (mails) { mails.add(msg.toString()); }
				out.print("250 ok\r\n");
			} else if (cmd.startsWith("QUIT")) {
				out.print("221 bye\r\n"); out.flush();
				return;
			} else {
				out.print("250 ok\r\n");
			}
			// PrintWriter's autoflush acts only on println, printf and format, so every print
			// reply needs this flush.
			out.flush();
		}
	}

	public void close() throws Exception {
		server.close();
	}
}
