package com.dratetro.workgroup.tm;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers for transfers started from the asset browser.
 */
public class abutils {
	private static final int CONNECT_TIMEOUT = 3000; // ms

	/**
	 * Picks the first transfer manager of the list that accepts a connection.
	 *
	 * @param tmHosts transfer manager host names (Strings)
	 * @return the chosen host name, or null if none can be reached
	 */
	public static String selectTM(List tmHosts) {
		for (Iterator i = tmHosts.iterator(); i.hasNext();) {
			String host = (String) i.next();
			Client.TransferManagerAddress tma = new Client.TransferManagerAddress(host);
			Socket s = new Socket();
			try {
				s.connect(new InetSocketAddress(tma.mHost, tma.mPort), CONNECT_TIMEOUT);
				return host;
			}
			catch (IOException e) {
				// not reachable, try the next one
			}
			finally {
				try {
					s.close();
				}
				catch (IOException e) {
				}
			}
		}
		return null;
	}
}
