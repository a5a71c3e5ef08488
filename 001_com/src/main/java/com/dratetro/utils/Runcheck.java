package com.dratetro.utils;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Single-instance guard: holds a local port for the life of the process. A second copy finds the
 * port taken and may not run.
 */
public class Runcheck {

	private static ServerSocket iSocket = null;

	public static synchronized boolean CanRun(int port) {
		if (iSocket != null) return true;
		try {
			iSocket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
			return true;
		} catch (BindException e) {
			// "Address already in use" means another copy; no permission for a low port does not.
			String msg = e.getMessage();
			return msg == null || msg.indexOf("in use") < 0;
		} catch (IOException e) {
			return true;
		}
	}
}
