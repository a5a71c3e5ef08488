package com.dratetro.utils;

import com.dratetro.gui.AvOptionPane;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;

/**
 * Opens help pages in the browser.
 */

public class AvHelp {

	/**
	 * Method DoHelp
	 *
	 * This method opens the passed help page in the browser.
	 *
	 */

	public static void DoHelp(String page) {
		DoHelp(page, null);
	}
	
	// Support function
	private static char ToHex(int nibble) {
		// Translate zero-F to ASCII (char)
		int result = 0;
		if (nibble < 10) {
			// Just use the number
			result = nibble + '0';
		} else if (nibble < 16) {
			// Do the math to compute the offset from 'A'
			result = 'A' + (nibble - 10);
		}
		return (char)result;
	}

	/**
	 * Produces a "%XX" escape, e.g. ' ' (0x20) gives "%20", '+' gives "%2B" and '&' gives "%26".
	 * Chars from 0x80 up give an empty string.
	 */
	private static String Encode(char c) {
		StringBuffer result = new StringBuffer("");
		if (c < 0x80) {
			// Only deal with ASCII chars
			// Compute the low byte's nibbles
			int highNibble = c/16;
			int lowNibble = c - (16*highNibble);
			// Convert both nibbles to the HEX-alpha equivalent
			char highNibbleChar = ToHex(highNibble);
			char lowNibbleChar = ToHex(lowNibble);
			// place % and then the high nibble first... followed by the low nibble
			result.append('%');
			result.append(highNibbleChar);
			result.append(lowNibbleChar);
		}
		return result.toString();
	}
	
	/**
	 * Only '+', '&' and space are escaped; ':' and '/' are copied as-is so the scheme and path
	 * separators survive. Null or empty input gives "".
	 */
	private static String URLEncode(String url) {
		StringBuffer urlBuf = new StringBuffer();
		if (url != null && url.length() > 0) {
			// passed a valid url
			// convert the char []
			char[] urlChars = url.toCharArray();
			if (urlChars != null && urlChars.length > 0) {
				// use the charactes to make a new string			
				for (int i = 0; i < urlChars.length; i++) {
					// for each character, check it
					char c = urlChars[i];
					// escape the chars that need it
					switch (c) {
						case '+':	// escapes
						case '&':
						case ' ':
							// writ the escape
							String encodedChar = Encode(c);
							// add the encoded char to the string 
							urlBuf.append(encodedChar);
							break;
						default :
							// add the char as-is to the string
							urlBuf.append(c);
							break;
					}
				}
			}
		}
		// return the finished string
		return (urlBuf.toString());		
	}

	/**
	 * Method DoHelp
	 *
	 * This method opens the passed help page in the browser.
	 *
	 */

	public static void DoHelp(String page, Frame parent) {
		try {
			String currentPath = System.getProperty("user.dir");
			String sep = System.getProperty("file.separator");
			// Drops the last path component of user.dir, so help is looked up beside the working
			// directory, not inside it.
			int lastSep = currentPath.lastIndexOf(sep);
			if(lastSep >= 0) {
				// found the last separator
				currentPath = currentPath.substring(0, lastSep);
			}
			// convert the path to a file url.
			currentPath = currentPath.replace(sep.charAt(0), '/');
			String url = "/";
			if(currentPath.startsWith(url))   // if it's mac...
				url = "";
			url = "file://localhost" + url + currentPath + "/Shared/Help Files/" + page;
			if(System.getProperty("os.name").startsWith("Mac")) {
				url = URLEncode(url);
			}
			BrowserLauncher.openURL(url);
		} catch(IOException ioe) {
			// some errors prevented us from starting the browser
			AvOptionPane.showConfirmDialog(parent, "An error prevented us from launching the browser. Please be sure you have one installed and properly configured.", AvOptionPane.ERROR_MESSAGE );
		}
		
	}
	
	/**
	 * Method DoHelpApplet
	 *
	 * This method opens the help system in the browser on either
	 * Windows or Mac.
	 */
	
	public static void DoHelpApplet(String page) {
		DoHelpApplet(page, null);
	}
	
	/**
	 * Method DoHelpApplet
	 *
	 * This method opens the help system in the browser on either
	 * Windows or Mac.
	 *
	 * On the Mac the guide is expected at
	 * /Applications/ProEncode/Client/ProEncode Users Guide.pdf
	 * On Windows, the page is looked up under
	 * Program Files/Avid/ProEncode/Shared/Help Files/ on C: or another drive.
	 */
	
	public static void DoHelpApplet(String page, Frame parent) {
		// Will attempt to launch the passed page file on whatever platform we're running on.
		try {
			String urlString = "file://localhost";
			if (System.getProperty("os.name").startsWith("Mac") ) {
				// On the Mac a fixed PDF is opened and the page argument is ignored.
				String urlPath = "/Applications/ProEncode/Client/ProEncode Users Guide.pdf";
				File dir = new File(urlPath);
				// A plain Exception, not an IOException, so the second catch shows the "not
				// installed" message rather than the browser error.
				if (!dir.exists())
					throw new Exception();
				urlString += urlPath;
				urlString = URLEncode(urlString);
			} else {
				// This is on Windows.
				String urlPath = "C:/Program Files/Avid/ProEncode";
				File dir = new File(urlPath);
				boolean found = false;
				if (!dir.exists()) {
					// look through the drives to find ProEncode				
					File[] roots = File.listRoots();
					// Starts at the third root, so the first two entries from listRoots are never
					// searched.
					for ( int i = 2; i < roots.length; i++) {
						// Go through the various roots looking for "Program Files/Avid/ProEncode"
						urlPath = roots[i] + "Program Files/Avid/ProEncode";
						dir = new File(urlPath);
						if (dir.exists())  {
							found = true;
							break;
						}
					}
					if (!found)
						throw new Exception();
				}
				// The Windows URL is not passed through URLEncode, so spaces stay literal.
				String url = "/" + urlPath + "/Shared/Help Files/" + page;
				urlString += url;
			}
			BrowserLauncher.openURL(urlString);
		} catch(IOException ioe) {
			// some errors prevented us from starting the browser
			AvOptionPane.showConfirmDialog(parent, "An error prevented us from launching the browser. Please be sure you have one installed and properly configured.", AvOptionPane.ERROR_MESSAGE );
		} catch (Exception e) {
			AvOptionPane.showMessageDialog(parent, "Help is not installed properly.", AvOptionPane.ERROR_MESSAGE);
		}
		
	}
}
