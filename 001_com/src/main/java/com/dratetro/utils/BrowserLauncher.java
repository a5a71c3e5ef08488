package com.dratetro.utils;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a URL in the system's browser. Spaces in the URL need not be encoded.
 */
public class BrowserLauncher {

	public static void openURL(String url) throws IOException {
		String target = url.replace(" ", "%20");
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(target));
				return;
			}
		} catch (URISyntaxException e) {
			throw new IOException("Bad URL: " + url);
		} catch (UnsupportedOperationException e) {
			// fall through to xdg-open
		}
		try {
			new ProcessBuilder("xdg-open", target).start();
		} catch (IOException e) {
			throw new IOException("No browser could be started for " + url);
		}
	}
}
