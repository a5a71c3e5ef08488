package com.dratetro.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPReply;

/**
 * A small FTP client for the broker's notifications. Every call returns 0 on success or a
 * negative code: -2 unknown host, -4 bad user name, -5 bad password, -6 the server asks for an
 * account, -8 bad path, -9 connection closed by the host, -10 no data connection, -1 any other
 * failure.
 */
public class AvFTP {

	private FTPClient iClient = new FTPClient();

	/**
	 * @param debug true prints the FTP commands and replies on the console
	 */
	public AvFTP(boolean debug) {
		if (debug) {
			iClient.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));
		}
	}

	public int connect(String host, int port, String user, String password) {
		try {
			iClient.connect(host, port);
			if (!FTPReply.isPositiveCompletion(iClient.getReplyCode())) {
				disconnect();
				return -9;
			}
			iClient.user(user);
			int reply = iClient.getReplyCode();
			if (reply == 331) {
				iClient.pass(password);
				reply = iClient.getReplyCode();
				if (reply == 332) return -6;
				if (!FTPReply.isPositiveCompletion(reply)) return -5;
			} else if (reply == 332) {
				return -6;
			} else if (!FTPReply.isPositiveCompletion(reply)) {
				return -4;
			}
			iClient.enterLocalPassiveMode();
			return 0;
		} catch (UnknownHostException e) {
			return -2;
		} catch (FTPConnectionClosedException e) {
			return -9;
		} catch (IOException e) {
			return -1;
		}
	}

	public int changeDir(String dir) {
		try {
			return iClient.changeWorkingDirectory(dir) ? 0 : -8;
		} catch (FTPConnectionClosedException e) {
			return -9;
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * Stores text as an ASCII file under remoteName in the current directory.
	 */
	public int putASCIIString(String text, String remoteName) {
		try {
			iClient.setFileType(FTP.ASCII_FILE_TYPE);
			boolean ok = iClient.storeFile(remoteName,
					new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
			if (ok) return 0;
			int reply = iClient.getReplyCode();
			return (reply == 425 || reply == 426) ? -10 : -1;
		} catch (FTPConnectionClosedException e) {
			return -9;
		} catch (IOException e) {
			return -10;
		}
	}

	public void disconnect() {
		try {
			if (iClient.isConnected()) {
				try {
					iClient.logout();
				} finally {
					iClient.disconnect();
				}
			}
		} catch (IOException e) {
			// already closed
		}
	}
}
