/*
 * Parses an FTP address once, in the constructor, into host, port, user, password, path,
 * directories and file. A cursor lets callers step through the directories one at a time.
 */
package com.dratetro.utils;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Vector;

/**
 * An FTP address, ftp://[user[:password]@]host[:port]/dir1/dir2/[file]. The port defaults to 21;
 * a path that ends with "/" names no file. getNextDir walks the directories of the path in turn.
 */
public class AvURL {

	private static final int kDefaultPort = 21;

	private String iHost;
	private String iUserName = null;
	private String iPassword = null;
	private int iPort = kDefaultPort;
	private String iPath = "";
	private String iFile = "";
	private Vector iDirs = new Vector();
	/**
	 * Cursor for getNextDir. It only advances, so each object walks its path once.
	 */
	private int iNextDir = 0;

	public AvURL(String address) throws MalformedURLException {
		if (address == null) throw new MalformedURLException("No address");
		URI uri;
		try {
			uri = new URI(address.indexOf("://") < 0 ? "ftp://" + address : address);
		} catch (URISyntaxException e) {
			throw new MalformedURLException(e.getMessage());
		}
		iHost = uri.getHost();
		if (iHost == null) throw new MalformedURLException("No host in " + address);
		if (uri.getPort() != -1) iPort = uri.getPort();
		String userInfo = uri.getUserInfo();
		if (userInfo != null) {
			int colon = userInfo.indexOf(':');
			iUserName = colon < 0 ? userInfo : userInfo.substring(0, colon);
			// Split at the first colon. User info without a colon gives an empty password; no user
			// info leaves both null.
			iPassword = colon < 0 ? "" : userInfo.substring(colon + 1);
		}
		if (uri.getPath() != null) iPath = uri.getPath();
		String[] parts = iPath.split("/");
		// "/a/b/f.txt" splits into "", "a", "b", "f.txt", and dirCount 3 gives directories a and b
		// and file f.txt. "/a/b/" splits into "", "a", "b" because split drops trailing empties;
		// the trailing slash makes all three count as directories, so the file stays "".
		int dirCount = iPath.endsWith("/") ? parts.length : parts.length - 1;
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() == 0) continue;
			if (i < dirCount) iDirs.add(parts[i]);
			else iFile = parts[i];
		}
	}

	public String getHost() {
		return iHost;
	}

	public String getUserName() {
		return iUserName;
	}

	public String getPassword() {
		return iPassword;
	}

	public int getPort() {
		return iPort;
	}

	public String getPath() {
		return iPath;
	}

	public String getFile() {
		return iFile;
	}

	/**
	 * The next directory of the path on each call, null after the last.
	 */
	public String getNextDir() {
		if (iNextDir >= iDirs.size()) return null;
		return (String) iDirs.get(iNextDir++);
	}
}
