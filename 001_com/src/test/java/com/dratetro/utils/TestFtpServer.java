/*
 * Starts an embedded FTP server for tests. The constructor picks a free port, binds a listener to
 * loopback on it, registers one user whose home is the given folder, and starts serving at once.
 * close stops the server, so try-with-resources ends it with the test.
 */
package com.dratetro.utils;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * An FTP server on a free loopback port with one user who may write below root.
 */
public class TestFtpServer implements AutoCloseable {

	public final int port;
	private final FtpServer server;

	public TestFtpServer(File root, String name, String password) throws Exception {
		// Port 0 asks the system for a free port; the probe socket closes before the listener
		// binds that same number.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(name);
		user.setPassword(password);
		user.setHomeDirectory(root.getPath());
		List<Authority> auth = new ArrayList<Authority>();
		// WritePermission is the one authority the user gets, and it is the one that allows
		// uploads.
		auth.add(new WritePermission());
		user.setAuthorities(auth);
		factory.getUserManager().save(user);
		server = factory.createServer();
		server.start();
	}

	public void close() {
		server.stop();
	}
}
